package bark.cleaner.n2.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.BatterySaveActivity;
import bark.cleaner.n2.activity.BoostResultActivity;
import bark.cleaner.n2.activity.ChildLockerActivity;
import bark.cleaner.n2.activity.CoolerActivity;
import bark.cleaner.n2.activity.JunkCleanActivity;
import bark.cleaner.n2.activity.SecurityScanActivity;
import bark.cleaner.n2.lock.LockConfig;
import bark.cleaner.n2.util.DateUtil;

/**
 * The cards under a result: one for each other feature not used today (1 junk clean, 4 boost,
 * 8 battery save, 16 CPU cooler, 64 virus scan), and the app-lock card while no lock password
 * is set. A card's button hands the feature and the intent that opens it to the listener.
 */
public class FeatureFillView extends LinearLayout {
    /** The feature a screen was opened from (its card code). */
    public static final String EXTRA_FEATURE = "extra_feature";
    static final int SMART_LOCK = 128;

    public interface FeatureSelectListener {
        void onFeatureSelected(int feature, Intent intent);
    }

    private Activity activity;
    private int currentFeature;
    private boolean backToMain;
    private FeatureSelectListener listener;
    private boolean smartLockShown;

    public FeatureFillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Lays out the cards, leaving out the current feature; returns how many there are. */
    public int prepareContent(Activity activity, int currentFeature, boolean backToMain, FeatureSelectListener listener) {
        this.activity = activity;
        this.currentFeature = currentFeature;
        this.backToMain = backToMain;
        this.listener = listener;
        removeAllViews();
        smartLockShown = false;
        addCard(1, "last_junk_clean", R.string.page_junk_clean, JunkCleanActivity.class);
        addCard(4, "last_boost_time", R.string.page_boost, BoostResultActivity.class);
        addCard(8, "last_battery_save", R.string.page_battery_save, BatterySaveActivity.class);
        addCard(16, "last_cooler_time", R.string.page_cpu_cooler, CoolerActivity.class);
        addCard(64, "last_security_scan", R.string.page_virus_scan, SecurityScanActivity.class);
        if (!LockConfig.isPasswordStored(activity)) {
            smartLockShown = true;
            addCard(SMART_LOCK, null, R.string.page_app_locker, ChildLockerActivity.class);
        }
        return getChildCount();
    }

    /** Lays the cards out again, as they stand now (a feature used meanwhile drops out). */
    public void prepareAdView() {
        if (activity != null) {
            prepareContent(activity, currentFeature, backToMain, listener);
        }
    }

    public boolean hasShowSmartLock() {
        return smartLockShown;
    }

    private void addCard(final int feature, String lastUsedKey, int titleRes, final Class<? extends Activity> target) {
        if (feature == currentFeature || (lastUsedKey != null && DateUtil.isToday(Prefs.getLong(lastUsedKey, 0)))) {
            return;
        }
        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setTag(feature);
        TextView title = new TextView(getContext());
        title.setText(titleRes);
        card.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button open = new Button(getContext());
        open.setText(titleRes);
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, target);
                intent.putExtra("back_to_main", backToMain);
                if (listener != null) {
                    listener.onFeatureSelected(feature, intent);
                }
            }
        });
        card.addView(open, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
