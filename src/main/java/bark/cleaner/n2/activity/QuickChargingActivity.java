/*
 * Full-screen charging screensaver that hosts a QuickChargingPage. It closes on a swipe up that
 * starts in the bottom strip of the screen, on a finish broadcast, or when a long press ends. A
 * touch listener lets the scroll view scroll only for gestures that begin in that strip. A scroll
 * listener turns the scroll offset into the page's unlock animation and, past a threshold, into a
 * slide-out that finishes the activity. Pausing posts an animation stop event and screen-on posts
 * an animation start event over EventBus, so the page's animations follow the screen.
 */
package bark.cleaner.n2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import bark.cleaner.n2.R;
import bark.cleaner.report.Logger;
import bark.cleaner.report.CallerInfo;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.LocaleUtil;
import bark.cleaner.n2.model.event.AnimationStartEvent;
import bark.cleaner.n2.model.event.AnimationStopEvent;
import bark.cleaner.n2.model.event.ScreenOnEvent;
import bark.cleaner.n2.model.event.LongPressState;
import bark.cleaner.n2.ui.charging.QuickChargingPage;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.view.ObservableScrollView;

import de.greenrobot.event.EventBus;

public class QuickChargingActivity extends BaseActivity {

    private LinearLayout rootLayout;

    private QuickChargingPage pageView;

    private ObservableScrollView scrollView;

    // 是否开始了“滑动解锁”操作
    private boolean swipeStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickcharge_screensaver);
        // This must follow setContentView, because it looks up layout_root and layout_scroll. It
        // also creates pageView, which onResume and the listeners use.
        setAppLanguage();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_finish_quick_charging");
        // unlockReceiver is a field initializer, so it already exists when the receiver is
        // registered here.
        registerReceiver(unlockReceiver, filter);

        EventBus.getDefault().register(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("memory_detect", this.getClass().getName() + "-"+ CallerInfo._FUNC_());
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The immersive flags are re-applied on every resume, and any failure is ignored.
            hideSystemUiBarFromView(getWindow().getDecorView());
        }catch (Exception e){

        }

        pageView.pageOnResume();
    }

    private void setAppLanguage() {
        // The Turkish locale gets its own page layout; every other language uses the default.
        int layout = LocaleUtil.get().getLanguage().equals("tr") ? R.layout.layout_quick_charging_page_tr : R.layout.layout_quick_charging_page;
        pageView = new QuickChargingPage(this, layout, false);

        rootLayout = findViewById(LinearLayout.class, R.id.layout_root);
        rootLayout.addView(pageView.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        scrollView = findViewById(ObservableScrollView.class, R.id.layout_scroll);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy, MotionEvent evt, int status) {
                if (evt!=null){
                    switch (evt.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // Unlocking needs a release at a scroll offset of at least 100 dp
                            // together with a status value of 4; anything else snaps back.
                            if (y >= DisplayUtils.dp2Px(100) && 4 == status) {
                                // 上滑解锁
                                int toY = -(QuickChargingActivity.this.scrollView.getHeight() - y);
                                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, toY);
                                translateAnimation.setDuration(300);
                                // fillAfter keeps the view at its slid-out position until finish
                                // runs in onAnimationEnd.
                                translateAnimation.setFillAfter(true);
                                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        QuickChargingActivity.this.finish();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                QuickChargingActivity.this.scrollView.clearAnimation();
                                QuickChargingActivity.this.scrollView.startAnimation(translateAnimation);
                                pageView.enableWaveView(false);
                            } else {
                                // 没有上滑解锁
                                TaskScheduler.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        QuickChargingActivity.this.scrollView.smoothScrollTo(0, 0);
                                        pageView.doUnlockAnimation(0);
                                    }
                                });
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // While the finger moves, the unlock animation tracks the current
                            // scroll offset.
                            pageView.doUnlockAnimation(y);
                            break;
                    }
                }
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the scroll view first closes the page menu if it is open.
                final boolean isMenuShowed = pageView.isMenuShowed();
                if (isMenuShowed) {
                    pageView.hideMenu();
                }

                boolean isSwiping = false;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (swipeStarted) {
                            // so far so good!
                        } else if (motionEvent.getY() >= DisplayUtils.getScreenHeight() - DisplayUtils.dp2Px(72)) {
                            swipeStarted = true;
                            // Returning false lets the scroll view receive this down event, so the
                            // swipe can scroll.
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isSwiping = swipeStarted;
                        swipeStarted = false;
                        break;
                    default:
                        break;
                }

                // intercept touch events/
                boolean wantTouch = false;
                // Returning true consumes the event and blocks scrolling. That happens for an
                // ACTION_UP that ends no swipe, and for any other event while no swipe is in
                // progress.
                if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    if (!isSwiping) {
                        wantTouch = true;
                    }
                } else if (!swipeStarted) {
                    wantTouch = true;
                }
               return wantTouch;
            }
        });
    }

    public void hideSystemUiBarFromView(View view) {
        try {
            int newVis = view.getSystemUiVisibility();

            // Flags are changed only when the sticky immersive bit is not already set; otherwise
            // the view is left as it is.
            boolean needsChange = ((newVis | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != newVis);
            if (needsChange) {
                newVis |= View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    newVis |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    newVis = newVis | View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                if (Build.VERSION.SDK_INT >= 18) {
                    newVis = newVis | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                view.setSystemUiVisibility(newVis);
            }
        } catch (Exception e) {
        }
    }

    public void onEventMainThread(ScreenOnEvent event) {
        // Screen-on restarts the page animations that onPause stopped.
        EventBus.getDefault().post(new AnimationStartEvent());
    }

    //长按停止
    public void onEventMainThread(LongPressState state) {
        // The screensaver closes when the long press ends.
        if (!state.longPress){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver and the EventBus registration from onCreate are both released before
        // super.onDestroy.
        unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // the screen went off or another screen came over: the page stops its waves and bubbles
        EventBus.getDefault().post(new AnimationStopEvent());
    }


    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not close the screensaver by itself; the page
        // decides what back does.
        if (pageView!=null) {
            pageView.onBackPressed();
        }
    }

    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The finish broadcast closes the screensaver from outside the activity.
            QuickChargingActivity.this.finish();
        }
    }

    private FinishReceiver unlockReceiver = new FinishReceiver();


}
