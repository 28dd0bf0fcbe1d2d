/*
 * Lists apps to stop for battery saving, each with its share of battery use, lets the user uncheck
 * rows, then stops the checked apps and opens BatterySaveResultActivity. If no apps remain from an
 * earlier run and the last save was under 30 minutes ago, onCreate goes straight to the result
 * screen. Otherwise loadApps fills consumeItems from BatterySaveManager.remainingApps, or in a
 * background task from the intent's app_list or the manager's clean list, and sorts it by
 * consumption, highest first. The stop button hands the checked ScanItems to MemoryCleaner with
 * this activity as callback; onCleanStart saves unchecked apps back to remainingApps and slides
 * the checked rows out. The result opens once both cleanDone and animDone are set, whether
 * onCleanFinish or the last row's animation end comes second.
 */
package bark.cleaner.n2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bark.cleaner.n2.R;
import bark.cleaner.manager.BatterySaveManager;
import bark.cleaner.manager.BatteryMonitor;
import bark.cleaner.manager.HotDotHelper;
import bark.cleaner.manager.MemoryCleaner;
import bark.cleaner.manager.MemoryCleaner.CleanCallback;
import bark.cleaner.manager.Prefs;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.BatteryFormatUtils;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.NumberFormatUtils;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.model.event.FeatureExitEvent;
import bark.cleaner.model.pojo.ScanItem;
import bark.cleaner.report.Logger;
import bark.cleaner.n2.view.FeatureFillView;
import bark.cleaner.n2.view.ViewHolder;

