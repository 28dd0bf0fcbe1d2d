package bark.cleaner.n2.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.Map;

/**
 * The main pages' card column. It scrolls over the page header: its content starts with stub
 * views that stand over header views and pass their taps on, and a shadow view beside it fades
 * in as the cards rise. Scrolls are reported with a state, 3 at the top and 4 scrolled, and
 * whether the user's finger moved them.
 */
public class MainPageScrollView extends ScrollView {
    public interface ScrollListener {
        void onScroll(int scrollY, int state, boolean byUser);
    }

    private ScrollListener listener;
    private View content;
    private View shadowBrother;
    private boolean touching;

    public MainPageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    public void prepareContent(Activity activity, ViewGroup content) {
        removeAllViews();
        this.content = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setShadowBrotherView(View view) {
        shadowBrother = view;
        if (view != null) {
            view.setAlpha(0);
        }
    }

    /** Taps on each stub (by id, in the content) are passed to its view. */
    public void bindStubAction(Map<Integer, View> stubs) {
        for (final Map.Entry<Integer, View> entry : stubs.entrySet()) {
            View stub = getStubView(entry.getKey());
            if (stub != null && entry.getValue() != null) {
                stub.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        entry.getValue().performClick();
                    }
                });
            }
        }
    }

    public View getStubView(int id) {
        return content == null ? null : content.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(Class<T> type, int id) {
        return (T) findViewById(id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (shadowBrother != null) {
            shadowBrother.setAlpha(Math.min(1f, y / (float) Math.max(1, getHeight() / 3)));
        }
        if (listener != null) {
            listener.onScroll(y, y > 0 ? 4 : 3, touching);
        }
    }
}
