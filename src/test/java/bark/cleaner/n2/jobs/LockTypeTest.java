package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.ChildLockerActivity;
import bark.cleaner.n2.activity.ChildLockerMenuActivity;
import thirdparty.locker.view.PasswordView;
import thirdparty.locker.view.PatternView;

@RunWith(RobolectricTestRunner.class)
public class LockTypeTest {
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theTypePickedInTheMenuIsTheOneTheLockPanelUses() {
        AppOpsManager ops = (AppOpsManager) Jobs.app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Jobs.app().getApplicationInfo().uid,
                Jobs.app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        UsageStatsManager usage = (UsageStatsManager) Jobs.app().getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(Jobs.app().getPackageName()).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());

        ChildLockerMenuActivity menu = Robolectric.buildActivity(ChildLockerMenuActivity.class).setup().get();
        menu.findViewById(R.id.layout_change_password).performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_of_pwdtype);
        shadowOf(types).performItemClick(1); // the pattern

        ChildLockerActivity locker = Robolectric.buildActivity(ChildLockerActivity.class).setup().get();
        assertNotNull(find(locker.getWindow().getDecorView(), PatternView.class));
        assertNull(find(locker.getWindow().getDecorView(), PasswordView.class));
    }
}
