/*
 * Fills a plain text list from the stored intrusion records, one row per record with its app name
 * and a "yyyy-MM-dd HH:mm" time. The list is rebuilt whenever an IllegalAccessChangedEvent arrives
 * on the main thread, for as long as the page exists.
 */
package bark.cleaner.n2.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.model.pojo.IllegalAccessInfo;
import bark.cleaner.n2.R;
import bark.cleaner.n2.model.dao.IllegalAccessDao;
import bark.cleaner.n2.model.event.IllegalAccessChangedEvent;
import bark.cleaner.n2.util.DateUtil;
import bark.cleaner.n2.util.PackageUtils;
import de.greenrobot.event.EventBus;

/**
 * The intrusion log: each wrong code typed on the lock cover, newest first, with its app and time.
 */
public class IllegalAccessActivity extends BaseActivity {
    /**
     * Backing list of the adapter; cleared and refilled on each load rather than replaced.
     */
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_access);
        setPageTitle(R.string.illegal_access);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        findViewById(ListView.class, R.id.lv_illegal_access).setAdapter(adapter);
        load();
        // Registered after the first load, so events only trigger reloads.
        EventBus.getDefault().register(this);
    }

    private void load() {
        rows.clear();
        List<IllegalAccessInfo> records = IllegalAccessDao.getIllegalAccessInfoList();
        // Walks from the end so the last stored record becomes the first row.
        for (int i = records.size() - 1; i >= 0; i--) {
            IllegalAccessInfo record = records.get(i);
            rows.add(PackageUtils.getNameByPackage(record.packageName) + "  "
                    + DateUtil.formatTimeWithStyle(record.timeStamp, "yyyy-MM-dd HH:mm"));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * EventBus calls methods with this name on the main thread, so the adapter is updated there.
     */
    public void onEventMainThread(IllegalAccessChangedEvent changed) {
        load();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reloads a destroyed page.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
