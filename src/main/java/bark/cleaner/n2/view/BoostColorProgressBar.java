/*
 * Draws a faint full-width track, then a fill from the left whose colour switches once progress
 * passes the threshold. Each setter stores its value and asks for a redraw.
 */
package bark.cleaner.n2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat bar filled to progress (0 to 100): in the first colour up to the first level, in the
 * second colour above it.
 */
public class BoostColorProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    /**
     * At the default of 100 the second colour never shows, since progress cannot go above 100.
     */
    private int firstLevel = 100;
    private int firstColor = Color.rgb(0, 200, 88);
    private int secondColor = Color.rgb(229, 57, 53);

    public BoostColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Values outside the range are clamped, so 150 draws as a full bar and -5 as an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setFirstLevel(int level) {
        firstLevel = level;
        invalidate();
    }

    public void setFirstProgressColor(int color) {
        firstColor = color;
        invalidate();
    }

    public void setSecondProgressColor(int color) {
        secondColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.argb(40, 0, 0, 0));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // The check is strictly greater, so with a threshold of 80 a progress of 80 still uses the
        // first colour.
        paint.setColor(progress > firstLevel ? secondColor : firstColor);
        // Dividing by 100f keeps the fraction: a 300 px wide bar at progress 40 fills 120 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
