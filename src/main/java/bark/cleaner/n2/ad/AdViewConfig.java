/*
 * Provides the default NativeAdController.AdCallback, built from constructor values. It finds the
 * admob and native-ad containers inside the given root view and picks layouts and sizes from the
 * banner flag. Key getters return the stored keys; event hooks are empty for subclasses to
 * override. The padding and background-colour getters return -1, and the drawable and icon getters
 * return null.
 */
package bark.cleaner.n2.ad;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bark.cleaner.n2.R;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.StringUtils;

public class AdViewConfig implements NativeAdController.AdCallback {
    private View containerView;
    private String fbKey;
    private String admobKey;

    private int admobType;
    private String adTag;
    protected boolean banner;

    public AdViewConfig(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {
        this.containerView = containerView;
        this.fbKey = fbKey;
        this.admobKey = admobKey;
        this.admobType = admobType;
        this.adTag = adTag;
        this.banner = banner;
    }

    @Override
    public FrameLayout getAdmobContainerView() {
        return (FrameLayout) this.containerView.findViewById(R.id.layout_admob);
    }

    @Override
    public LinearLayout getFbContainerView() {
        return (LinearLayout) this.containerView.findViewById(R.id.nativeAdContainer);
    }

    @Override
    public int getFbViewRes() {
        // Banner ads use the banner layout; all others use the big result layout.
        return this.banner ? R.layout.layout_facebook_ad_banner : R.layout.layout_facebook_ad_big_result;
    }

    @Override
    public int getMediaViewHeight() {
        return 0;
    }

    @Override
    public int getAdViewMarginLeft() {
        return 0;
    }

    @Override
    public int getAdViewMarginRight() {
        return 0;
    }

    @Override
    public int getMediaViewPaddingLeft() {
        return DisplayUtils.dp2Px(6);
    }

    @Override
    public int getMediaViewPaddingRight() {
        return DisplayUtils.dp2Px(6);
    }

    @Override
    public int getAdmobViewRes(int admobType, boolean isAppInstall) {
        // Ignores the admobType argument and chooses the layout only by whether the ad is an
        // app-install ad.
        return isAppInstall ? R.layout.layout_admob_advanced_app_install_ad : R.layout.layout_admob_advanced_content_ad;
    }

    @Override
    public String getAdmobKey() {
        return this.admobKey;
    }

    @Override
    public String getFbKey() {
        return this.fbKey;
    }

    @Override
    public int getAdmobWidth() {
        return DisplayUtils.getScreenWidth();
    }

    @Override
    public int getAdmobHeight() {
        // A banner is 80 dp tall, otherwise 250 dp.
        return this.banner ? DisplayUtils.dp2Px(80) : DisplayUtils.dp2Px(250);
    }

    @Override
    public void onAdClicked(boolean created) {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onRefreshClicked() {
    }

    @Override
    public void onAdShow() {}

    @Override
    public boolean isBanner() {
        return this.banner;
    }

    @Override
    public boolean shouldLogClickTime() {
        return true;
    }

    @Override
    public int getAdmobType() {
        // An empty admob key forces type 0 whatever type was configured; for example, a type of 2
        // with a non-empty key returns 2.
        return StringUtils.isEmpty(this.admobKey) ? 0 : this.admobType;
    }

    @Override
    public int getAdViewPaddingLeft() {
        return -1;
    }

    @Override
    public int getAdViewPaddingTop() {
        return -1;
    }

    @Override
    public int getAdViewPaddingRight() {
        return -1;
    }

    @Override
    public int getAdViewPaddingBottom() {
        return -1;
    }

    @Override
    public int getBgColor() {
        return -1;
    }

    @Override
    public Drawable getBgDrawable() {
        return null;
    }

    @Override
    public ImageView getSmallIconView() {
        return null;
    }
}
