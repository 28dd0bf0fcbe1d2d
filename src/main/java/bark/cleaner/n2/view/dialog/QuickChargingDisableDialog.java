/*
 * Confirms turning off the quick-charging feature. Its cancel button, its OK button and cancelling
 * the dialog all notify an optional DisableListener. OK also sets the "quick_charging_enable"
 * preference to false and logs an analytics event inside its own session start and end. Both
 * buttons dismiss the dialog and clear the listener afterwards.
 */
package bark.cleaner.n2.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.util.Analytics;

public class QuickChargingDisableDialog extends Dialog implements
        DialogInterface.OnCancelListener,
        View.OnClickListener {

    private DisableListener listener;
    Context context;


    public QuickChargingDisableDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.dialog_animation);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quick_charging_disable_menu);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
        setOnCancelListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button: {
                if (listener != null) {
                    listener.onCancel();
                }
                // dismiss does not fire the OnCancelListener, so the listener's onCancel runs only
                // once here. Clearing the listener afterwards keeps the instance from notifying it
                // again.
                dismiss();
                listener = null;
                break;
            }
            case R.id.ok_button: {
                if (listener != null) {
                    listener.onOK();
                }
                // The preference is written whether or not a listener is set, so disabling takes
                // effect even when nobody is notified.
                Prefs.setBoolean("quick_charging_enable", false);
                // The event is logged between its own session start and end calls, which wrap this
                // single event.
                Analytics.onStartSession(ApplicationEx.getInstance());
                Analytics.logEvent("SmartLock\u5173\u95ed-\u5145\u7535\u754c\u9762");
                Analytics.onEndSession(ApplicationEx.getInstance());
                dismiss();
                listener = null;
                break;
            }
        }
    }

    public void setListener(DisableListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel();
        }
    }


    public interface DisableListener {

        public void onOK();

        public void onCancel();

    }
}
