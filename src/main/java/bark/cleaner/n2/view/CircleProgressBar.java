/*
 * Draws the full background ring first and then the progress arc over it, both with the same
 * stroke paint and bounds. Progress can be set directly, or animated by first storing a target and
 * duration and then calling startCustomAnimation.
 */
package bark.cleaner.n2.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: its background circle, and an arc from the top for progress (0 to 100). It can also
 * animate from its progress to a target.
 */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int circleColor = Color.rgb(0, 200, 88);
    private int circleBgColor = Color.argb(40, 0, 0, 0);
    /**
     * The stroke width, in pixels.
     */
    private int circleWidth = 8;
    private int animTarget;
    private long animDuration = 1000;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The paint uses a stroke style, so each arc is drawn as a ring instead of a filled wedge.
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setCirclePaintColor(int color) {
        circleColor = color;
        invalidate();
    }

    public void setCircleProgressBgColor(int color) {
        circleBgColor = color;
        invalidate();
    }

    public void setCircleWidth(int width) {
        circleWidth = width;
        invalidate();
    }

    public void setProgressAnim(int target) {
        // This only stores the target; nothing moves until startCustomAnimation is called.
        animTarget = target;
    }

    public void setAnimationDuration(long duration) {
        animDuration = duration;
    }

    public void startCustomAnimation() {
        // The animation starts from the progress shown now, so calling setProgressAnim(80) at 30
        // animates from 30 up to 80.
        ValueAnimator animator = ValueAnimator.ofInt(progress, animTarget);
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setProgress, so the values are clamped to 0 to 100 and
                // redrawn.
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = circleWidth / 2f;
        // The bounds are inset by half the stroke so the ring stays inside the view: with a width
        // of 8 the oval runs from 4 to width minus 4.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStrokeWidth(circleWidth);
        paint.setColor(circleBgColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(circleColor);
        // A start of -90 degrees is twelve o'clock and the sweep runs clockwise, so a progress of
        // 25 sweeps 90 degrees, to three o'clock.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
