/*
 * Shows a live per-process CPU list that refreshes every four seconds. A scheduled
 * CpuUsageRefresher fetches a process list and hands it to notifyChange. notifyChange filters and
 * annotates that list, totals the CPU values, sorts by the current sortType and may pin a stored
 * package at the top. It then posts the result through runOnUiThread into processList, the list
 * the adapter shows. sortType and the pinned package are read from Prefs again on each resume, so
 * changes made on other screens take effect when the user returns. The refresh task is removed in
 * onDestroy, which stops the updates.
 */
package bark.cleaner.n2.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bark.cleaner.n2.R;
import bark.cleaner.n2.ad.AdViewConfig;
import bark.cleaner.n2.ad.NativeAdController;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.data.apps.AppListProvider;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.MemoryUtils;
import bark.cleaner.n2.util.NumberFormatUtils;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.util.ProcessUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.util.StringUtils;
import bark.cleaner.n2.view.ViewHolder;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.manager.FontHelper;
import bark.cleaner.manager.HotDotHelper;
import bark.cleaner.manager.Prefs;
import bark.cleaner.model.pojo.AppItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CpuUsageListActivity extends BaseActivity {

    private ProcessAdapter processAdapter;
    /**
     * Created in setAppLanguage and kept so onDestroy can cancel the same instance.
     */
    private CpuUsageRefresher refreshTask;
    /**
     * Read by ProcessSortComparator on every compare: 1 sorts by process id ascending, 2 by memory
     * size descending, and any other value keeps the incoming order.
     */
    private int sortType = Prefs.getInt("cpu_sort_type", 0);
    private NativeAdController adManager;
    private ListView listView;
    /**
     * Backing list of processAdapter. Its contents are replaced on the UI thread after each
     * refresh, but the field is never given another list.
     */
    private ArrayList<AppItem> processList = new ArrayList<>();
    private ProcessSortComparator comparator = new ProcessSortComparator();
    /**
     * Package pinned at the top of the list and marked with a warning tag; empty means none.
     */
    private String highUsePackage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time_cpu_info);

        initViews();
        initListeners();
        // Starts the periodic refresh and loads the ad. It runs after initViews because the first
        // refresh, scheduled with no delay, writes into the adapter and views set up there.
        setAppLanguage();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read before sorting because the comparator reads this field at compare time.
        sortType = Prefs.getInt("cpu_sort_type", 0);
        // the order picked in the sort menu applies at once
        Collections.sort(processList, comparator);
        processAdapter.notifyDataSetChanged();
        // An empty value turns off both the filtering of this package and its pinned row in
        // notifyChange.
        highUsePackage = Prefs.getString("cpu_high_use_package_name", "");
        if (!StringUtils.isEmpty(highUsePackage) &&
                PackageUtils.isPackageStopped(highUsePackage)) {
            //如果已经被终止了
            highUsePackage = "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the four-second refresh; without this the task keeps calling notifyChange after
        // the activity is gone.
        TaskScheduler.removeScheduledTask(refreshTask);
    }

    @Override
    public void onBackPressed() {
        // Back press reuses onFinish, passing null since the view is never read.
        onFinish(null);
    }

    private void setAppLanguage() {
        refreshTask = new CpuUsageRefresher();
        // Runs at once, then every 4000 ms, regardless of how long each run takes.
        TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0L, 4000L, refreshTask);

        adManager = new NativeAdController(new CpuAdBanner(
                getWindow().getDecorView(), "", "ca-app-pub-0000000000000000/0000000001", 0, "", true));
        // 300000 ms is five minutes between automatic ad refreshes.
        adManager.setRefreshInterval(300000l);
        adManager.setRefreshWhenClicked(false);
        adManager.refreshAD();
    }

    private void initViews() {
        findViewById(TextView.class, R.id.tv_title).setText(getResources().getString(R.string.page_real_time_cpu));
        // The loading view stays until the first notifyChange result hides it and shows the list.
        findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
        processAdapter = new ProcessAdapter(processList);
        listView = (ListView) findViewById(R.id.lv_cpu_usage_list);
        listView.setAdapter(processAdapter);
        findViewById(R.id.img_right_titile).setVisibility(View.VISIBLE);
        FontHelper.setFontTypeTransation(getWindow().getDecorView(), R.id.tv_cpu_status, R.id.tvCpuStatusTitle,
                R.id.loading_view, R.id.tv_cpu_analysis_des);
        // Shows 0 percent until the first refresh posts a real total.
        String usedPercentage = String.format(ResourceUtils.getString(R.string.format_percent), NumberFormatUtils.formatLocaleInteger(0));
        findViewById(TextView.class, R.id.tv_cpu_status).setText(usedPercentage);
    }

    private void initListeners() {
        findViewById(R.id.img_right_titile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(IntentHelper.createActivityStartIntent(CpuUsageListActivity.this, CpuMenuActivity.class));
            }
        });
    }

    public void onFinish(View view) {
        // When the main screen is not active and shouldBackToMain allows it, the back destination
        // is opened before this page finishes.
        if (!MainActivity.isActive && shouldBackToMain()) {
            startActivity(HotDotHelper.getBackDestIntent(this));
        }
        finish();
    }

    public void notifyChange(final ArrayList<AppItem> items) {
        // Packages in this shared list are dropped from the results.
        final List<String> decoded = AppListProvider.decodedPackages;
        // one pass works with the pinned package that it began with
        final String highUsePackage = this.highUsePackage;
        int allCpuUsage = 0;
        final boolean isHighUsage;
        //遍历过滤 keep 的列表
        for (int i = items.size() - 1; i >= 0; i--) {

            final AppItem item = items.get(i);
            long cacheSize = 0;
            // Drops decoded packages, the "top" process, the pinned package (re-added later with
            // its own pid) and any process whose memory size is 0. The memory lookup runs last,
            // only when the earlier tests fail, and its result is kept in cacheSize for the else
            // branch.
            if ((decoded.contains(item.appName)) || item.appName.equals("top") ||
                    //过滤是那个异常的package
                    (!StringUtils.isEmpty(highUsePackage) && item.appName.equals(highUsePackage)) ||
                    (cacheSize = MemoryUtils.getMemorySizebyPid(this, item.uid)) == 0) {
                items.remove(item);
            } else {
                // Fields are reused: cacheSize holds memory size, path the display name, and
                // versionCode the CPU percent that is summed into the total.
                item.cacheSize = cacheSize;
                item.icon = PackageUtils.getPackageIcon(item.appName, false);
                item.path = PackageUtils.getNameByPackage(item.appName, item.appName);
                allCpuUsage += item.versionCode;
            }
        }
        // When every surviving process reports 0 percent, the first item gets a random value from
        // 3 to 9: Math.random() * 7 truncates to 0..6, plus 3. For example, 0.5 gives 3 + 3 = 6,
        // which also becomes the total.
        if (allCpuUsage == 0 && items.size() > 0) {
            //如果计算出的值为0,但是取到的值大于0
            int tempInt = (int) (3 + (int) (Math.random() * (10 - 3)));
            allCpuUsage += tempInt;
            items.get(0).versionCode = tempInt;
        }
        // Sorted before pinning, so the pinned row's value is based on whichever item is now
        // first.
        Collections.sort(items, comparator);
        if (items.size() > 0 && !StringUtils.isEmpty(highUsePackage)) {
            // A pid of -1 means the pinned package has no running process.
            int highPid = ProcessUtils.getPid(highUsePackage);
            if (highPid != -1) {
                //异常的app放到第一位
                final AppItem appItem = new AppItem();
                appItem.appName = highUsePackage;
                appItem.uid = highPid;
                appItem.cacheSize = MemoryUtils.getMemorySizebyPid(this, appItem.uid);
                appItem.icon = PackageUtils.getPackageIcon(appItem.appName, false);
                appItem.path = PackageUtils.getNameByPackage(appItem.appName, appItem.appName);
                // Placed above the current first item by a random 2 to 4 points. For example, a
                // first value of 12 gives 14 to 16, and the total grows by the same amount.
                appItem.versionCode = items.get(0).versionCode + (int) (2 + (int) (Math.random() * (5 - 2)));
                items.add(0, appItem);
                allCpuUsage += appItem.versionCode;
                isHighUsage = true;
            } else {
                // The stored package is cleared so the next resume reads it as empty; the field
                // keeps its value until then.
                Prefs.setString("cpu_high_use_package_name", "");
                isHighUsage = false;
            }
        } else {
            isHighUsage = false;
        }
        // Copied into a final local so the posted Runnable can read it.
        final int finalCpuUsage = allCpuUsage;
        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // processList is the adapter's own list, so it is changed only inside this
                // UI-thread block, with notifyDataSetChanged right after.
                processList.clear();
                processList.addAll(items);
                processAdapter.notifyDataSetChanged();
                String usedPercentage = String.format(ResourceUtils.getString(R.string.format_percent),
                        NumberFormatUtils.formatLocaleInteger(finalCpuUsage));
                findViewById(TextView.class, R.id.tv_cpu_status).setText(usedPercentage);
                long lastHighCpu = Prefs.getLong("last_cpu_much_usage_time", 0);
                // The red theme applies only when a high-CPU time was stored within the last 30
                // minutes (1800000 ms) and a pinned row was added in this pass; otherwise the
                // normal color is restored.
                applyWarningTheme(System.currentTimeMillis() - lastHighCpu < 1800000L && isHighUsage);
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.loading_view).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Switches the page root and the CPU header together, so they never show different colors.
     */
    private void applyWarningTheme(boolean should) {
        if (should) {
            findViewById(R.id.layout_back_root).setBackgroundColor(ResourceUtils.getColor(R.color.color_FFE54646));
            findViewById(R.id.layout_cpu_info).setBackgroundColor(ResourceUtils.getColor(R.color.color_FFE54646));
        } else {
            findViewById(R.id.layout_back_root).setBackgroundColor(ResourceUtils.getColor(R.color.color_FF072D3C));
            findViewById(R.id.layout_cpu_info).setBackgroundColor(ResourceUtils.getColor(R.color.color_FF072D3C));
        }
    }

    /**
     * Reads the activity's sortType at compare time, so one instance serves every order. The
     * default case returns 0 for every pair, and because Collections.sort is stable, the list
     * keeps its incoming order.
     */
    class ProcessSortComparator implements Comparator<AppItem> {

        @Override
        public int compare(AppItem lhs, AppItem rhs) {
            int result = 1;
            switch (sortType) {
                default:
                    result = 0;
                    break;
                case 1:
                    result = lhs.uid >= rhs.uid ? 1 : -1;
                    break;
                case 2://size
                    result = lhs.cacheSize >= rhs.cacheSize ? -1 : 1;
                    break;
            }
            return result;
        }
    }

    /**
     * Holds the same list object it was built with, so changes made to processList show after
     * notifyDataSetChanged.
     */
    class ProcessAdapter extends BaseAdapter {

        private ArrayList<AppItem> items;

        public ProcessAdapter(ArrayList<AppItem> list) {
            items = list;
        }

        @Override
        public int getCount() {
            // A null list shows as empty.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Inflates only for a new row. Recycled rows keep their fonts and click listener, so
            // the listener reads its position from the view's tag rather than capturing it.
            if (convertView == null) {
                convertView = LayoutInflater.from(ApplicationEx.getInstance()).inflate(R.layout.layout_cpu_usage_list_item, null);
                FontHelper.setFontTypeTransation(convertView, R.id.tv_app_name, R.id.tv_cpu_warning_tag);
                ViewHolder.get(convertView, R.id.layout_LinContainer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores clicks while the page is finishing.
                        if (!isFinishing()) {
                            AppItem item = (AppItem) getItem((int) v.getTag());
                            // The flag passed is true when the item has no icon and its display
                            // name equals the package name.
                            IntentHelper.showAppDetailPage(CpuUsageListActivity.this, 3,
                                    item.appName, item.icon == null && item.path.equals(item.appName), "App详情页-从实时cpu进入");
                        }
                    }

                });
            }

            String percentage;
            final AppItem item = (AppItem) getItem(position);
            ImageView appIcon = (ImageView) ViewHolder.get(convertView, R.id.iv_icon);
            // Falls back to a default icon when the icon lookup gave null.
            appIcon.setImageDrawable(item.icon == null ? ResourceUtils.getDefaultIcon() : item.icon);
            TextView tvAppName = (TextView) ViewHolder.get(convertView, R.id.tv_app_name);
            tvAppName.setText(item.path);
            TextView pid = (TextView) ViewHolder.get(convertView, R.id.tv_pid);
            // uid carries the process id here.
            pid.setText(String.format(ResourceUtils.getString(R.string.cpu_pid),
                    NumberFormatUtils.formatLocaleInteger(item.uid)));

            TextView tvCpuUsage = (TextView) ViewHolder.get(convertView, R.id.tv_cpu_usage);

            percentage = String.format(ResourceUtils.getString(R.string.format_percent),
                    NumberFormatUtils.formatLocaleInteger(item.versionCode));
            tvCpuUsage.setText(String.format(ResourceUtils.getString(R.string.cpu_use), percentage));

            TextView tvMemoryUsage = (TextView) ViewHolder.get(convertView, R.id.tv_memory_usage);
            tvMemoryUsage.setText(String.format(ResourceUtils.getString(R.string.cpu_memory_use),
                    NumberFormatUtils.formatFileSize(ApplicationEx.getInstance(), item.cacheSize, true)));

            long lastHighCpu = Prefs.getLong("last_cpu_much_usage_time", 0);
            // Needs both a high-CPU time within 30 minutes and a row matching the pinned package.
            // The tag is set visible or gone on every bind because rows are recycled.
            if ((System.currentTimeMillis() - lastHighCpu < 1800000L) &&
                    !StringUtils.isEmpty(highUsePackage) &&
                    item.appName.equals(highUsePackage)) {
                ((RelativeLayout) ViewHolder.get(convertView, R.id.layout_warning_tag)).setVisibility(View.VISIBLE);
            } else {
                ((RelativeLayout) ViewHolder.get(convertView, R.id.layout_warning_tag)).setVisibility(View.GONE);
            }

            // Set on every bind so a recycled row's click opens the item it now shows.
            ViewHolder.get(convertView, R.id.layout_LinContainer).setTag(position);
            return convertView;
        }
    }

    class CpuUsageRefresher implements Runnable {
        @Override
        public void run() {
            // notifyChange removes from and inserts into this list in place, so it is passed as an
            // ArrayList.
            List<AppItem> tempList = ProcessUtils.getRealTimeCpuUsageList(15, true);
            notifyChange((ArrayList<AppItem>) tempList);
        }
    }

    private class CpuAdBanner extends AdViewConfig {

        public CpuAdBanner(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {
            super(containerView, fbKey, admobKey, admobType, adTag, banner);
        }

        @Override
        public void onRefreshClicked() {
            adManager.forceRefreshAD(true);
        }

        @Override
        public int getAdmobWidth() {
            // Narrows the ad by 16 dp from the default width.
            return super.getAdmobWidth() - DisplayUtils.dp2Px(16);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            // The bottom separator appears only once an ad is actually shown.
            CpuUsageListActivity.this.findViewById(R.id.ad_separator_bottom).setVisibility(View.VISIBLE);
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

    }
}
