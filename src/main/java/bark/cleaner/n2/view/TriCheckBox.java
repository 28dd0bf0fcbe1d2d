/*
 * Draws a square outline and, depending on the status, a full inner square, a middle bar or
 * nothing. A click moves the status on and notifies the listener, while a direct set only redraws.
 */
package bark.cleaner.n2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A check box with three states: 1 all checked, 2 partly checked, 3 unchecked. A tap checks it
 * (or unchecks it when fully checked) and tells the listener; setCheckStatus does not.
 */
public class TriCheckBox extends View implements View.OnClickListener {
    public interface TriCheckBoxListener {
        void onStatusChanged(TriCheckBox element, int oldState, int newState);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts unchecked.
     */
    private int status = 3;
    private TriCheckBoxListener listener;

    public TriCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setListener(TriCheckBoxListener listener) {
        this.listener = listener;
    }

    public void setCheckStatus(int status) {
        // Any number is accepted without a check.
        this.status = status;
        invalidate();
    }

    public int getCheckStatus() {
        return status;
    }

    @Override
    public void onClick(View v) {
        int old = status;
        // Partly checked (2) and unchecked (3) both go to checked (1); only checked goes to
        // unchecked.
        setCheckStatus(old == 1 ? 3 : 1);
        if (listener != null) {
            // The listener runs after the new status is stored, so getCheckStatus called inside
            // the callback gives the new value.
            listener.onStatusChanged(this, old, status);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 24 dp, which is 48 px at a density of 2; resolveSize lets an exact
        // size from the layout take its place.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything is drawn in the top-left square whose side is the shorter of the two
        // dimensions.
        float s = Math.min(getWidth(), getHeight());
        float inset = s / 8;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(s / 12);
        paint.setColor(status == 3 ? Color.GRAY : Color.rgb(0, 150, 70));
        canvas.drawRect(inset, inset, s - inset, s - inset, paint);
        paint.setStyle(Paint.Style.FILL);
        if (status == 1) {
            canvas.drawRect(inset * 2, inset * 2, s - inset * 2, s - inset * 2, paint);
        } else if (status == 2) {
            // The partial mark is a bar one eighth of the side tall, centred: at 48 px it spans x
            // 12 to 36 and y 21 to 27.
            canvas.drawRect(inset * 2, s / 2 - inset / 2, s - inset * 2, s / 2 + inset / 2, paint);
        }
    }
}
