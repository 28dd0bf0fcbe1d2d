/*
 * Builds and fills one ad slot, choosing between Facebook Audience Network and AdMob from AdConfig
 * and from the AdCallback given to the constructor. The constructor calls loadAd at once. That
 * call either inflates the Facebook layout into the callback's container and requests a native ad,
 * or builds an AdMob banner or native express view (picked by admobType) and requests it. Load
 * callbacks update shared state (adLoaded, admobLoaded, lastShowTime), bind the ad's assets into
 * views and report to AdCallback. A Facebook error falls back to the AdMob path.
 */
package bark.cleaner.n2.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.manager.FontHelper;
import bark.cleaner.report.Logger;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.DisplayUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One controller serves one slot, and its callbacks all go through the single AdCallback in
 * callback, which also supplies the containers, keys, layout ids and sizes.
 */
public class NativeAdController {
    private boolean facebookLoaded;
    /**
     * Set true by forceRefreshAD after it calls refreshAD; cleared when a Facebook request is
     * issued or fails.
     */
    private boolean adRequested = false;
    /**
     * Pixel height computed by bindFbMediaAd; stays 0 until a non-banner Facebook ad has been
     * bound.
     */
    private int defaultMediaViewHeight;

    /**
     * Package-private so ContentAdLoadedListener can show it; reassigned from the callback each
     * time an AdMob view is built.
     */
    FrameLayout admobContainer;
    private AdView admobBannerView;
    /**
     * 0 builds no AdMob ad, 1 a banner, 2 a native express view; copied from the callback in
     * loadAd.
     */
    private int admobType = 0;

    private LinearLayout fbAdView;
    private LinearLayout fbContainer;
    private com.facebook.ads.NativeAd facebookAd;

    private AdLoader contentAdLoader;

    private ProgressBar loadingProgress;

    /**
     * When true, a click back-dates the refresh or load timestamp and calls refreshAD.
     */
    private boolean refreshWhenClicked = true;
    /**
     * Milliseconds; used both as the auto-refresh delay and as the amount lastRefreshTime is
     * back-dated.
     */
    private long refreshInterval = 60000L;
    private Runnable refreshTask;
    /**
     * When true, each load success or failure schedules refreshTask after refreshInterval ms
     * through TaskScheduler.
     */
    private boolean autoRefresh = false;

    private Drawable bgDrawable;
    private AdChoicesView adChoicesView;

    /**
     * -1 here and in the paddings means "not configured", so the layout's own value is kept.
     */
    private int bgColor = -1;
    private int paddingLeft = -1;
    private int paddingRight = -1;
    private int paddingTop = -1;
    private int paddingBottom = -1;

    /**
     * True while the shown ad came from AdMob; performClick reads it to skip the Facebook click
     * path.
     */
    boolean admobLoaded = false;
    /**
     * Application context, so views created here are built with the application's context rather
     * than an activity's.
     */
    private Context context = ApplicationEx.getInstance();
    private long lastRefreshTime;
    /**
     * Set true only once a banner or the Facebook views are fully built; the express path clears
     * it.
     */
    private boolean adReady;
    /**
     * Set by any successful load that displays an ad; performClick does nothing until it is true.
     */
    boolean adLoaded;
    /**
     * True after an AdMob view is built, false after Facebook setup; passed unchanged to
     * AdCallback.onAdClicked.
     */
    boolean adCreated = false;

    AdCallback callback;
    /**
     * Epoch milliseconds of the last display, used to log how long an ad was visible before a
     * click.
     */
    long lastShowTime;
    private long lastLoadTime;
    private long lastForceRefreshTime;

    /**
     * Read once from callback.isBanner in the constructor; picks bindFbNativeAd over
     * bindFbMediaAd.
     */
    private boolean banner = false;

