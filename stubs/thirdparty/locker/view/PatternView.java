/* Stand-in for the app-lock widget library (not served here): a 3x3 pattern pad; the pattern is the cells' numbers (0 to 8) in the order drawn. */
package thirdparty.locker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PatternView extends View {
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded();

        void onPatternDetected();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder pattern = new StringBuilder();
    private int size = 3;
    private boolean inputEnabled = true;
    private DisplayMode mode = DisplayMode.Correct;
    private OnPatternListener listener;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        this.mode = mode;
        invalidate();
    }

    public String getPatternString() {
        return pattern.toString();
    }

    public void clearPattern() {
        pattern.setLength(0);
        mode = DisplayMode.Correct;
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    /** Adds a cell to the pattern being drawn, unless it is in it already. */
    public void addCell(int cell) {
        char c = (char) ('0' + cell);
        if (!inputEnabled || pattern.indexOf(String.valueOf(c)) >= 0) {
            return;
        }
        if (pattern.length() == 0 && listener != null) {
            listener.onPatternStart();
        }
        pattern.append(c);
        invalidate();
        if (listener != null) {
            listener.onPatternCellAdded();
        }
    }

    /** The drawing ends: the listener is given the pattern. */
    public void finishPattern() {
        if (listener != null && pattern.length() > 0) {
            listener.onPatternDetected();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled) {
            return false;
        }
        int column = (int) (event.getX() * size / Math.max(1, getWidth()));
        int row = (int) (event.getY() * size / Math.max(1, getHeight()));
        if (column >= 0 && column < size && row >= 0 && row < size) {
            addCell(row * size + column);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finishPattern();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / (float) size;
        float ch = getHeight() / (float) size;
        for (int i = 0; i < size * size; i++) {
            boolean on = pattern.indexOf(String.valueOf((char) ('0' + i))) >= 0;
            paint.setColor(!on ? Color.LTGRAY : mode == DisplayMode.Wrong ? Color.RED : Color.rgb(0, 150, 70));
            canvas.drawCircle(cw * (i % size + 0.5f), ch * (i / size + 0.5f), Math.min(cw, ch) / 6, paint);
        }
    }
}
