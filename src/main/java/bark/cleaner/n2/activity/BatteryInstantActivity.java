/*
 * Lists per-app battery power and drain from the battery-stats library, refreshed live. onCreate
 * loads the current snapshot from StatsManager, sets up the ad, fills the header totals and the
 * list, starts RealTimeStatsManager and subscribes to EventBus. Each RealTimeStatsEvent with a
 * non-empty app list replaces the snapshot, moves the fast-draining package to the top and
 * redraws. The header colour and status text depend on whether the "draining_fast_package_name"
 * pref is non-empty, and setAppLanguage clears that pref 30 minutes after "last_drain_fast_time".
 */
package bark.cleaner.n2.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bark.cleaner.manager.FontHelper;
import bark.cleaner.manager.Prefs;
import bark.cleaner.manager.RealTimeStatsManager;
import bark.cleaner.n2.R;
import bark.cleaner.n2.ad.AdViewConfig;
import bark.cleaner.n2.ad.NativeAdController;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.model.event.RealTimeStatsEvent;
import bark.cleaner.n2.util.BatteryFormatUtils;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.util.StringUtils;
import bark.cleaner.n2.view.ViewHolder;

import com.batterystats.core.StatsManager;
import com.batterystats.model.AppBatteryInfo;
import com.batterystats.model.StatsData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

public class BatteryInstantActivity extends BaseActivity {
    private ListView listView;
    /**
     * After setAppLanguage and after each event, this is the same list object as
     * statsData.appStats, not a copy.
     */
    private ArrayList<AppBatteryInfo> drainItems;
    private StatsData statsData;
    private BatteryItemAdapter adapter;
    /**
     * Read once in the constructor, before setAppLanguage may clear the pref; the reorder in
     * onEventMainThread uses this value for the activity's whole life.
     */
    private String fastDrainPackage;
    private NativeAdController adManager;

    /**
     * Keeps a reference to the list it is given, so changes to that list appear once
     * notifyDataSetChanged is called.
     */
    public class BatteryItemAdapter extends BaseAdapter {
        private ArrayList<AppBatteryInfo> items;

        public BatteryItemAdapter(Context activity, ArrayList<AppBatteryInfo> list) {
            items = list;
        }

        public void setList(ArrayList<AppBatteryInfo> list) {
            items = list;
        }