    //admob advanced
    private void loadNativeExpressAd() {
        // Marks the slot as AdMob-built and clears adReady, which nothing in this method sets back
        // to true.
        adCreated = true;
        admobContainer = callback.getAdmobContainerView();
        // The container's layout params must be LinearLayout.LayoutParams, so its parent must be a
        // LinearLayout; anything else throws ClassCastException here.
        LinearLayout.LayoutParams admobContainerParams = (LinearLayout.LayoutParams) admobContainer.getLayoutParams();
        admobContainerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // setMargins takes pixels, so these are 8 px, not 8 dp.
        admobContainerParams.setMargins(8, 0, 8, 8);
        admobContainer.setLayoutParams(admobContainerParams);
        adReady = false;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Screen width in dp minus 26, truncated: 1080 px at density 3.0 gives 360 − 26 = 334; at
        // density 2.625 it gives 411.43 − 26 = 385.
        int width = (int) (displayMetrics.widthPixels / displayMetrics.density - 16 - 10);
        // The express view height is fixed at 300 dp, whatever the screen size.
        int height = 300;
        Log.d("lol", "Native ads " + width + ", 300");
        NativeExpressAdView v = new NativeExpressAdView(context);
        AdSize size = new AdSize(width, height);
        v.setAdSize(size);
        v.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        v.loadAd(adRequest);
        v.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.d("Advertisement", "admob advanced - app install ad loaded");
                callback.onAdLoaded();
                adLoaded = true;
                admobLoaded = true;
                lastShowTime = System.currentTimeMillis();
                // Visibility changes only on success; no failure handler is overridden, so a
                // failed load leaves the container as the caller set it.
                admobContainer.setVisibility(View.VISIBLE);
                callback.onAdShow();
            }
        });
        // Clears earlier children so the slot holds just this express view.
        admobContainer.removeAllViews();
        admobContainer.addView(v);
    }

    /**
     * Loading starts inside the constructor, so the callback must already be able to return its
     * containers, keys and sizes when it is passed in.
     */
    public NativeAdController(AdCallback callback)  {
        this.callback = callback;
        banner = this.callback.isBanner();
        loadAd();
    }

    /**
     * Simulates a tap on the Facebook ad by clicking the first visible element of title, media
     * view and call-to-action, in that order; returns false when nothing is loaded, when an AdMob
     * ad is showing, or when none of the three is visible.
     */
    public boolean performClick() {
        boolean performedClick = false;

        if (adLoaded) {
            if(admobLoaded){

            } else {
                // Relies on fbAdView from setupFbContainer; each id is looked up again on every
                // call.
                if(fbAdView.findViewById(R.id.nativeAdTitle).getVisibility() == View.VISIBLE) {
                    fbAdView.findViewById(R.id.nativeAdTitle).performClick();
                    performedClick = true;
                } else if(fbAdView.findViewById(R.id.nativeAdMedia).getVisibility() == View.VISIBLE) {
                    fbAdView.findViewById(R.id.nativeAdMedia).performClick();
                    performedClick = true;
                } else if(fbAdView.findViewById(R.id.nativeAdCallToAction).getVisibility() == View.VISIBLE) {
                    fbAdView.findViewById(R.id.nativeAdCallToAction).performClick();
                    performedClick = true;
                }
            }
        }

        return performedClick;
    }

    public void setRefreshWhenClicked(boolean refreshWhenClicked) {
        this.refreshWhenClicked = refreshWhenClicked;
    }

    public void setRefreshInterval(long time) {
        this.refreshInterval = time;
    }

    /**
     * Reads the most recently requested Facebook ad, which is assigned when the request starts,
     * not when it loads; returns "" before any Facebook request.
     */
    public String getAdTitle() {
        return facebookAd != null ? facebookAd.getAdTitle() : "";
    }

    public String getAdContent() {
        return facebookAd != null ? facebookAd.getAdBody() : "";
    }

    public int getDefaultMediaViewHeight() {
        return defaultMediaViewHeight;
    }

    /**
     * Progress is shown only when asked and only if the non-banner layout supplied a ProgressBar.
     */
    public void forceRefreshAD(boolean showProgress) {
        if (loadingProgress != null && showProgress) {
            loadingProgress.setVisibility(View.VISIBLE);
        }
        // Back-dates the last refresh by one interval: with the default 60000 ms, a call at time T
        // stores T − 60000.
        lastRefreshTime = System.currentTimeMillis() - refreshInterval;
        lastForceRefreshTime = System.currentTimeMillis();
        refreshAD();
        // adRequested is set only after refreshAD returns, so anything refreshAD does sees the
        // previous value.
        adRequested = true;
    }

    public void refreshAD() {
    }

    /**
     * -1 is the "unset" sentinel: valueOrDefault(-1, 12) returns 12, while valueOrDefault(0, 12)
     * returns 0.
     */
    private int valueOrDefault(int value, int defaultValue) {
        return value == -1 ? defaultValue : value;
    }

    /**
     * Inflates and styles the Facebook layout. Any exception is logged and stops the setup,
     * leaving adReady false.
     */
    private void setupFbContainer() {
        try{
            adCreated = false;
            fbContainer = callback.getFbContainerView();
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a non-null root, inflate attaches the layout to fbContainer and returns
            // fbContainer itself, so fbAdView and fbContainer are the same LinearLayout.
            fbAdView = (LinearLayout) infalInflater.inflate(callback.getFbViewRes(), fbContainer);

            // These callback values overwrite the fields each time; a -1 from the callback leaves
            // the matching layout value in place.
            bgColor = callback.getBgColor();
            paddingLeft = callback.getAdViewPaddingLeft();
            paddingTop = callback.getAdViewPaddingTop();
            paddingRight = callback.getAdViewPaddingRight();
            paddingBottom = callback.getAdViewPaddingBottom();
            bgDrawable = callback.getBgDrawable();

            FontHelper.setFontTypeTransation(fbAdView, new int[]{R.id.nativeAdTitle, R.id.nativeAdCallToAction});
            // -1 is also the int value of opaque white, so white cannot be requested through
            // bgColor.
            if(bgColor != -1){
                fbAdView.setBackgroundColor(bgColor);
            }
            // The drawable is applied after the color, so when both are given the drawable
            // replaces it.
            if(bgDrawable != null){
                // setBackground exists only from API 16; older devices use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    fbAdView.setBackgroundDrawable(bgDrawable);
                } else {
                    fbAdView.setBackground(bgDrawable);
                }
            }
            fbAdView.setPadding(valueOrDefault(paddingLeft, fbAdView.getPaddingLeft()),
                    valueOrDefault(paddingTop, fbAdView.getPaddingTop()),
                    valueOrDefault(paddingRight, fbAdView.getPaddingRight()),
                    valueOrDefault(paddingBottom, fbAdView.getPaddingBottom()));

            // The layout must contain layout_fb_image; otherwise the NullPointerException is
            // caught below and adReady stays false.
            final FrameLayout imageLayout = (FrameLayout) fbAdView.findViewById(R.id.layout_fb_image);
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // forward the tap to the visible ad element
                    NativeAdController.this.performClick();
                }
            });
            // Banner layouts get no close button and no progress bar, so loadingProgress stays
            // null for them and later uses check for null.
            if(!callback.isBanner()){
                Button closeAds = (Button) fbContainer.findViewById(R.id.btn_ad_close);
                closeAds.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onRefreshClicked();
                    }
                });
                loadingProgress = (ProgressBar) callback.getFbContainerView().findViewById(R.id.pb_loading);
            }
            adReady = true;
        }catch (Exception e){
            Logger.error(e);
        }
    }

    /**
     * Each call creates a new Facebook ad with its own listener and replaces facebookAd.
     * onAdLoaded compares against the current facebookAd, so a load that finishes after a newer
     * request is ignored.
     */
    private void loadFacebookAd() {
        try{
            adCreated = false;
            facebookAd = new com.facebook.ads.NativeAd(context, callback.getFbKey());
            facebookAd.setAdListener(new FacebookAdListener());
            // MediaCacheFlag.ALL asks the SDK to cache all of the ad's media as part of the load.
            facebookAd.loadAd(com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
            adRequested = false;
            // Stamped when the request is sent, not when it loads.
            lastRefreshTime = System.currentTimeMillis();
        }catch (Exception e){
            Logger.error(e);
        }

    }

    private void loadAd() {
        // AdConfig as it stands always reports Facebook disabled, so this branch runs. An admob
        // type of 0 means no ad is created at all.
        // The AdMob type is read on both paths, so a failed Facebook load can fall back to it.
        admobType = callback.getAdmobType();
        if (!AdConfig.isFacebookEnable() || AdConfig.facebookBlocked) {
            if (admobType != 0) {
                loadAdByType();
                requestAdmob();
            }
        } else {
            // The views are set up before the request so they exist when onAdLoaded binds the ad
            // into fbAdView.
            setupFbContainer();
            loadFacebookAd();
        }
    }

    /**
     * Types other than 1 and 2 build nothing, and the requestAdmob call that follows then has
     * nothing to load.
     */
    private void loadAdByType() {
        switch (admobType){
            case 1:
                loadAdmobBanner();
                break;
            case 2:
                loadNativeExpressAd();
                break;
        }
    }

    /**
     * Builds a banner AdView in the callback's container; requestAdmob must run afterwards to load
     * it.
     */
    private void loadAdmobBanner(){
        adCreated = true;
        admobContainer = callback.getAdmobContainerView();

        // A callback value of -1 keeps the container's existing background.
        bgColor = callback.getBgColor();
        if(bgColor != -1){
            admobContainer.setBackgroundColor(bgColor);
        }

        admobBannerView = new AdView(context);
        // The callback's sizes go through DisplayUtils.px2Dp first, because AdSize takes its width
        // and height in dp.
        int admobWidthDp = DisplayUtils.px2Dp(callback.getAdmobWidth());
        int admobHeightDp = DisplayUtils.px2Dp(callback.getAdmobHeight());
        AdSize size = new AdSize(admobWidthDp, admobHeightDp);

        Logger.d("Advertisement", "init admob("+admobWidthDp+", "+admobHeightDp+")");
        admobBannerView.setAdSize(size);
        admobBannerView.setAdUnitId(callback.getAdmobKey());
        admobBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Logger.d("Advertisement", "on Admob Loaded");
                adLoaded = true;
                lastShowTime = System.currentTimeMillis();
                admobLoaded = true;
                admobContainer.setVisibility(View.VISIBLE);
                callback.onAdLoaded();
                callback.onAdShow();
                // With autoRefresh on, both success and failure schedule the next refreshTask one
                // refreshInterval later.
                if(autoRefresh){
                    TaskScheduler.schedule(refreshInterval, refreshTask);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.d("Advertisement", "onError Admob " + errorCode);
                // Back-dated by a fixed 60000 ms, independent of refreshInterval.
                lastLoadTime = System.currentTimeMillis() - 60 * 1000;
                if(autoRefresh){
                    TaskScheduler.schedule(refreshInterval, refreshTask);
                }
            }

            @Override
            public void onAdOpened() {
                callback.onAdClicked(adCreated);
                // refreshWhenClicked defaults to true, so by default each opened banner back-dates
                // lastLoadTime and calls refreshAD.
                if (refreshWhenClicked) {
                    lastLoadTime = System.currentTimeMillis() - 60 * 1000;
                    refreshAD();
                }
                if (callback.shouldLogClickTime()) {
                    Map<String, String> parameter = new HashMap<>();
                    // Shown at T and opened at T+4500 sends "4500".
                    parameter.put("key", "" + (System.currentTimeMillis() - lastShowTime));
                    Analytics.logEvent("结果页广告被点击的时长", parameter);
                }
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });
        // adReady is set before any request is made. The banner is centred at its natural size
        // inside the frame.
        adReady = true;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        admobContainer.addView(admobBannerView, layoutParams);
    }

    private void requestAdmob() {
        // admobBannerView must have been created by loadAdmobBanner first; if loadAd throws, the
        // error is swallowed and lastLoadTime keeps its old value.
        if (1 == admobType) {//admob
            AdRequest adRequest = new AdRequest.Builder().build();
            try{
                admobBannerView.loadAd(adRequest);
                lastLoadTime = System.currentTimeMillis();
            }catch(Exception e){
            }
        } else if (2 == admobType && contentAdLoader != null) {//admob advanced; the express view loads itself
            contentAdLoader.loadAd(new AdRequest.Builder().build());
            lastLoadTime = System.currentTimeMillis();
        }
    }

    /**
     * Renders an AdMob app-install ad using the layout the callback returns for isAppInstall =
     * true, replacing whatever the container held.
     */
    private void fillAppInstallAd(NativeAppInstallAd nad) {
        // Inflated with no parent, so the view gets default layout params when added to the
        // container.
        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(callback.getAdmobViewRes(admobType, true), null);
        adView.setHeadlineView(adView.findViewById(R.id.tv_title));
        adView.setIconView(adView.findViewById(R.id.iv_icon));
        adView.setBodyView(adView.findViewById(R.id.tv_content));
        adView.setCallToActionView(adView.findViewById(R.id.btn_callToAction));

        ((TextView) adView.findViewById(R.id.tv_title)).setText(nad.getHeadline());
        ((TextView) adView.findViewById(R.id.tv_content)).setText(nad.getBody());
        FontHelper.setFontType((TextView) adView.findViewById(R.id.tv_title));
        NativeAd.Image iconImage = nad.getIcon();
        // Without an icon the icon view is hidden instead of left empty.
        if (iconImage == null) {
            adView.findViewById(R.id.iv_icon).setVisibility(View.GONE);
        } else {
            ((ImageView) adView.findViewById(R.id.iv_icon)).setImageDrawable(iconImage.getDrawable());
            adView.findViewById(R.id.iv_icon).setVisibility(View.VISIBLE);
        }
        List<NativeAd.Image> imagesList = nad.getImages();
        // Only the first image is used; with no images, iv_content keeps whatever its layout
        // shows.
        if (imagesList != null && imagesList.size() > 0) {
            ((ImageView) adView.findViewById(R.id.iv_content)).setImageDrawable(imagesList.get(0).getDrawable());
        }
        ((Button) adView.findViewById(R.id.btn_callToAction)).setText(nad.getCallToAction());
        // The asset views are registered before setNativeAd so the SDK can attach click handling
        // to each of them.
        adView.setNativeAd(nad);
        admobContainer.removeAllViews();
        admobContainer.addView(adView);
    }

    /**
     * Called by ContentAdLoadedListener after the container is made visible. It mirrors
     * fillAppInstallAd, but the logo fills the icon slot and the image view is also registered.
     */
    void fillContentAd(NativeContentAd nca) {
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context).inflate(callback.getAdmobViewRes(admobType, false), null);
        adView.setHeadlineView(adView.findViewById(R.id.tv_title));
        adView.setLogoView(adView.findViewById(R.id.iv_icon));
        adView.setBodyView(adView.findViewById(R.id.tv_content));
        // Registered as the image asset here, unlike the app-install path.
        adView.setImageView(adView.findViewById(R.id.iv_content));
        adView.setCallToActionView(adView.findViewById(R.id.btn_callToAction));

        ((TextView) adView.findViewById(R.id.tv_title)).setText(nca.getHeadline());
        ((TextView) adView.findViewById(R.id.tv_content)).setText(nca.getBody());
        FontHelper.setFontType((TextView) adView.findViewById(R.id.tv_title));
        NativeAd.Image logoImage = nca.getLogo();
        if (logoImage == null) {
            adView.findViewById(R.id.iv_icon).setVisibility(View.GONE);
        } else {
            ((ImageView) adView.findViewById(R.id.iv_icon)).setImageDrawable(logoImage.getDrawable());
            adView.findViewById(R.id.iv_icon).setVisibility(View.VISIBLE);
        }
        List<NativeAd.Image> imagesList = nca.getImages();
        if (imagesList != null && imagesList.size() > 0) {
            ((ImageView) adView.findViewById(R.id.iv_content)).setImageDrawable(imagesList.get(0).getDrawable());
        }
        ((Button) adView.findViewById(R.id.btn_callToAction)).setText(nca.getCallToAction());
        adView.setNativeAd(nca);
        admobContainer.removeAllViews();
        admobContainer.addView(adView);
    }

    /**
     * Binds a Facebook ad into the banner layout: text, icon and a small AdChoices badge, with the
     * whole view clickable.
     */
    private void bindFbNativeAd(com.facebook.ads.NativeAd fbAd, View adView) {
        ImageView imFBAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView tvTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView tvContent = (TextView) adView.findViewById(R.id.nativeAdBody);
        TextView tvAction = (TextView) adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout imageLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);

        // The layout params are changed in place, so the callback's margins take effect on the
        // next layout pass.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fbAdView.getLayoutParams();
        params.leftMargin = callback.getAdViewMarginLeft();
        params.rightMargin = callback.getAdViewMarginRight();

        tvAction.setText(fbAd.getAdCallToAction());
        tvAction.setVisibility(View.VISIBLE);
        tvTitle.setText(fbAd.getAdTitle());
        tvContent.setText(fbAd.getAdBody());
        // A small icon view from the callback overrides the layout's own icon; null falls back to
        // nativeAdIcon.
        ImageView icon = callback.getSmallIconView();
        com.facebook.ads.NativeAd.downloadAndDisplayImage(fbAd.getAdIcon(), icon != null ? icon : imFBAdIcon);
        // The whole view is registered, so a tap anywhere on it counts as an ad click.
        fbAd.registerViewForInteraction(adView);

        // The AdChoices view is created only on the first bind; later binds keep the existing one.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, fbAd, true);
            // A 12 dp square badge in the bottom-right corner of the image frame.
            FrameLayout.LayoutParams choiceParams = new FrameLayout.LayoutParams(DisplayUtils.dp2Px(12.0F), DisplayUtils.dp2Px(12.0F));
            choiceParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            imageLayout.addView(adChoicesView, choiceParams);
        }
    }

    /**
     * Binds a Facebook ad into the full layout, sizing the media view from the cover image's
     * aspect ratio, capped at a third of the screen height.
     */
    private void bindFbMediaAd(com.facebook.ads.NativeAd fbAd, View adView) {
        ImageView imFBAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView tvTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView tvContent = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView mediaView = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button tvAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
        FrameLayout imageLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);

        tvAction.setText(fbAd.getAdCallToAction());
        tvAction.setVisibility(View.VISIBLE);
        tvTitle.setText(fbAd.getAdTitle());
        tvContent.setText(fbAd.getAdBody());
        ImageView icon = callback.getSmallIconView();
        com.facebook.ads.NativeAd.downloadAndDisplayImage(fbAd.getAdIcon(), icon != null ? icon : imFBAdIcon);

        // A null cover image throws here, and the exception is logged by the catch in onAdLoaded.
        com.facebook.ads.NativeAd.Image coverImage = fbAd.getAdCoverImage();
        int coverWidth = coverImage.getWidth();
        int coverHeight = coverImage.getHeight();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Screen width in pixels minus the callback's media-view paddings.
        int width = outMetrics.widthPixels;
        width -= callback.getMediaViewPaddingLeft();
        width -= callback.getMediaViewPaddingRight();
        // On a 1920 px tall screen the cap is 640 px.
        int maxHeight = outMetrics.heightPixels / 3;
        // With a 1080 px width and a 1200×628 cover: 1080 / 1200 × 628 = 565.2, truncated to 565,
        // below the 640 cap. A zero cover width gives Infinity, so the cap wins; if both cover
        // sizes are zero the result is NaN and becomes 0.
        defaultMediaViewHeight = Math.min((int) ((double) width / coverWidth * coverHeight), maxHeight);
        int height;

        // Two dp, converted to pixels, are taken off the computed height.
        defaultMediaViewHeight -= DisplayUtils.dp2Px(2);

        int horizontalConfiguredValue = callback.getMediaViewHeight();
        // A non-zero configured height from the callback replaces the computed one; the computed
        // value is still kept in defaultMediaViewHeight.
        if (horizontalConfiguredValue != 0) {
            height = horizontalConfiguredValue;
        } else {
            height = defaultMediaViewHeight;
        }

        mediaView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // The ad view spans the screen width minus the callback's left and right margins.
        fbAdView.getLayoutParams().width = outMetrics.widthPixels - callback.getAdViewMarginLeft() - callback.getAdViewMarginRight();
        mediaView.setNativeAd(fbAd);
        // Only ll_adview is registered for clicks, not the whole inflated view.
        fbAd.registerViewForInteraction(adView.findViewById(R.id.ll_adview));

        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(context, fbAd, true);
            // Twice the banner badge size: a 24 dp square at the bottom right.
            FrameLayout.LayoutParams choiceParams = new FrameLayout.LayoutParams(DisplayUtils.dp2Px(24.0F), DisplayUtils.dp2Px(24.0F));
            choiceParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            imageLayout.addView(adChoicesView, choiceParams);
        }
    }

    /**
     * Supplies views, keys, sizes and styling and receives ad events. Paddings and the background
     * color use -1 for "unset". A media height of 0 means "compute it".
     */
    public interface AdCallback {
        void onAdLoaded();

        void onAdClicked(boolean created);

        boolean shouldLogClickTime();

        void onAdShow();

        void onRefreshClicked();

        /**
         * True selects the compact Facebook binding and skips the close button and progress bar.
         */
        boolean isBanner();

        LinearLayout getFbContainerView();

        FrameLayout getAdmobContainerView();

        String getFbKey();

        String getAdmobKey();

        int getAdViewMarginLeft();

        int getAdViewMarginRight();

        int getAdViewPaddingLeft();

        int getAdViewPaddingRight();

        int getAdViewPaddingTop();

        int getAdViewPaddingBottom();

        int getMediaViewHeight();

        int getMediaViewPaddingLeft();

        int getMediaViewPaddingRight();

        int getBgColor();

        int getFbViewRes();

        /**
         * Returning null keeps the layout's own icon view.
         */
        ImageView getSmallIconView();

        Drawable getBgDrawable();

        int getAdmobHeight();

        int getAdmobWidth();

        /**
         * 0 means no AdMob ad, 1 a banner, 2 a native express view.
         */
        int getAdmobType();

        int getAdmobViewRes(int admobType, boolean isAppInstall);
    }

    /**
     * A new instance is created for each Facebook request. It falls back to AdMob on error and
     * binds the ad on success.
     */
    class FacebookAdListener implements com.facebook.ads.AdListener {
        @Override
        public void onError(Ad ad, AdError error) {
            try{
                // Falls back to the AdMob path chosen in loadAd, unless admobType is 0.
                if (admobType != 0) {
                    loadAdByType();
                    requestAdmob();
                }
                if(loadingProgress != null){
                    loadingProgress.setVisibility(View.GONE);
                }
                Logger.d("Advertisement", "onError: " + error.getErrorMessage());
                // Back-dated one full interval, like forceRefreshAD, and adRequested is cleared.
                lastRefreshTime= System.currentTimeMillis() - refreshInterval;
                adRequested = false;
                if(autoRefresh){
                    TaskScheduler.schedule(refreshInterval, refreshTask);
                }
            }catch (Exception e){
                Logger.error(e);
            }

        }

        @Override
        public void onAdLoaded(Ad ad) {
            try{
                // Ignores callbacks for any ad other than the current facebookAd, such as one
                // replaced by a later request.
                if ((facebookAd != null) && (facebookAd == ad)) {
                    Logger.d("Advertisement", "onAdLoaded");

                    if (loadingProgress != null) {
                        loadingProgress.setVisibility(View.GONE);
                    }

                    facebookLoaded = true;
                    callback.onAdLoaded();

                    // Without a container nothing is shown, and adLoaded and lastShowTime keep
                    // their previous values, although callback.onAdLoaded has already fired.
                    if (fbContainer != null) {
                        fbContainer.setVisibility(View.VISIBLE);
                        // Drops any earlier view registration before the ad is bound again.
                        facebookAd.unregisterView();
                        if (banner) {
                            bindFbNativeAd(facebookAd, fbAdView);
                        } else {
                            bindFbMediaAd(facebookAd, fbAdView);
                        }
                        lastShowTime = System.currentTimeMillis();
                        callback.onAdShow();
                        adLoaded = true;
                        // Cleared so performClick takes the Facebook click path.
                        admobLoaded = false;
                        if(autoRefresh){
                            TaskScheduler.schedule(refreshInterval, refreshTask);
                        }
                    }
                }
            }catch (Exception e){
                Logger.error(e);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (adRequested) {
            }
            // Back-dates lastRefreshTime by one interval before calling refreshAD, as
            // forceRefreshAD does.
            if (refreshWhenClicked) {
                lastRefreshTime = System.currentTimeMillis() - refreshInterval;
                refreshAD();
            }
            callback.onAdClicked(adCreated);
            if (callback.shouldLogClickTime()) {
                Map<String, String> parameter = new HashMap<>();
                // Milliseconds between the last display and this click, sent as a string.
                parameter.put("key", "" + (System.currentTimeMillis() - lastShowTime));
                Analytics.logEvent("结果页广告被点击的时长", parameter);
            }
        }
    }
}
