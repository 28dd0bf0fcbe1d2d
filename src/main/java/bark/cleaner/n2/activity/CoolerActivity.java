/*
 * Reads the start temperature from the "org_temperature" extra, or the device reading without it,
 * then either jumps to CoolerResultActivity or hands a filtered list to MemoryCleaner. Its
 * callbacks update the status text and count stopped apps; onCleanFinish stores the cooling time
 * and the new temperature in Prefs before opening the result, and every path finishes the screen.
 */
package bark.cleaner.n2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import bark.cleaner.manager.MemoryCleaner;
import bark.cleaner.manager.Prefs;
import bark.cleaner.model.pojo.ScanItem;
import bark.cleaner.n2.R;
import bark.cleaner.n2.util.BatteryUtils;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.PackageUtils;

/**
 * The CPU cooler: shows the temperature, stops the apps that heat the CPU (those a boost would
 * stop and that were not cooled in the last hour), and opens the result with the degrees
 * dropped, one a stopped app down to no less than 30. Cooled in the last 30 minutes, it goes
 * straight to the result.
 */
public class CoolerActivity extends BaseActivity implements MemoryCleaner.CleanCallback {
    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    static final long COOL_INTERVAL_MS = 30 * 60 * 1000L;
    static final int LOWEST_TEMPERATURE = 30;

    private int orgTemperature;
    private final ArrayList<ScanItem> hotApps = new ArrayList<ScanItem>();
    /**
     * One per onClean callback; it becomes the degrees dropped.
     */
    private int stopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooler);
        setPageTitle(R.string.page_cpu_cooler);
        orgTemperature = getIntent().getIntExtra("org_temperature", BatteryUtils.getDeviceTemperature(this));
        findViewById(TextView.class, R.id.tv_temperature).setText(String.format(Locale.getDefault(), "%d℃", orgTemperature));
        // With no stored time the default 0 makes the gap huge, so a first run always cleans; a
        // recent run opens the result with 0 degrees.
        if (System.currentTimeMillis() - Prefs.getLong("last_cooler_time", 0) < COOL_INTERVAL_MS) {
            openResult(0);
            return;
        }
        for (ScanItem item : MemoryCleaner.getInstance().getCanCleanList(true, true)) {
            // Apps already in Prefs.serviceCache are skipped.
            if (!Prefs.serviceCache.containsKey(item.name)) {
                hotApps.add(item);
            }
        }
        MemoryCleaner.getInstance().doMemoryClean(this, hotApps, 200);
    }

    @Override
    public void onCleanStart() {
        findViewById(TextView.class, R.id.tv_cooler_status).setText(R.string.cooling);
    }

    @Override
    public void onClean(String label, long memorySize) {
        stopped++;
        findViewById(TextView.class, R.id.tv_cooler_status).setText(PackageUtils.getNameByPackage(label));
    }

    @Override
    public void onCleanFinish() {
        for (ScanItem item : hotApps) {
            // Every app handed to the cleaner is recorded, whether or not onClean reported it, so
            // later runs skip it.
            Prefs.serviceCache.put(item.name, item);
        }
        // Examples: at 45 with 5 stopped, min(5, 15) = 5 and 40 is kept; at 32, min(5, 2) = 2
        // gives 30; at 28 the gap clamps to 0, so nothing drops.
        int drop = Math.min(stopped, Math.max(0, orgTemperature - LOWEST_TEMPERATURE));
        Prefs.setLong("last_cooler_time", System.currentTimeMillis());
        Prefs.setKeepTemperature(orgTemperature - drop);
        openResult(drop);
    }

    private void openResult(long degreesDropped) {
        Intent intent = IntentHelper.createActivityStartIntent(this, CoolerResultActivity.class);
        // The extra is a long because the parameter is, even when given an int.
        intent.putExtra("intent_data", degreesDropped);
        intent.putExtra("back_to_main", shouldBackToMain());
        intent.putExtra("parent_type", getIntent().getStringExtra("parent_type"));
        startActivity(intent);
        finish();
    }
}
