/*
 * Builds and runs a security card on the home page that sits inside a MainPageScrollView. doInit
 * wires the layout into the scroll view, loads unhandled security problems, sets up a native ad
 * controller and click handlers, then draws the status; pageOnResume reloads the problems and
 * redraws. A tap on a scan, lock or status view opens the matching activity after a 200 ms delay
 * on the UI thread, and the bottom shortcuts are checked first. Scroll callbacks track whether the
 * user has opened the card (status 4) or closed it (status 3) in cardShown, and that flag decides
 * between refreshing the ad and running the looping background animation.
 */
package bark.cleaner.home.card;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.BatterySaveActivity;
import bark.cleaner.n2.activity.BoostResultActivity;
import bark.cleaner.n2.activity.ChildLockerActivity;
import bark.cleaner.n2.activity.JunkCleanActivity;
import bark.cleaner.n2.activity.SecurityScanActivity;
import bark.cleaner.n2.activity.SecurityScanResultActivity;
import bark.cleaner.n2.ad.AdViewConfig;
import bark.cleaner.n2.ad.NativeAdController;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.h.page.BasePage;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.manager.AppLockerManager;
import bark.cleaner.manager.FontHelper;
import bark.cleaner.manager.Prefs;
import bark.cleaner.manager.ServerConfigManager;
import bark.cleaner.model.pojo.SecurityProblemInfo;
import bark.cleaner.n2.model.dao.LockerAppDao;
import bark.cleaner.n2.model.dao.SecurityProblemDao;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.Dimens;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.NetworkUtils;
import bark.cleaner.n2.util.NumberFormatUtils;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.util.ToastUtils;
import bark.cleaner.n2.view.MainPageScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 安全页
 */
public class SecurityCard extends BasePage implements View.OnClickListener, MainPageScrollView.ScrollListener {

    /**
     * Set to true only by SecurityCardAd.onAdShow and never reset here; once true, onScroll stops
     * asking for ads, though becomeVisible can still refresh them.
     */
    private boolean adShown;
    private MainPageScrollView scrollView;
    private NativeAdController adController;//广告
    private ViewGroup cardRootView;
    /**
     * True after the user scrolls to status 4 and false after status 3; becomeVisible reads it to
     * choose between an ad refresh and restarting the circle animation.
     */
    private boolean cardShown;
    private Animation circleAnimation;
    private View adRootView;
    /**
     * Its size picks the status text and colors, and decides whether a security tap starts a new
     * scan or opens the result screen with these items.
     */
    private ArrayList<SecurityProblemInfo> unHandleProblems = new ArrayList<>();
    /**
     * Replaced in each refreshLockerCard callback and sent to ChildLockerActivity as
     * showImportAppList; it stays empty until the first callback arrives.
     */
    private ArrayList<String> lockerAppPackages = new ArrayList<>();
    /**
     * Found lazily in startCircleAnimation; while it is null the animation has not been loaded
     * yet.
     */
    private ImageView securityBgView;

    /**
     * Ad layout settings for this card: the big result layout, 8dp side margins, 24dp side padding
     * on the media view, and a hook that records when the ad shows.
     */
    private class SecurityCardAd extends AdViewConfig {
        public SecurityCardAd(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {
            super(containerView, fbKey, admobKey, admobType, adTag, banner);
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_boost_result;
        }

        @Override
        public int getAdViewMarginLeft() {
            return DisplayUtils.dp2Px(8);
        }

        @Override
        public int getAdViewMarginRight() {
            return DisplayUtils.dp2Px(8);
        }

        @Override
        public int getMediaViewPaddingLeft() {
            return DisplayUtils.dp2Px(24);
        }

        @Override
        public int getMediaViewPaddingRight() {
            return DisplayUtils.dp2Px(24);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            // Recording the show stops onScroll from asking for more ads while scrolling.
            adShown = true;
        }
    }

    public SecurityCard(Activity activity, int layoutId, boolean lazy) {
        super(activity, layoutId, lazy);
    }

