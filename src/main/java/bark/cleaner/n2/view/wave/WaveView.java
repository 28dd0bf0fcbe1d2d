/*
 * Draws two translucent filled waves whose mean line sits progress percent up from the bottom, and
 * makes them drift by advancing a shared phase from a runnable that reposts itself. The progress
 * and color setters store a value and invalidate; onDraw paints the below wave first, offset by
 * 1.5 radians, then the above wave over it. The animation loop is started or stopped only through
 * onVisibleChanged, which the owner must call with the current visibility, and detaching from the
 * window stops it.
 */
package bark.cleaner.n2.view.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two waves filled up to progress (0 to 100) of the height, drifting while visible.
 */
public class WaveView extends View {
    /**
     * At 0.15 radians a frame, the phase advances about 3.75 radians a second.
     */
    private static final long FRAME_MILLIS = 40;
    /**
     * Both waves and every frame share this paint and path, so drawing allocates nothing; drawWave
     * resets the path before building each outline.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int progress;
    private int aboveColor = Color.argb(200, 255, 255, 255);
    private int belowColor = Color.argb(90, 255, 255, 255);
    private float phase;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            phase += 0.15f;
            invalidate();
            // Checked on every tick, so clearing running ends the loop after at most the frame
            // already posted.
            if (running) {
                postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamped, so 150 draws the level at the top and -5 draws it at the bottom.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setAboveWaveColor(int color) {
        aboveColor = color;
        invalidate();
    }

    public void setBelowWaveColor(int color) {
        belowColor = color;
        invalidate();
    }

    /** VISIBLE starts the drift, anything else stops it. */
    public void onVisibleChanged(int visibility) {
        // Removing the pending frame first keeps repeated VISIBLE calls from starting a second
        // loop, which would double the drift speed.
        removeCallbacks(frame);
        running = visibility == View.VISIBLE;
        if (running) {
            post(frame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onVisibleChanged(View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawWave(canvas, belowColor, phase + 1.5f);
        drawWave(canvas, aboveColor, phase);
    }

    private void drawWave(Canvas canvas, int color, float shift) {
        int w = getWidth();
        int h = getHeight();
        // Distance from the top to the mean line: with h = 300 and progress 40, level = 300 - 120
        // = 180.
        float level = h - h * progress / 100f;
        // For h = 300 the crest rises 10 px above the mean line.
        float amplitude = h / 30f;
        path.reset();
        path.moveTo(0, h);
        // Samples every 8 px from x = 0; one full sine period spans the width, and Math.max avoids
        // dividing by zero before layout gives a width.
        for (int x = 0; x <= w; x += 8) {
            path.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / Math.max(1, w) + shift));
        }
        // Drops to the bottom right corner so the closed path fills everything below the wave.
        path.lineTo(w, h);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
