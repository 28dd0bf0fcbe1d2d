/*
 * Shows a dialog that cannot be cancelled, with a title, a content text and an optional countdown
 * button. The setters only store values, and onCreate reads them once when the dialog is first
 * shown, so they must be called before show(). When the countdown is positive, a fixed-rate task
 * decrements it every second and posts the button update or the final dismiss through
 * TaskScheduler.
 */
package bark.cleaner.n2.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.R;
import bark.cleaner.n2.view.ViewHolder;

public class CountdownDialog extends Dialog implements View.OnKeyListener{
    private String title, content;
    private int countdown;
    /**
     * This flag starts false and nothing in this class reassigns it, so setCancelable(false) below
     * blocks the back key and outside touches.
     */
    private boolean cancelable = false;
    private Runnable task;

    public CountdownDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCountdownTime(int countdown) {
        this.countdown = countdown;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_forbid_action_and_countdown_dialog);
        ((TextView) ViewHolder.get(getWindow().getDecorView(), R.id.tv_title)).setText(title);
        ((TextView) ViewHolder.get(getWindow().getDecorView(), R.id.tv_content)).setText(content);
        // A countdown of zero or less hides the button, and the branch below then skips scheduling
        // the task, so the dialog stays open until it is dismissed elsewhere.
        if (countdown > 0)
            ((Button) ViewHolder.get(getWindow().getDecorView(), R.id.btn_countdown)).setText("" + countdown);
        else
            ((Button) ViewHolder.get(getWindow().getDecorView(), R.id.btn_countdown)).setVisibility(View.GONE);

        setCancelable(cancelable);

        if (countdown > 0) {
            // Ticks once per second and dismisses the dialog once the countdown has run out.
            task = new Runnable() {
                @Override
                public void run() {
                    // Worked through for a countdown of 3: the button starts at "3", then reads 2,
                    // 1 and 0 on the next three ticks, and on the fourth tick the value reaches
                    // -1, so the task is unscheduled and the dialog is dismissed, about four
                    // seconds after it opened.
                    countdown--;
                    TaskScheduler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (countdown < 0) {
                                // The fixed-rate task must be removed here, or it would keep
                                // decrementing and posting dismiss calls after the dialog has
                                // closed.
                                TaskScheduler.removeScheduledTask(task);
                                dismiss();
                            } else {
                                ((Button) ViewHolder.get(getWindow().getDecorView(), R.id.btn_countdown)).setText("" + countdown);
                            }
                        }
                    });
                }
            };
            TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(1000, 1000, task);
        }
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return !cancelable;
    }

}