        @Override
        public int getCount() {
            // A null list shows as an empty list rather than failing.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View contentView, ViewGroup viewGroup) {
            // The click listener and font are attached only when a row is first inflated. Recycled
            // rows keep them and locate their item through the position tag set at the end of
            // getView.
            if (contentView == null) {
                contentView = LayoutInflater.from(BatteryInstantActivity.this).inflate(R.layout.layout_battery_instant_item, null);
                LinearLayout itemLayout = (LinearLayout) ViewHolder.get(contentView, R.id.layout_battery_instant_item);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag is the Integer position stored on this row at its latest bind.
                        AppBatteryInfo info = BatteryItemAdapter.this.items.get((Integer) view.getTag());
                        // Skips the launch while the activity is finishing. It passes detail type
                        // 1 (battery), the package, false for the system flag and a caller label.
                        if (!BatteryInstantActivity.this.isFinishing()) {
                            IntentHelper.showAppDetailPage(BatteryInstantActivity.this, 1, info.packageName, false, "App\u8be6\u60c5\u9875-\u4ece\u5b9e\u65f6\u8017\u7535\u8fdb\u5165");
                        }
                    }
                });
                FontHelper.setFontTypeTransation(contentView, new int[]{R.id.id_battery_usage_title});
            }
            AppBatteryInfo info = (AppBatteryInfo) getItem(i);
            ImageView iconImg = (ImageView) ViewHolder.get(contentView, R.id.id_battery_usage_icon);
            iconImg.setImageDrawable(PackageUtils.getPackageIcon(info.packageName));
            TextView nameText = (TextView) ViewHolder.get(contentView, R.id.id_battery_usage_title);
            nameText.setText(PackageUtils.getNameByPackage(info.packageName));
            ((TextView) ViewHolder.get(contentView, R.id.id_battery_power)).setText(BatteryFormatUtils.powerFormat(info.power));
            ((TextView) ViewHolder.get(contentView, R.id.id_battery_drain)).setText(BatteryFormatUtils.drainFormat(info.drain));
            // The tag badge shows only on the row of the package currently stored as draining
            // fast.
            if (info.packageName.equals(Prefs.getString("draining_fast_package_name", ""))) {
                ((LinearLayout) ViewHolder.get(contentView, R.id.layout_tag)).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) ViewHolder.get(contentView, R.id.layout_tag)).setVisibility(View.GONE);
            }
            ((LinearLayout) ViewHolder.get(contentView, R.id.layout_battery_instant_item)).setTag(Integer.valueOf(i));
            ((LinearLayout) ViewHolder.get(contentView, R.id.layout_tag)).setTag(Integer.valueOf(i));
            // The position tags are rewritten on every bind, so a recycled row's click resolves to
            // the item it now shows.
            return contentView;
        }
    }

    /**
     * Supplies an empty list and an empty stats object so the fields are never null before
     * onCreate replaces them.
     */
    public BatteryInstantActivity() {
        drainItems = new ArrayList<>();
        statsData = new StatsData();
        fastDrainPackage = Prefs.getString("draining_fast_package_name", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_instant);
        setAppLanguage();
        initViews();
        bindBackClick();
        RealTimeStatsManager.getInstance().startRealTimeStats(this);
        // When opened with this caller label, the notification click time is recorded with
        // StatsManager.
        if (callerTypeEquals("\u5b9e\u65f6\u8017\u7535-\u5feb\u901f\u8017\u7535\u901a\u77e5\u70b9\u51fb")) {
            StatsManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).markClickNotifyTime();
        }
        // The isRegistered check prevents a second registration, and onDestroy unregisters under
        // the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        RealTimeStatsManager.getInstance().stopRealTimeStats(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        onFinish();
    }

    /**
     * Expires the fast-drain flag, takes the current stats snapshot and starts the banner ad.
     */
    private void setAppLanguage() {
        // The fast-drain flag expires after 30 minutes
        if (System.currentTimeMillis() - Prefs.getLong("last_drain_fast_time", 0L) >= 1800000L) {
            Prefs.setString("draining_fast_package_name", "");
        }
        this.statsData = StatsManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).getRealTimeStatsData();
        // This is the stats object's own list, so changes made to drainItems also change
        // statsData.appStats.
        this.drainItems = this.statsData.appStats;
        this.adManager = new NativeAdController(new BatteryInstantAdView(getWindow().getDecorView(), "", "YOUR_BATTERY_INSTANT_AD_UNIT_ID", 0, "", true));
        // 300000 ms is a 5-minute ad refresh interval; a click on the ad does not trigger a
        // refresh.
        this.adManager.setRefreshInterval(300000);
        this.adManager.setRefreshWhenClicked(false);
        this.adManager.refreshAD();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.page_battery_instant);
        updateHeaderColor();
        this.adapter = new BatteryItemAdapter(this, this.drainItems);
        this.listView = (ListView) findViewById(R.id.battery_power_list);
        this.listView.setAdapter(this.adapter);
        TextView totalPowerText = findViewById(TextView.class, R.id.instant_total_power_value);
        totalPowerText.setText(BatteryFormatUtils.powerFormat(this.statsData.totalPower));
        TextView totalDrainText = findViewById(TextView.class, R.id.instant_total_drain_value);
        totalDrainText.setText(BatteryFormatUtils.drainFormat(this.statsData.totalDrain));
        // The loading view is hidden only if the snapshot already has apps; otherwise it stays
        // until the first non-empty event calls onListDataChanged.
        if (this.drainItems.size() > 0) {
            findViewById(TextView.class, R.id.loading_view).setVisibility(View.GONE);
        }
        FontHelper.setFontTypeTransation(getWindow().getDecorView(), new int[]{R.id.tv_title, R.id.tv_status, R.id.tv_list_title});
    }

    private void updateHeaderColor() {
        findViewById(R.id.layout_back_root).setBackgroundColor(getHeaderColor());
        findViewById(R.id.layout_header).setBackgroundColor(getHeaderColor());
        TextView status = (TextView) findViewById(R.id.tv_status);
        // The status text and the header colour both follow isFastDraining, so updateHeaderColor
        // refreshes both together.
        status.setText(isFastDraining() ? ResourceUtils.getString(R.string.battery_save_consumeh) : ResourceUtils.getString(R.string.battery_consume_normal));
    }

    private boolean isFastDraining() {
        return !TextUtils.isEmpty(Prefs.getString("draining_fast_package_name", ""));
    }

    private int getHeaderColor() {
        return ResourceUtils.getColor(isFastDraining() ? R.color.color_FFE54646 : R.color.color_FF072D3C);
    }

    public void onFinish() {
        finish();
    }

    private void bindBackClick() {
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryInstantActivity.this.onFinish();
            }
        });
    }

    /**
     * Re-hands the list to the adapter because each event replaces drainItems with a new list
     * object.
     */
    public void onListDataChanged() {
        findViewById(TextView.class, R.id.loading_view).setVisibility(View.GONE);
        this.adapter.setList(this.drainItems);
        this.adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(RealTimeStatsEvent statsEvent) {
        // Events with no app entries are ignored, so the previous list and totals stay on screen.
        if (statsEvent.data.appStats.size() != 0) {
            this.statsData = statsEvent.data;
            this.drainItems = this.statsData.appStats;
            // Keep the fast-draining app at the top, inventing values if it is missing
            if (!StringUtils.isEmpty(this.fastDrainPackage)) {
                Iterator<AppBatteryInfo> it = this.drainItems.iterator();
                AppBatteryInfo sameItem = null;
                while (it.hasNext()) {
                    AppBatteryInfo item = it.next();
                    if (item.packageName.equals(this.fastDrainPackage)) {
                        sameItem = item;
                        break;
                    }
                }
                if (sameItem != null) {
                    // Removing the entry and re-adding it at index 0 moves it to the top; for
                    // example, an entry at index 3 moves to 0 and entries 0 to 2 shift down by
                    // one. This edits the event's own list.
                    this.drainItems.remove(sameItem);
                } else {
                    sameItem = new AppBatteryInfo();
                    sameItem.packageName = this.fastDrainPackage;
                    // The made-up entry gets power in [50, 250) and drain in [0, 1). The totals
                    // below come from statsData and do not include it.
                    sameItem.power = 50.0d + (200.0d * Math.random());
                    sameItem.drain = Math.random();
                }
                this.drainItems.add(0, sameItem);
            }
            onListDataChanged();
            TextView totalPowerText = findViewById(TextView.class, R.id.instant_total_power_value);
            totalPowerText.setText(BatteryFormatUtils.powerFormat(this.statsData.totalPower));
            TextView totalDrainText = findViewById(TextView.class, R.id.instant_total_drain_value);
            totalDrainText.setText(BatteryFormatUtils.drainFormat(this.statsData.totalDrain));
            // Recomputed on every event because the fast-drain pref can change while the page is
            // open.
            updateHeaderColor();
        }
    }

    /**
     * Insets the ad by 16 dp on each side and narrows the admob width by the same 16 dp. It shows
     * the bottom separator once an ad appears and turns a refresh click into a forced refresh.
     */
    private class BatteryInstantAdView extends AdViewConfig {
        public BatteryInstantAdView(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {
            super(containerView, fbKey, admobKey, admobType, adTag, banner);
        }

        @Override
        public void onRefreshClicked() {
            BatteryInstantActivity.this.adManager.forceRefreshAD(true);
        }

        @Override
        public int getAdViewPaddingLeft() {
            return DisplayUtils.dp2Px(16);
        }

        @Override
        public int getAdViewPaddingRight() {
            return DisplayUtils.dp2Px(16);
        }

        @Override
        public int getAdmobWidth() {
            return super.getAdmobWidth() - DisplayUtils.dp2Px(16);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            BatteryInstantActivity.this.findViewById(R.id.ad_separator_bottom).setVisibility(View.VISIBLE);
        }

        /**
         * Left empty, so an ad click here does nothing beyond what NativeAdController does itself.
         */
        @Override
        public void onAdClicked(boolean created) {
        }
    }
}