import com.batterystats.core.StatsManager;
import com.batterystats.model.AppBatteryInfo;
import com.batterystats.model.StatsData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class BatterySaveActivity extends BaseActivity implements CleanCallback {

    private ListView listView;
    private ItemAdapter itemAdapter;
    /**
     * Apps handed to the cleaner, filled from the checked rows on the stop click and cleared in
     * showAnimResult.
     */
    private ArrayList<ScanItem> selectedApps = new ArrayList<ScanItem>();
    /**
     * Rows behind ItemAdapter; each ScanItem's enabled flag is that row's checkbox state.
     */
    private ArrayList<ConsumeItem> consumeItems = new ArrayList<ConsumeItem>();
    private StatsData statsData;
    private TextView valueText;
    /**
     * Suffixes that dotsTicker cycles through while apps load: index 0 shows no dots, index 3
     * shows three.
     */
    String[] dots = {"", " .", " ..", " ..."};
    private int dotIndex = 0;
    /**
     * True from the stop click until finishWithResult; while it is set, onFinish does nothing, so
     * a back press cannot close the screen mid-clean.
     */
    private boolean isCleaning;
    private Button stopButton;
    /**
     * Set once the result screen has been started, so onFinish does not also open the back
     * destination.
     */
    private boolean resultLaunched;
    private int screenWidth;
    /**
     * Estimate passed to the result screen as intent_data, set by computeResultValue.
     */
    private long resultValue;

    /**
     * showAnimResult runs only when both flags are true; whichever path sets the second flag
     * resets both and launches the result.
     */
    private AtomicBoolean cleanDone = new AtomicBoolean(false);
    private AtomicBoolean animDone = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long currentTime = System.currentTimeMillis();
        // 1800000 ms is 30 minutes: with nothing left over and a save inside that window, the list
        // is skipped.
        if (BatterySaveManager.remainingApps.size() == 0 && currentTime - Prefs.getLong("last_battery_save", 0) < 1800000L) {
            Intent i = IntentHelper.createActivityStartIntent(this, BatterySaveResultActivity.class);
            i.putExtra("intent_data", resultValue);
            i.putExtra("back_to_main", shouldBackToMain());
            startActivity(i);
            resultLaunched = true;
            // isCleaning is still false and resultLaunched is true, so onFinish simply finishes
            // without opening the back destination.
            onFinish();
        } else {
            setContentView(R.layout.activity_battery_save);
            // setAppLanguage must run before loadApps and bindStopButton, because it creates the
            // adapter and the stopButton field they use.
            initAdsBanner();
            setAppLanguage();
            loadApps();
            bindStopButton();
        }
    }

    public void initAdsBanner() {
        AdView mAdView = (AdView) findViewById(R.id.bannerAdView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }


    private void setAppLanguage() {
        setPageTitle(R.string.page_battery_save);
        valueText = (TextView) findViewById(R.id.current_value);
        stopButton = (Button) findViewById(R.id.stop_btn);
        // Stays disabled until loadApps has added rows.
        stopButton.setEnabled(false);
        listView = (ListView) findViewById(R.id.battery_list);
        itemAdapter = new BatterySaveActivity.ItemAdapter();
        listView.setAdapter(itemAdapter);
        // Shows the current available battery percent through the format_percent pattern.
        String percentDisplay = String.format(ResourceUtils.getString(R.string.format_percent), NumberFormatUtils.formatLocaleInteger(BatteryMonitor.getInstance().availBatteryPercent()));
        valueText.setText(percentDisplay);
        // Saved for animateItemOut, which slides a row left by up to this many pixels.
        screenWidth = DisplayUtils.getScreenWidth();
    }

    private void bindStopButton() {
        findViewById(R.id.stop_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores further clicks while a clean is running.
                if (!isCleaning) {
                    findViewById(R.id.stop_btn).setEnabled(false);

                    isCleaning = true;
                    // Collects every checked row into selectedApps.
                    for (ConsumeItem check : consumeItems) {
                        if (check.appInfo.enabled) {
                            selectedApps.add(check.appInfo);
                        }
                    }
                    // The number of checked apps picks the estimate; for example 5 apps gives 3 or
                    // 4.
                    computeResultValue(selectedApps);
                    // Passes a shallow copy, so the cleaner's list is not the one showAnimResult
                    // later clears.
                    MemoryCleaner.getInstance().doMemoryClean(BatterySaveActivity.this, (ArrayList<ScanItem>) selectedApps.clone(), 0);
                }
            }

        });
    }

    private void loadApps() {

        // Snapshot that getAppConsume searches for each app's percent.
        statsData = StatsManager.getInstance(this).getStatsData();
        // An empty remainingApps means a fresh scan: load in the background and animate the dots
        // meanwhile.
        if (BatterySaveManager.remainingApps.size() == 0) {
            setDotsTicker(true);
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    final List<ScanItem> list;
                    // A non-empty app_list extra takes priority over the manager's clean list.
                    List appList = (List) getIntent().getSerializableExtra("app_list");
                    if (null != appList && appList.size() != 0) {
                        list = appList;
                    } else {
                        list = BatterySaveManager.getInstance().getCleanList();
                    }

                    TaskScheduler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have closed during the background load; rows are
                            // added only if it is still open.
                            if (!isFinishing()) {
                                for (ScanItem entry : list) {
                                    // Every app starts out checked.
                                    entry.enabled = true;
                                    ConsumeItem item = new ConsumeItem();
                                    item.packageName = entry.name;
                                    item.consumption = getAppConsume(entry.name);
                                    item.appInfo = entry;
                                    consumeItems.add(item);
                                }
                                sortItems();
                                itemAdapter.notifyDataSetChanged();
                                stopButton.setEnabled(true);
                                // Stops the ticker, then replaces the scanning text with the
                                // advice.
                                setDotsTicker(false);
                                findViewById(TextView.class, R.id.tv_advice).setText(R.string.battery_save_advice);
                            }
                        }
                    });
                }
            });
        } else {
            // Leftovers from an earlier run are shown at once, without a background load, and all
            // are checked again.
            findViewById(TextView.class, R.id.tv_advice).setText(R.string.battery_save_advice);
            for (ScanItem entry : BatterySaveManager.remainingApps) {
                entry.enabled = true;
                ConsumeItem item = new ConsumeItem();
                item.packageName = entry.name;
                item.consumption = getAppConsume(entry.name);
                item.appInfo = entry;
                consumeItems.add(item);
            }
            stopButton.setEnabled(true);
            sortItems();
            itemAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onCleanStart() {
        boolean isViewSetInvalid = false;
        // Rebuilds remainingApps from the unchecked rows so the next visit offers them again.
        BatterySaveManager.remainingApps.clear();
        for (ConsumeItem item: consumeItems) {
            if (!item.appInfo.enabled) {
                BatterySaveManager.remainingApps.add(item.appInfo);
            }
        }
        // Walks backwards so removing by index does not shift rows not yet visited.
        for (int i = consumeItems.size()-1; i>=0; i--) {
            if (!consumeItems.get(i).appInfo.enabled) {
                consumeItems.remove(i);
                isViewSetInvalid = true;
            }
        }
        if (isViewSetInvalid) {
            itemAdapter.notifyDataSetChanged();
        }
        // When rows were removed, waits 500 ms for the list to redraw before reading its child
        // views; otherwise starts at once.
        TaskScheduler.scheduleTaskOnUiThread(isViewSetInvalid ? 500 : 0, new Runnable() {
            @Override
            public void run() {
                // delete item with animation; only the rows on screen have views to slide out
                final int first = listView.getFirstVisiblePosition();
                int lastEnabledIndex = -1;
                // The last checked row on screen carries the listener that marks the animation as done.
                for (int i = Math.min(consumeItems.size(), listView.getLastVisiblePosition() + 1) - 1; i >= first; i--) {
                    if (consumeItems.get(i).appInfo.enabled) {
                        lastEnabledIndex = i;
                        break;
                    }
                }
                if (lastEnabledIndex == -1) { // no enabled item at beginning
                    animDone.set(true);
                    if (animDone.get() && cleanDone.get()) {
                        animDone.set(false);
                        cleanDone.set(false);
                        showAnimResult();
                    }
                } else {
                    // Staggers rows by 100 ms from the first visible one: positions first, first+1
                    // and first+2 start at 0, 100 and 200 ms.
                    for (int i = first; i <= lastEnabledIndex; i++) {
                        if (consumeItems.get(i).appInfo.enabled) {
                            final int index = i;
                            final int last = lastEnabledIndex;
                            TaskScheduler.scheduleTaskOnUiThread((i - first) * 100, new Runnable() {
                                @Override
                                public void run() {
                                    // Child views are numbered from the first visible position, so
                                    // the list index minus first gives the on-screen child.
                                    View item = listView.getChildAt(index - first);
                                    item.clearAnimation();
                                    // Only the row equal to last gets the listener that sets
                                    // animDone.
                                    animateItemOut(item, index == last);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClean(String name, long size) {

    }

    @Override
    public void onCleanFinish() {
        Logger.d("dev_user", "clean finish");
        // Marks the clean side done; if the animation has already finished, this launches the
        // result.
        cleanDone.set(true);
        if (animDone.get() && cleanDone.get()) {
            animDone.set(false);
            cleanDone.set(false);
            showAnimResult();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the ticker so it stops posting updates to a destroyed screen.
        setDotsTicker(false);
    }

    private void finishWithResult(boolean scan) {
        Logger.d("dev_user","show result");
        if (!isFinishing()) {
            // Only this path records the save time that onCreate checks against the 30-minute
            // window.
            if (scan) {
                Prefs.setLong("last_battery_save", System.currentTimeMillis());
            }
            // Cleared first so the onFinish call below is allowed to finish the activity.
            isCleaning = false;
            Intent i = IntentHelper.createActivityStartIntent(this, BatterySaveResultActivity.class);
            i.putExtra("intent_data", resultValue);
            i.putExtra("back_to_main", shouldBackToMain());
            startActivity(i);
            resultLaunched = true;
            // Posts the exit event with false; onBackPressed posts the same event with true.
            EventBus.getDefault().post(new FeatureExitEvent(false, getIntent().getIntExtra(FeatureFillView.EXTRA_FEATURE, 0)));
            onFinish();
        }
    }

    @Override
    public void onBackPressed() {
        // Logs an analytics event for the back press.
        Analytics.logEvent("省电页面-点击返回的次数");
        EventBus.getDefault().post(new FeatureExitEvent(true, getIntent().getIntExtra(FeatureFillView.EXTRA_FEATURE, 0)));
        // While a clean runs, onFinish ignores the call, so the screen stays open even though the
        // exit event has been posted.
        onFinish();
    }

    public void onFinish() {
        if (!isCleaning) {
            // Opens the back destination only when no result was launched and MainActivity is not
            // active.
            if (!resultLaunched && !MainActivity.isActive) {
                if (shouldBackToMain()) {
                    Intent i = HotDotHelper.getBackDestIntent(this);
                    startActivity(i);
                }
            }
            finish();
        }
    }

    /**
     * Linear search over the snapshot; an app missing from appStats gets 0.0, which sorts it last.
     */
    private double getAppConsume(String pkgName) {
        for (AppBatteryInfo info : statsData.appStats) {
            if (info.packageName.equals(pkgName)) {
                return info.percent;
            }
        }
        return 0.0D;
    }

    class ConsumeItem {
        public double consumption;
        public String packageName;
        public ScanItem appInfo;
    }

    /**
     * Maps the number of checked apps to a random estimate: none gives 0, 1 to 3 gives 1 or 2, 4
     * to 8 gives 3 or 4, 9 or more gives 5 or 6.
     */
    private void computeResultValue(ArrayList<ScanItem> apps) {
        int count = apps.size();
        Random mRand = new Random();
        if (count == 0) {
            resultValue = 0;
            return;
        }

        if (count < 4) {
            resultValue = mRand.nextInt(2) + 1;
        } else if (count < 9) {
            resultValue = mRand.nextInt(2) + 3;
        } else {
            resultValue = mRand.nextInt(2) + 5;
        }
    }

    private void sortItems() {
        // Sorts ascending and then reverses, so the highest consumption comes first and rows with
        // equal values end up in reverse input order.
        synchronized (consumeItems) {
            EnergyComparator cmp = new EnergyComparator();
            Collections.sort(consumeItems, cmp);
            Collections.reverse(consumeItems);
        }
    }

    private void setDotsTicker(boolean start) {
        if (start) {
            // Ticks every 400 ms starting now; each tick posts its text update to the UI thread.
            TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0, 400, dotsTicker);
        } else {
            TaskScheduler.removeScheduledTask(dotsTicker);
        }
    }


    Runnable dotsTicker = new Runnable() {
        @Override
        public void run() {
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Wraps the index so it cycles 0, 1, 2, 3, 0; after four ticks the text is
                    // back to no dots.
                    dotIndex = dotIndex % 4;
                    String msg = getText(R.string.scanning) + dots[dotIndex];
                    TextView tv = (TextView) findViewById(R.id.tv_advice);
                    tv.setText(msg);
                    dotIndex++;
                }
            });
        }
    };

    class EnergyComparator implements Comparator<ConsumeItem> {
        public int compare(ConsumeItem p1, ConsumeItem p2) {
            // Returns the sign of the difference instead of casting it, so a difference such as
            // 0.3 is not truncated to 0.
            double d = p1.consumption - p2.consumption;
            if (d == 0) {
                return 0;
            } else {
                return ((d > 0) ? 1 : -1);
            }
        }
    }

    public void showAnimResult() {
        // Clears the rows and the selection, then finishes with scan set to true, which records
        // the save time.
        consumeItems.clear();
        selectedApps.clear();
        itemAdapter.notifyDataSetChanged();
        finishWithResult(true);
    }

    private void animateItemOut(final View view, boolean last) {
        Animation moveOutAnim = new Animation() {
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the row is hidden; before that it sits at minus screenWidth times
                // progress, so at 0.5 on a 1080 px screen it is at -540 px.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    int translateX = -(int) (screenWidth * interpolatedTime);
                    view.setTranslationX(translateX);
                    view.requestLayout();
                }
            }

            public boolean willChangeBounds() {
                return true;
            }
        };
        // Only the last animated row reports its end, so animDone is set once per clean.
        if (last) {
            moveOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Logger.d("dev_user", "anim finish");
                    animDone.set(true);
                    if (animDone.get() && cleanDone.get()) {
                        animDone.set(false);
                        cleanDone.set(false);
                        showAnimResult();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        // Runs for 600 ms, and fillAfter keeps the final state after the animation ends.
        moveOutAnim.setDuration(600);
        moveOutAnim.setRepeatCount(0);
        moveOutAnim.setFillAfter(true);
        moveOutAnim.setFillBefore(false);
        view.startAnimation(moveOutAnim);
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return consumeItems.size();
        }

        @Override
        public Object getItem(int i) {
            return consumeItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_batterysave, null);
            }

            ConsumeItem item = (ConsumeItem) getItem(position);
            TextView mTextview = (TextView) ViewHolder.get(convertView, R.id.consume_value);
            mTextview.setText(" " + BatteryFormatUtils.percentFormat(item.consumption));
            TextView itemName = (TextView) ViewHolder.get(convertView, R.id.app_item_name);
            itemName.setText(PackageUtils.getNameByPackage(item.packageName));
            CheckBox stateBox = (CheckBox) ViewHolder.get(convertView, R.id.app_item_check);
            // The position is stored as the tag on the checkbox.
            stateBox.setTag(position);
            stateBox.setChecked(item.appInfo.enabled);
            ImageView mImageView = (ImageView) ViewHolder.get(convertView, R.id.app_item_icon);
            mImageView.setImageDrawable(PackageUtils.getPackageIcon(item.packageName));
            LinearLayout linearLayout = (LinearLayout) ViewHolder.get(convertView, R.id.linear_layout_app_item);
            // Clicks land on the row layout; the handler finds that row's checkbox and reads the
            // position from the layout tag set below.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v.findViewById(R.id.app_item_check);
                    boolean newValue = !cb.isChecked();
                    int position = (int) v.getTag();
                    consumeItems.get(position).appInfo.enabled = newValue;
                    cb.setChecked(newValue);
                    // Counts the checked rows; with none left the stop button is disabled,
                    // otherwise enabled.
                    Set<ConsumeItem> consumeApps = new HashSet<ConsumeItem>();
                    for (ConsumeItem item : consumeItems) {
                        if (item.appInfo.enabled) {
                            consumeApps.add(item);
                        }
                    }
                    if (consumeApps.size() == 0) {
                        stopButton.setEnabled(false);
                    } else {
                        stopButton.setEnabled(true);
                    }
                    itemAdapter.notifyDataSetChanged();
                }
            });
            linearLayout.setTag(position);
            return convertView;
        }
    }


}
