/*
 * Shows live per-app network speeds and the current network name, with a banner ad and a native ad
 * that refreshes itself. On creation the list is fetched once on a background task. After that,
 * TrafficSummary events from EventBus replace the list and the totals, and NetworkState events
 * rewrite the network name. Each data path writes the shared items, downTotal and upTotal fields
 * and then calls refreshSpeedViews and onListDataChanged on the UI thread, so the header and the
 * rows change together. A stored high-use package name colors that app's row action red until the
 * marker is older than thirty minutes.
 */
package bark.cleaner.n2.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bark.cleaner.n2.R;
import bark.cleaner.n2.ad.NativeAdController;
import bark.cleaner.n2.ad.AdViewConfig;
import bark.cleaner.manager.Prefs;
import bark.cleaner.manager.NetworkSpeedManager;
import bark.cleaner.manager.HotDotHelper;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.NetworkUtils;
import bark.cleaner.n2.util.NetworkTypeMap;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.NumberFormatUtils;
import bark.cleaner.n2.util.SpeedFormatter;
import bark.cleaner.n2.model.event.TrafficSummary;
import bark.cleaner.model.pojo.AppEntry;
import bark.cleaner.n2.model.event.NetworkState;
import bark.cleaner.n2.view.ViewHolder;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.report.Logger;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkStatusActivity extends BaseActivity {

    public TextView networkNameView;

    public ListView listView;

    /**
     * Replaced by a fresh adapter on every data change rather than being notified of changes.
     */
    public SpeedListAdapter adapter;

    /**
     * The list is swapped by reference on each update and never edited in place; the adapter
     * treats a null list as empty.
     */
    public ArrayList<AppEntry> items = new ArrayList<AppEntry>();

    public TextView upSpeedView, downSpeedView;

    private TextView upUnitView, downUnitView;

    /**
     * Summed speeds shown in the header, formatted as a byte size with "/s" appended.
     */
    private long upTotal, downTotal;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_status);
        initAdsBanner();
        init();

        // The check guards against registering the same subscriber twice if onCreate runs its
        // registration again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    public void initAdsBanner(){
        // The banner loads with a default request, so the activity_network_status layout must
        // contain bannerAdView.
        AdView adView = findViewById(R.id.bannerAdView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering here stops event handlers from touching views after the activity is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    private void exitPage() {
        // The back destination is opened first only when the main screen is not active, so the
        // user does not leave the app entirely.
        if (!MainActivity.isActive && shouldBackToMain()) {
            Intent intent = HotDotHelper.getBackDestIntent(this);
            startActivity(intent);
        }
        finish();
        // The timed stay event is ended on every exit path, because back presses also route
        // through here.
        Analytics.endTimedEvent("结果页停留时间");
    }

    public void init() {
        long latestTime = Prefs.getLong("last_high_network_use_time", 0);
        long currentTime = System.currentTimeMillis();
        // 30 * 60 * 1000 = 1,800,000 ms. With the default time of 0 the difference is always
        // larger than this, so the reset also runs when no marker was ever stored.
        if (currentTime - latestTime >= 30 * 60 * 1000) {
            Prefs.setString("network_high_use_package_name", "");
            Prefs.setLong("last_high_network_use_time", 0L);
        }

        setPageTitle(R.string.page_network);

        networkNameView = (TextView) findViewById(R.id.tv_network_name);

        // The list gets an adapter over the still-empty items before any data arrives.
        adapter = new SpeedListAdapter(this, items);

        downSpeedView = (TextView) findViewById(R.id.tv_network_down);
        upSpeedView = (TextView) findViewById(R.id.tv_network_up);
        downUnitView = (TextView) findViewById(R.id.tv_network_down_unit);
        upUnitView = (TextView) findViewById(R.id.tv_network_up_unit);

        listView = (ListView) findViewById(R.id.block_list);
        listView.setAdapter(adapter);

        // @ad
        adRefresher = new NativeAdController(new NetworkAdView(getWindow().getDecorView(), "", "ca-app-pub-0000000000000000/0000000000", 0, "", true));
        // 300000 ms is five minutes between native ad refreshes.
        adRefresher.setRefreshInterval(300000L);
        adRefresher.setRefreshWhenClicked(false);
        // adRefresher is assigned before this call, because NetworkAdView's refresh callback uses
        // the field.
        adRefresher.refreshAD();

        // 流量列表
        loadNetworkData();

    }

    /**
     * Ad view settings for this screen: 16 dp padding on each side, a matching 16 dp narrower
     * AdMob width, and a refresh button that forces a new ad.
     */
    private class NetworkAdView extends AdViewConfig {

        public NetworkAdView(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {
            super(containerView, fbKey, admobKey, admobType, adTag, banner);
        }

        @Override
        public void onRefreshClicked() {
            adRefresher.forceRefreshAD(true);
        }

        @Override
        public void onAdClicked(boolean created) {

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
            // The separator below the ad is made visible only once an ad has actually been shown.
            NetworkStatusActivity.this.findViewById(R.id.ad_separator_bottom).setVisibility(View.VISIBLE);
        }
    }


    private void loadNetworkData() {
        // The show list is built off the UI thread, and the views are updated from it only on the
        // UI thread.
        TaskScheduler.run(new Runnable() {

            @Override
            public void run() {
                final ArrayList<AppEntry> list = NetworkSpeedManager.instance().getShowList();

                TaskScheduler.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            // The new list reaches the adapter only through onListDataChanged
                            // below.
                            items = list;
                            // Totals are reset before summing so a reload does not add onto
                            // earlier values. The down total sums entry.downSpeed and the up total sums
                            // entry.upSpeed, matching the per-row columns in getView.
                            NetworkStatusActivity.this.downTotal = NetworkStatusActivity.this.upTotal = 0;
                            for (AppEntry entry : items) {
                                NetworkStatusActivity.this.downTotal += entry.downSpeed;
                                NetworkStatusActivity.this.upTotal += entry.upSpeed;
                            }
                            refreshSpeedViews();
                            onListDataChanged();
                        } catch (Exception e) {
                            if (list != null && items != null) {
                            }
                        }
                    }
                });
            }
        });

        // The network name comes from the launching intent and is set at once, before the list
        // arrives; a missing extra leaves the label empty.
        Intent intent = getIntent();
        CharSequence currentNetworkStatus = intent.getCharSequenceExtra("network_currnet_status");
        networkNameView.setText(currentNetworkStatus);
    }

    public void onListDataChanged() {
        // A new adapter is built over the current items each time instead of calling
        // notifyDataSetChanged on the old one.
        adapter = new SpeedListAdapter(this, items);
        if (items != null) {
            listView.setAdapter(adapter);
        }
    }

    public class SpeedListAdapter extends BaseAdapter {

        private ArrayList<AppEntry> items;

        public SpeedListAdapter(Context context, ArrayList<AppEntry> entries) {
            items = entries;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, so the ListView shows nothing instead of failing.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Click listeners are attached only when a row is first inflated. Because recycled
                // rows show other positions, each listener reads the position from the view tag at
                // click time.
                convertView = LayoutInflater.from(NetworkStatusActivity.this).inflate(R.layout.layout_network_speed_item, (ViewGroup) null);
                ((LinearLayout) ViewHolder.get(convertView, R.id.id_netspeed_item)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        // The tag is rewritten with the current position on every bind at the end
                        // of getView.
                        int clickedPosition = ((Integer) clicked.getTag()).intValue();
                        AppEntry entry = (AppEntry) getItem(clickedPosition);
                        Logger.d("speed", "item: " + entry.packageName);

                        IntentHelper.showAppDetailPage(NetworkStatusActivity.this, 2, entry.packageName, false, "App详情页-从实时网络进入");
                    }
                });
                ((TextView) ViewHolder.get(convertView, R.id.tv_action)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        int clickedPosition = ((Integer) clicked.getTag()).intValue();
                        AppEntry entry = (AppEntry) getItem(clickedPosition);

                        IntentHelper.showAppDetailPage(NetworkStatusActivity.this, 2, entry.packageName, false, "App详情页-从实时网络进入");
                    }
                });
            }


            AppEntry item = (AppEntry) this.getItem(position);
            ((ImageView) ViewHolder.get(convertView, R.id.id_netspeed_icon)).setImageDrawable(PackageUtils.getPackageIcon(item.packageName));
            ((TextView) ViewHolder.get(convertView, R.id.id_netspeed_title)).setText(PackageUtils.getNameByPackage(item.packageName));
            ((TextView) ViewHolder.get(convertView, R.id.id_netspeed_down_speed)).setText(SpeedFormatter.speedToString(item.downSpeed));
            ((TextView) ViewHolder.get(convertView, R.id.id_netspeed_up_speed)).setText(SpeedFormatter.speedToString(item.upSpeed));
            // The marker is read on each row bind, so the highlight follows the latest stored
            // package name.
            String name = Prefs.getString("network_high_use_package_name", "");
            if (item.packageName.equals(name)) {
                ((TextView) ViewHolder.get(convertView, R.id.tv_action)).setBackgroundResource(R.drawable.btn_red_selector_round4dp);

            } else {
                ((TextView) ViewHolder.get(convertView, R.id.tv_action)).setBackgroundResource(R.drawable.btn_green_ff00c858_selector_round4dp);
            }
            ((LinearLayout) ViewHolder.get(convertView, R.id.id_netspeed_item)).setTag(position);
            ((TextView) ViewHolder.get(convertView, R.id.tv_action)).setTag(position);

            return convertView;

        }
    }

    private void refreshSpeedViews() {
        // Index 0 holds the number text and index 1 the unit, which is shown with "/s" appended.
        String[] downParts = NumberFormatUtils.formatSizeByteToArray(this, downTotal, true);
        String[] upParts = NumberFormatUtils.formatSizeByteToArray(this, upTotal, true);

        downSpeedView.setText(downParts[0]);
        downUnitView.setText(downParts[1] + "/s");
        upSpeedView.setText(upParts[0]);
        upUnitView.setText(upParts[1] + "/s");
    }


    /*****************事件*******************/

    //流量变化
    public void onEventMainThread(TrafficSummary event) {
        Logger.d("Speedxx", "OnNetworkSpeedDataUpdated: " + event.totalUpSpeed + " " + event.totalDownSpeed);

        // ArrayList.clone is a shallow copy, so later changes to the event's list do not change
        // the list held by the adapter.
        items = (ArrayList<AppEntry>) event.entries.clone();
        // Here the totals come straight from the event rather than being summed from entries.
        this.downTotal = event.totalDownSpeed;
        this.upTotal = event.totalUpSpeed;
        refreshSpeedViews();
        onListDataChanged();
    }


    //网络状态变化
    public void onEventMainThread(NetworkState state) {
        // The connect type is matched as a plain string, and each case sets the label and returns.
        switch (state.getNetworkConnectType()) {
            case "default":
                // For "default", a known type shows its mapped name; any other type is shown as
                // disconnected.
                if (NetworkTypeMap.typeNames.containsKey(state.getNetworkType())) {
                    networkNameView.setText(NetworkTypeMap.typeNames.get(state.getNetworkType()));
                } else {
                    networkNameView.setText(R.string.network_disconnect);
                }
                return;
            case "connected":
                // For "connected", a failed connection is reported first. Wi-Fi then shows the
                // state's title, and other types show their type name.
                if (!state.getInfo().isConnected()) {
                    networkNameView.setText(ResourceUtils.getString(R.string.connect_fail_network));
                } else if (state.getNetworkType() == ConnectivityManager.TYPE_WIFI) {
                    networkNameView.setText(state.getTitle());
                } else {
                    networkNameView.setText(NetworkUtils.getNetWorkTypeName(this, state.getNetworkType()));
                }
                return;
            case "connecting":
                networkNameView.setText(ResourceUtils.getString(R.string.connect_network));
                return;
            case "scaning":
                networkNameView.setText(ResourceUtils.getString(R.string.scanning));
                return;
            // An unrecognised connect type leaves the label unchanged.
            default:
        }
    }


    /**
     * The greedy group spans from the first to the last double quote, so "\"Home\"" gives Home,
     * and a string with no quoted pair comes back unchanged.
     */
    public static String extractSSIDString(String ssidWithQuotes) {
        /**
         * Regular expression to capture all data between double-quotes.
         */
        try {
            Pattern p = Pattern.compile("\"(.*)\"");

            Matcher m = p.matcher(ssidWithQuotes);

// if we can find a match…
            if (m.find()) {
                // then take the first group (whatever was captured by (.*) above).
                return m.group(1);
            }
        } catch (IllegalStateException e) {
            // .find doesn't actually throw this
        } catch (Throwable t) {
        }
        // Reached when there is no match or when matching threw; any Throwable is swallowed and
        // the input is returned as given.
        return ssidWithQuotes;

    }

    // @ad
    private NativeAdController adRefresher;

}
