/*
 * Builds one list from two intent extras, checks it against installed apps on every resume, and
 * shows it through an inner adapter whose rows call back into ignore. refresh either redraws the
 * count and list or, once the list is empty, opens SecurityResultAdActivity and finishes. Problems
 * found by the scan are written to SecurityProblemDao as they are read, and they leave both the
 * list and the DAO when their app is gone or ignored.
 */
package bark.cleaner.n2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import bark.cleaner.model.pojo.ScanResult2;
import bark.cleaner.model.pojo.SecurityProblemInfo;
import bark.cleaner.n2.R;
import bark.cleaner.n2.model.dao.SecurityProblemDao;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.view.FeatureFillView;
import bark.cleaner.n2.view.ViewHolder;

/**
 * The risky apps a scan found ("scan_result") or that are still unhandled ("unHandle_problem").
 * Found ones are kept as unhandled problems; each row can uninstall its app or ignore it (no
 * longer a problem). Uninstalled apps drop out; with none left the safe result opens.
 */
public class SecurityScanResultActivity extends BaseActivity {
    /**
     * The adapter reads this list directly, so each change must be followed by refresh to redraw
     * it.
     */
    private final ArrayList<SecurityProblemInfo> problems = new ArrayList<SecurityProblemInfo>();
    private final ProblemAdapter adapter = new ProblemAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_scan_result);
        setPageTitle(R.string.page_security_scan);
        // The list is filled only here; onResume follows, so uninstalled apps are dropped before
        // the first draw.
        readProblems(getIntent());
        findViewById(ListView.class, R.id.lv_problems).setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    private void readProblems(Intent intent) {
        Serializable unhandled = intent.getSerializableExtra("unHandle_problem");
        if (unhandled != null) {
            // Unhandled problems are added as they are, without writing them to the DAO again.
            problems.addAll((List<SecurityProblemInfo>) unhandled);
        }
        Serializable results = intent.getSerializableExtra("scan_result");
        if (results != null) {
            for (ScanResult2 result : (List<ScanResult2>) results) {
                // Only list payloads are read, and only their SecurityProblemInfo elements; any
                // other result or element is passed over.
                if (result.payload instanceof List) {
                    for (Object problem : (List<?>) result.payload) {
                        if (problem instanceof SecurityProblemInfo) {
                            problems.add((SecurityProblemInfo) problem);
                            SecurityProblemDao.addProblemInfo((SecurityProblemInfo) problem, false);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Walking backwards keeps remove(i) from shifting entries not yet checked: with three
        // entries, removing index 2 leaves 1 and 0 where they were.
        for (int i = problems.size() - 1; i >= 0; i--) {
            if (!PackageUtils.isAppInstalled(problems.get(i).packageName)) {
                // remove(i) returns the entry, which is then taken out of the DAO.
                SecurityProblemDao.removeProblemInfo(problems.remove(i), false);
            }
        }
        // On the first resume an empty list opens the safe result at once.
        refresh();
    }

    void ignore(SecurityProblemInfo problem) {
        // remove(Object) takes out the first entry equal to the problem.
        problems.remove(problem);
        SecurityProblemDao.removeProblemInfo(problem, false);
        refresh();
    }

    private void refresh() {
        if (problems.isEmpty()) {
            Intent intent = IntentHelper.createActivityStartIntent(this, SecurityResultAdActivity.class);
            intent.putExtra("back_to_main", shouldBackToMain());
            intent.putExtra("parent_type", getIntent().getStringExtra("parent_type"));
            // The feature passes through, 64 when the extra is missing.
            intent.putExtra(FeatureFillView.EXTRA_FEATURE, getIntent().getIntExtra(FeatureFillView.EXTRA_FEATURE, 64));
            startActivity(intent);
            // Finishing keeps Back from returning to an empty list.
            finish();
            return;
        }
        findViewById(TextView.class, R.id.tv_problem_count).setText(
                ResourceUtils.getString(R.string.security_problem_count, problems.size()));
        adapter.notifyDataSetChanged();
    }

    private class ProblemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return problems.size();
        }

        @Override
        public Object getItem(int position) {
            return problems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // A recycled row is reused; its texts and both listeners are set again below for this
            // position.
            if (row == null) {
                row = LayoutInflater.from(SecurityScanResultActivity.this).inflate(R.layout.layout_security_problem_item, parent, false);
            }
            // The listeners capture the entry, not the position, so a click acts on this problem
            // even after the list changes.
            final SecurityProblemInfo problem = problems.get(position);
            ((ImageView) ViewHolder.get(row, R.id.iv_icon)).setImageDrawable(PackageUtils.getPackageIcon(problem.packageName));
            ((TextView) ViewHolder.get(row, R.id.tv_app_name)).setText(PackageUtils.getNameByPackage(problem.packageName));
            ((TextView) ViewHolder.get(row, R.id.tv_virus_name)).setText(problem.virusName);
            ViewHolder.get(row, R.id.btn_uninstall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is removed here; the app leaves the list in onResume, once the user
                    // returns and it is no longer installed.
                    PackageUtils.showUninstallActivity(problem.packageName);
                }
            });
            ViewHolder.get(row, R.id.btn_ignore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ignore(problem);
                }
            });
            return row;
        }
    }
}
