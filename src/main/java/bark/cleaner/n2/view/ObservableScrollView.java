/*
 * Reports every scroll to the listener along with the touch event that caused it, when there is
 * one. It also sends one extra report when a touch gesture ends.
 */
package bark.cleaner.n2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view that reports each scroll with the touch event in progress (null when none) and
 * a status: 3 at the top, 4 scrolled away from it.
 */
public class ObservableScrollView extends ScrollView {
    public interface ScrollListener {
        void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy, MotionEvent evt, int status);
    }

    private ScrollListener listener;
    private MotionEvent touch;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The event is held only while the ScrollView handles it, so scrolls caused by dragging
        // carry it, while later scrolls, such as a fling after the finger lifts, carry null.
        touch = ev;
        boolean handled = super.onTouchEvent(ev);
        if (listener != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            // The old and new positions are the same in this report, which tells the listener the
            // gesture ended even when it did not scroll.
            listener.onScrollChanged(this, getScrollX(), getScrollY(), getScrollX(), getScrollY(), ev, getScrollY() > 0 ? 4 : 3);
        }
        touch = null;
        return handled;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener != null) {
            listener.onScrollChanged(this, x, y, oldx, oldy, touch, y > 0 ? 4 : 3);
        }
    }
}
