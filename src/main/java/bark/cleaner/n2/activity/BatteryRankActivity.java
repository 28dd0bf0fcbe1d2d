/*
 * Shows apps ranked by their share of battery use, taken from one StatsManager snapshot read when
 * the screen is created, together with a native ad. onCreate sets the layout and calls
 * setAppLanguage, which wires the list to RankAdapter, starts a NativeAdController built with a
 * RankAdView config, copies the snapshot's appStats into rankItems and prints the snapshot's
 * update time. RankAdapter reads rankItems by position, so ranks follow the order appStats arrives
 * in, and it gives the first two rows accent colors. RankAdView calls back into the activity's
 * adManager field, which onDestroy clears.
 */
package bark.cleaner.n2.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bark.cleaner.n2.R;
import bark.cleaner.n2.ad.AdViewConfig;
import bark.cleaner.n2.ad.NativeAdController;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.manager.FontHelper;
import bark.cleaner.n2.util.BatteryFormatUtils;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.view.CircleProgressBar;
import bark.cleaner.n2.view.ViewHolder;

import com.batterystats.core.StatsManager;
import com.batterystats.model.AppBatteryInfo;
import com.batterystats.model.StatsData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BatteryRankActivity extends BaseActivity {

    private ListView listView;
    /**
     * Month/day/year with 24-hour time; static, so every instance shares one formatter.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
    private RankAdapter rankAdapter;
    private NativeAdController adManager;
    /**
     * Filled once in setAppLanguage and not cleared afterwards; the adapter indexes straight into
     * it.
     */
    private ArrayList<AppBatteryInfo> rankItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_rank);
        // Despite its name this builds the whole screen (list, ad, data), so it must run after
        // setContentView has created the views.
        setAppLanguage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows, which re-reads icons and names through PackageUtils; rankItems itself
        // is not reloaded.
        rankAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the controller reference once the screen is gone.
        adManager = null;
    }

    private void setAppLanguage(){
        findViewById(TextView.class, R.id.tv_title).setText(R.string.battery_use_rank);
        listView = findViewById(ListView.class, R.id.lv_battery_rank);
        rankAdapter=new RankAdapter();
        listView.setAdapter(rankAdapter);
        adManager = new NativeAdController( new RankAdView(getWindow().getDecorView(), "", "ca-app-pub-0000000000000000/0000000000", 0, "", true));
        // 5 * 60 * 1000 = 300000 ms, so the ad refreshes every five minutes.
        adManager.setRefreshInterval(5 * 60 * 1000);
        adManager.setRefreshWhenClicked(false);
        // Starts the first load at once; later loads follow the interval above and do not follow a
        // click.
        adManager.refreshAD();
        // The rows and the update time shown both come from this single snapshot.
        StatsData statsData = StatsManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).getStatsData();
        rankItems.addAll(statsData.appStats);
        String dateStr = dateFormat.format(new Date(statsData.updateTime));
        // last_update_time is a format pattern whose placeholder receives the formatted date.
        findViewById(TextView.class, R.id.tv_update_time).setText(String.format(ResourceUtils.getString(R.string.last_update_time), dateStr));
        FontHelper.setFontTypeTransation(getWindow().getDecorView(), new int []{R.id.tv_update_time});
    }

    /**
     * Ad layout hooks for this screen: 16 dp padding on each side and an AdMob width 16 dp
     * narrower than the base value.
     */
    private class RankAdView extends AdViewConfig {

        public RankAdView(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {
            super(containerView, fbKey, admobKey, admobType, adTag, banner);
        }

        public void onAdClicked(boolean created) {
        }

        public void onRefreshClicked() {
            // Uses the outer activity's adManager to reload the ad.
            adManager.forceRefreshAD(true);
        }

        public int getAdViewPaddingLeft(){
            return DisplayUtils.dp2Px(16);
        }

        public int getAdViewPaddingRight(){
            return DisplayUtils.dp2Px(16);
        }

        public int getAdmobWidth() {
            return super.getAdmobWidth() - DisplayUtils.dp2Px(16);
        }

        public void onAdShow(){
           super.onAdShow();
           // The top separator is made visible only once an ad is displayed.
           BatteryRankActivity.this.findViewById(R.id.ad_separator_top).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds rankItems by position; the rank shown is position + 1, so row 0 reads 1.
     */
    private class RankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rankItems.size();
        }

        @Override
        public Object getItem(int i) {
            return rankItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Fonts are set only when a row is inflated; recycled views keep them.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_battery_rank_item, null);
                FontHelper.setFontTypeTransation(convertView, new int[]{R.id.tv_app_name, R.id.tv_battery_percent});
            }
            // Progress is percent times 100, truncated to int, so 0.375 gives 37.
            AppBatteryInfo  rankItem = (AppBatteryInfo) getItem(position);

            ((TextView) ViewHolder.get(convertView, R.id.tv_rank_num)).setText(""+(position + 1));
            ((TextView) ViewHolder.get(convertView, R.id.tv_rank_num)).setTextColor(ResourceUtils.getColor(R.color.color_3D4E586A));
            ((ImageView) ViewHolder.get(convertView, R.id.iv_app_icon)).setImageDrawable(PackageUtils.getPackageIcon(rankItem.packageName));
            ((TextView) ViewHolder.get(convertView, R.id.tv_app_name)).setText(PackageUtils.getNameByPackage(rankItem.packageName));
            ((TextView) ViewHolder.get(convertView, R.id.tv_battery_percent)).setText(BatteryFormatUtils.percentFormatPrecise(rankItem.percent, 0));
            ((TextView) ViewHolder.get(convertView, R.id.tv_battery_percent)).setTextColor(ResourceUtils.getColor(R.color.text_third_level_color));

            ((CircleProgressBar) ViewHolder.get(convertView, R.id.battery_consume_circle_bar)).setCirclePaintColor(ResourceUtils.getColor(R.color.text_third_level_color));
            ((CircleProgressBar) ViewHolder.get(convertView, R.id.battery_consume_circle_bar)).setCircleProgressBgColor(ResourceUtils.getColor(R.color.color_144E586A));
            ((CircleProgressBar) ViewHolder.get(convertView, R.id.battery_consume_circle_bar)).setProgress((int) (rankItem.percent * 100));

            // Every row first receives the default colors above and then rows 0 and 1 overwrite
            // them, so a recycled top-row view does not carry its red into a lower row.
            if (position == 0){
                // The text size changes only when the top row formats to exactly "100%".
                if(BatteryFormatUtils.percentFormatPrecise(rankItem.percent, 0).equals("100%")){
                    ((TextView) ViewHolder.get(convertView, R.id.tv_battery_percent)).setTextSize(DisplayUtils.px2Dp(30));
                }
                ((TextView) ViewHolder.get(convertView, R.id.tv_rank_num)).setTextColor(ResourceUtils.getColor(R.color.color_FFE54646));
                ((TextView) ViewHolder.get(convertView, R.id.tv_battery_percent)).setTextColor(ResourceUtils.getColor(R.color.color_E54646));

                ((CircleProgressBar) ViewHolder.get(convertView, R.id.battery_consume_circle_bar)).setCirclePaintColor(ResourceUtils.getColor(R.color.color_E54646));
                ((CircleProgressBar) ViewHolder.get(convertView, R.id.battery_consume_circle_bar)).setCircleProgressBgColor(ResourceUtils.getColor(R.color.color_144E586A));
            }
            // Second place gets the amber colors; rows from position 2 on keep the defaults.
            if (position == 1){
                ((TextView) ViewHolder.get(convertView, R.id.tv_rank_num)).setTextColor(ResourceUtils.getColor(R.color.color_worst));
                ((TextView) ViewHolder.get(convertView, R.id.tv_battery_percent)).setTextColor(ResourceUtils.getColor(R.color.color_FFB446));

                ((CircleProgressBar) ViewHolder.get(convertView, R.id.battery_consume_circle_bar)).setCirclePaintColor(ResourceUtils.getColor(R.color.color_FFB446));
                ((CircleProgressBar) ViewHolder.get(convertView, R.id.battery_consume_circle_bar)).setCircleProgressBgColor(ResourceUtils.getColor(R.color.color_144E586A));
            }
            return convertView;
        }
    }
}
