/*
 * Wraps an inflated layout as a page, holding its activity only weakly. Binding ties the root
 * view's window attach and detach to EventBus registration and queues doInit on the UI thread,
 * after which didInit turns true. Eager pages bind in the constructor; lazy ones wait for
 * initLazy.
 */
package bark.cleaner.n2.h.page;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.model.event.MarkerMu;
import bark.cleaner.report.CallerInfo;
import bark.cleaner.report.Logger;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public abstract class BasePage {
    protected WeakReference<Activity> activityRef;
    private ViewGroup rootView;
    private int layoutId;
    private boolean initialized;
    protected boolean visible = false;


    public BasePage(Activity activity, int layoutId, boolean lazy) {
        activityRef = new WeakReference<Activity>(activity);

        this.layoutId = layoutId;
        // Inflated with no parent, so the view stays detached until a container adds it; the
        // activity is read while the constructor argument still keeps it alive.
        rootView = (ViewGroup) activityRef.get().getLayoutInflater().inflate(layoutId, null);

        // bind life cycle now unless initialization is deferred to initLazy()
        if (!lazy) {
            bindLifecycle();
        }

        // Paired with the log in finalize so page creation and collection can be matched by class
        // name.
        Logger.debug("memory_detect", getClass().getName() + "-" + CallerInfo._FUNC_());
    }

    public View getView() {
        return this.rootView;
    }


    public View findViewById(int viewId) {
        return rootView.findViewById(viewId);
    }

    public void bindClick(int viewId, OnClickListener listener) {
        View v = findViewById(viewId);
        v.setOnClickListener(listener);
    }

    public void bindClicks(int[] viewIds, OnClickListener listener) {
        for (int viewId : viewIds) {
            bindClick(viewId, listener);
        }
    }


    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(Class<T> clazz, int id) {
        View v = findViewById(id);
        if (v == null) return null;
        return (T) v;
    }

    public boolean didInit() {
        return initialized;
    }

    public void initLazy() {
        if (!initialized) {
            bindLifecycle();
        }
    }

    private void bindLifecycle() {

        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                BasePage.this.onShown();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                BasePage.this.onHide();
            }
        });

        // Posted with zero delay; initialized is set only after doInit returns, so didInit stays
        // false until the queued task has run.
        TaskScheduler.scheduleTaskOnUiThread(0L, new Runnable() {
            @Override
            public void run() {
                BasePage.this.doInit();
                BasePage.this.initialized = true;
            }
        });
    }

    protected abstract void doInit();

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.debug("memory_detect", getClass().getName() + "-" + CallerInfo._FUNC_());
    }

    public boolean onBackPressed() {
        return false;
    }

    public void becomeVisible() {
        visible = true;
    }

    public void becomeInVisible() {
        visible = false;
    }

    public void onDestroy() {

    }

    protected void onShown() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    protected void onHide() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds handlers by the onEvent name prefix, so this empty method gives every page a
     * subscriber for register; subclasses override it to get MarkerMu events on a background
     * thread.
     */
    public void onEventAsync(MarkerMu event){}

    public void pageOnResume() {

    }

    public void pageOnPause() {

    }
}