    /**
     * The order matters: scrollView and cardRootView must be set and the content prepared before
     * updateSecurityStatus reads the stub views from the scroll view.
     */
    private void bindLifecycle() {
        scrollView = findViewById(MainPageScrollView.class, R.id.view_suction_card_view);
        scrollView.setListener(this);
        // Inflated with no parent view and then handed to scrollView.prepareContent, which places
        // it in the scroll content.
        cardRootView = (ViewGroup) LayoutInflater.from(ApplicationEx.getInstance()).inflate(R.layout.layout_security_card_root, null);
        // The stub's height is replaced with the shared Dimens.cardStubHeight before the card is
        // added.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardRootView.findViewById(R.id.layout_stub).getLayoutParams();
        layoutParams.height = Dimens.cardStubHeight;
        cardRootView.findViewById(R.id.layout_stub).setLayoutParams(layoutParams);
        adRootView = cardRootView.findViewById(R.id.layout_ad_root);
        LinearLayout contentView = (LinearLayout) cardRootView.findViewById(R.id.layout_card_wrapper);
        contentView.setMinimumHeight(Dimens.cardMinHeight);
        scrollView.prepareContent(activityRef.get(), cardRootView);
        scrollView.setShadowBrotherView(findViewById(R.id.shadow_brother_view));
        // Maps both stub ids to the same page view, layout_security_scan.
        scrollView.bindStubAction(new HashMap<Integer, View>() {{
            put(R.id.tv_security_status_stub, findViewById(R.id.layout_security_scan));
            put(R.id.layout_security_scan_stub, findViewById(R.id.layout_security_scan));
        }});
        // addAll does not clear first; this method runs once from doInit, so the list starts empty
        // here.
        unHandleProblems.addAll(SecurityProblemDao.getUnHandleProblem());
        FontHelper.setFontTypeTransation(getView(), new int[]{R.id.tv_security_status});
        // The first call also caches the background view and loads the animation for later
        // restarts.
        startCircleAnimation();
        initCooler();
        initClickCooler();
    }

    /**
     * nextInt(10) gives 0 to 9, so num is 5 to 14; for example 7 becomes "12", which is put into
     * the HTML resource string and shown as styled text.
     */
    public void initCooler() {
        Random random = new Random(System.currentTimeMillis());
        int num = random.nextInt(10) + 5;
        TextView tv_feature_fill_cooler_des = (TextView) cardRootView.findViewById(R.id.tv_feature_fill_cooler_des);
        tv_feature_fill_cooler_des.setText(Html.fromHtml(String.format(ResourceUtils.getString(R.string.feature_fill_cooler_des), num + "")));
    }

