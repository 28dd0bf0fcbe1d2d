/*
 * Draws a grey battery outline with a small tip on the right, then fills the body from the left in
 * proportion to progress over the maximum.
 */
package bark.cleaner.n2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery-shaped gauge filled to progress out of the max progress.
 */
public class PowerBoostProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxProgress = 100;
    private int progress;
    private int progressColor = Color.rgb(0, 200, 88);

    public PowerBoostProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxProgress(int max) {
        // Kept at 1 or more so the division in onDraw never divides by zero.
        maxProgress = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped against the current maximum, so lowering the maximum later does not reduce a
        // progress value that was stored earlier.
        this.progress = Math.max(0, Math.min(maxProgress, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The tip takes a twelfth of the width: at 120 px wide the tip is 10 px and the body 110
        // px.
        float tip = getWidth() / 12f;
        float body = getWidth() - tip;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.GRAY);
        canvas.drawRect(1, 1, body, getHeight() - 1, paint);
        paint.setStyle(Paint.Style.FILL);
        // The tip fills the middle third of the height, in the same grey as the outline.
        canvas.drawRect(body, getHeight() / 3f, getWidth(), getHeight() * 2 / 3f, paint);
        paint.setColor(progressColor);
        // The fill is inset 3 px inside the 2 px outline; at 120 px wide, a max of 100 and
        // progress of 50, it ends at 3 + 104 × 0.5 = 55 px.
        canvas.drawRect(3, 3, 3 + (body - 6) * progress / maxProgress, getHeight() - 3, paint);
    }
}