    /**
     * 点击降温入口，交由 Application 处理
     */
    public void initClickCooler() {
        cardRootView.findViewById(R.id.tv_cpu_cooler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cooler tap is handled by ApplicationEx, which is given the host activity.
                ApplicationEx application = ApplicationEx.getInstance();
                application.onClickCooler((Activity) activityRef.get());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The bottom shortcuts are handled first and launch at once; only other ids reach the
        // switch below.
        if (onClickExtraButton(v))
            return;
        final Activity activity = (Activity) activityRef.get();
        switch (v.getId()) {
            case R.id.layout_network_scan:
                // A network scan needs a connection; without one a long toast is shown and nothing
                // is launched.
                if (!NetworkUtils.isConnected(activityRef.get())) {
                    ToastUtils.showToast(R.string.scan_need_network_tips, Toast.LENGTH_LONG);
                    break;
                }
                final Intent intent = IntentHelper.createActivityStartIntentWithFrom(activity, SecurityScanActivity.class, "安全扫描-WIFI");
                intent.putExtra("scan_type", 1);
                // Each launch waits 200 ms, and activityRef.get() is read when the runnable runs,
                // not when the tap happens.
                TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().startActivity(intent);
                    }
                });
                break;
            case R.id.layout_virus_scan:
                final Intent intent2 = IntentHelper.createActivityStartIntentWithFrom(activity, SecurityScanActivity.class, "安全扫描-病毒");
                intent2.putExtra("scan_type", 4);
                TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().startActivity(intent2);
                    }
                });
                break;
            case R.id.layout_spite_scan:
                final Intent intent3 = IntentHelper.createActivityStartIntentWithFrom(activity, SecurityScanActivity.class, "安全扫描-恶意");
                intent3.putExtra("scan_type", 32);
                TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().startActivity(intent3);
                    }
                });
                break;
            case R.id.layout_card_locker:
                final Intent intent4 = IntentHelper.createActivityStartIntentWithFrom(activity, ChildLockerActivity.class, "应用锁-从主页卡片进入");
                // True when no app is locked yet; the same value fills both the comeFromlockerCard
                // and the guide dialog extras.
                boolean comeFromlockerCard = LockerAppDao.getLockerAppList().size() == 0;
                intent4.putExtra("comeFromlockerCard", comeFromlockerCard);
                intent4.putExtra("main_cardview_open_guide_dialog", comeFromlockerCard);
                // Sends the list from the latest refreshLockerCard callback, which may still be
                // empty.
                intent4.putStringArrayListExtra("showImportAppList", lockerAppPackages);
                TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                    @Override
                    public void run() {
                        activityRef.get().startActivity(intent4);
                    }
                });
                break;
            case R.id.layout_security_scan:
            case R.id.tv_security_status:
                // With no stored problems a full scan starts; otherwise the result screen gets the
                // current list and a parent_type label.
                if (unHandleProblems.size() == 0) {
                    final Intent intent1 = IntentHelper.createActivityStartIntentWithFrom(activity, SecurityScanActivity.class, "安全扫描-全盘");
                    TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                        @Override
                        public void run() {
                            activityRef.get().startActivity(intent1);
                        }
                    });
                } else {
                    final Intent intent1 = IntentHelper.createActivityStartIntent(activity, SecurityScanResultActivity.class);
                    // An ArrayList goes through the Serializable overload of putExtra.
                    intent1.putExtra("unHandle_problem", unHandleProblems);
                    intent1.putExtra("parent_type", "安全扫描-全盘");
                    TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                        @Override
                        public void run() {
                            activityRef.get().startActivity(intent1);
                        }
                    });
                }
                break;
        }

    }


    /**
     * 点击底部快捷方式
     *
     * @return 是否已处理点击
     */
    public boolean onClickExtraButton(View v) {
        // Returns true only for the three shortcut ids, which start their activities at once with
        // plain intents and no delay.
        Log.d("lol", "onClickExtraButton " + v.getId());
        boolean processClick = true;
        switch (v.getId()) {
            case R.id.layout_main_battery:
                Intent intent_battery = new Intent(activityRef.get(), BatterySaveActivity.class);
                activityRef.get().startActivity(intent_battery);
                break;
            case R.id.layout_main_boost:
                Intent intent_boost = new Intent(activityRef.get(), BoostResultActivity.class);
                activityRef.get().startActivity(intent_boost);
                break;
            case R.id.layout_main_cleaner:
                Intent intent_cleaner = new Intent(activityRef.get(), JunkCleanActivity.class);
                activityRef.get().startActivity(intent_cleaner);
                break;
            default:
                processClick = false;
                break;
        }
        return processClick;
    }

    @Override
    protected void doInit() {
        // bindLifecycle must run first because the methods after it use scrollView, cardRootView
        // and unHandleProblems.
        bindLifecycle();
        initAdController();
        bindClickListeners();
        updateSecurityStatus();
    }


    /**
     * Both network id strings are empty; adType 2 and banner false are passed on unchanged, and
     * the amazonId variable fills the adTag slot.
     */
    private void initAdController() {
        String facebookId = "";
        String admobId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        String amazonId = "";
        int adType = 2;
        adController = new NativeAdController(new SecurityCardAd(getView(), facebookId, admobId, adType, amazonId, false));
        // Per the setter's name, the ad is refreshed after a click on it.
        adController.setRefreshWhenClicked(true);
    }


    private void bindClickListeners() {
        // Sends the scan, locker and status views and the three shortcut views to this class's
        // onClick.
        bindClicks(new int[]{
                        R.id.layout_network_scan,
                        R.id.layout_virus_scan,
                        R.id.layout_spite_scan,
                        R.id.layout_security_scan,
                        R.id.layout_card_locker,
                        R.id.tv_security_status,

                        R.id.layout_main_battery,
                        R.id.layout_main_boost,
                        R.id.layout_main_cleaner
                }, this
        );
    }


    /**
     * For example, 3 unhandled problems put 3 into un_deal_danger_tips with yellow art; 0 shows
     * the plain scan text with green art.
     */
    private void updateSecurityStatus() {
        if (unHandleProblems.size() > 0) {
            findViewById(TextView.class, R.id.tv_security_status).setText(String.format(ResourceUtils.getString(R.string.un_deal_danger_tips), unHandleProblems.size()));
            findViewById(TextView.class, R.id.tv_security_status).setBackgroundResource(R.drawable.btn_yellow_selector_round100dp);
            findViewById(ImageView.class, R.id.iv_security_bg).setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_security_bg_yellow));
            findViewById(ImageView.class, R.id.iv_security_center).setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_security_center_yellow));
        } else {
            findViewById(TextView.class, R.id.tv_security_status).setText(R.string.security_scan);
            findViewById(TextView.class, R.id.tv_security_status).setBackgroundResource(R.drawable.btn_green_selector_round100dp);
            findViewById(ImageView.class, R.id.iv_security_bg).setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_security_bg));
            findViewById(ImageView.class, R.id.iv_security_center).setImageDrawable(ResourceUtils.getDrawable(R.drawable.ic_security_center));
        }

        ((TextView) scrollView.getStubView(R.id.tv_security_status_stub)).setText(findViewById(TextView.class, R.id.tv_security_status).getText());

        // The hot dot shows only when the stored last_hot_dot_feature value equals 16; a missing
        // value reads as 0 and hides it.
        findViewById(R.id.tv_hotDot_security).setVisibility(16 == Prefs.getInt("last_hot_dot_feature", 0) ? View.VISIBLE : View.GONE);

        // The locker part is redrawn later, in an async callback.
        refreshLockerCard();
    }

    /**
     * Loads the view and animation once, then reuses the same Animation object each time it
     * restarts.
     */
    private void startCircleAnimation() {
        if (securityBgView == null) {
            securityBgView = findViewById(ImageView.class, R.id.iv_security_bg);
            circleAnimation = AnimationUtils.loadAnimation(activityRef.get(), R.anim.security_circle_animation);
        }
        if (securityBgView != null && circleAnimation != null) {
            securityBgView.startAnimation(circleAnimation);
        }

    }

    /**
     * Only cancels the running animation; the view and animation stay cached for
     * startCircleAnimation.
     */
    private void stopCircleAnimation() {
        if (circleAnimation != null) {
            circleAnimation.cancel();
        }
    }


    @Override
    public void becomeVisible() {
        super.becomeVisible();
        // When the card is open the ad is refreshed; when it is closed the circle animation
        // restarts.
        if (cardShown) {
            adController.refreshAD();
        }
        if (!cardShown) {
            startCircleAnimation();
        }
    }

    @Override
    public void becomeInVisible() {
        super.becomeInVisible();
        stopCircleAnimation();
    }

    @Override
    public void pageOnResume() {
        super.pageOnResume();
        // Skipped before doInit because the views and scroll view do not exist yet; after that the
        // list is refetched from SecurityProblemDao on every resume.
        if (didInit()) {
            unHandleProblems.clear();
            unHandleProblems.addAll(SecurityProblemDao.getUnHandleProblem());
            updateSecurityStatus();
        }
    }

    private void refreshLockerCard() {
        // Asks AppLockerManager for candidate apps and, in the callback, rebuilds the locker row
        // and lockerAppPackages from the result, which is cast to List<String>.
        AppLockerManager.getInstance().getShouldAppLockerList(true, new AppLockerManager.AppLockerCallback() {
            @Override
            public void onResult(Object result) {
                List<String> shouldLockerList = (List<String>) result;
                List<String> existLockerList = LockerAppDao.getLockerAppList();
                LinearLayout layout_card_locker_apps = (LinearLayout) scrollView.findViewById(R.id.layout_card_locker_apps);
                // Old icons are removed first, so repeated resumes do not stack duplicate rows.
                layout_card_locker_apps.removeAllViews();

                lockerAppPackages.clear();
                lockerAppPackages.addAll(shouldLockerList);

                // If any app is already locked, the check view is hidden and the count is shown;
                // otherwise candidate icons are shown instead.
                if (existLockerList.size() != 0) {
                    scrollView.findViewById(R.id.tv_locker_card_check).setVisibility(View.GONE);
                    String text = ResourceUtils.getString(R.string.locker_card_des_none);
                    scrollView.findViewById(TextView.class, R.id.tv_locker_card_des).setText(Html.fromHtml(String.format(text, NumberFormatUtils.formatLocaleInteger(existLockerList.size()))));
                } else {
                    scrollView.findViewById(R.id.tv_locker_card_check).setVisibility(View.VISIBLE);
                    // With no candidates the plain locker_tip text is shown and the loop below
                    // adds nothing.
                    scrollView.findViewById(TextView.class, R.id.tv_locker_card_des).setText(shouldLockerList.size() == 0 ? ResourceUtils.getString(R.string.locker_tip) : ResourceUtils.getString(R.string.feature_fill_locker_des));

                    // More than 4 candidates show 3 icons plus a "more" icon, so 6 gives 3 + more
                    // and exactly 4 gives all 4 icons with no "more" icon.
                    for (int i = 0; i < ((shouldLockerList.size() > 4) ? 3 : shouldLockerList.size()); i++) {
                        ImageView imageView = new ImageView(ApplicationEx.getInstance());
                        imageView.setImageBitmap(PackageUtils.getPackageBitmapIcon(shouldLockerList.get(i)));
                        // Every icon is 40dp square, with 16dp on its right and bottom gravity in
                        // the row.
                        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(DisplayUtils.dp2Px(40), DisplayUtils.dp2Px(40));
                        ip.rightMargin = DisplayUtils.dp2Px(16);
                        ip.gravity = Gravity.BOTTOM;
                        imageView.setLayoutParams(ip);

                        layout_card_locker_apps.addView(imageView);
                    }
                    if (shouldLockerList.size() > 4) {
                        ImageView imageView = new ImageView(ApplicationEx.getInstance());
                        imageView.setBackgroundResource(R.drawable.ico_more);
                        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(DisplayUtils.dp2Px(40), DisplayUtils.dp2Px(40));
                        ip.rightMargin = DisplayUtils.dp2Px(16);
                        ip.gravity = Gravity.BOTTOM;
                        imageView.setLayoutParams(ip);

                        layout_card_locker_apps.addView(imageView);
                    }

                }
            }
        });

    }

    @Override
    public void onScroll(int percent, int status, boolean byUser) {

        // When opened (status 4), percent is compared with 5dp in pixels; an ad is requested only
        // if none has shown yet and the server config turns the ad on.
        if (4 == status && percent > DisplayUtils.dp2Px(5) && !adShown &&
                ServerConfigManager.getInstance().isMainSecurityAdEnable()) {
            adController.refreshAD();
        }

        // Only user scrolls change cardShown; the analytics event fires only when moving from
        // closed to open, not on every scroll while open.
        if (4 == status && byUser) {
            if (!cardShown) {
                Analytics.logEvent("安全主页上滑");
            }
            cardShown = true;
            stopCircleAnimation();
        } else if (3 == status && byUser) {
            cardShown = false;
            startCircleAnimation();
        }
    }

}
