package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.ChildLockerActivity;
import bark.cleaner.n2.activity.ChildLockerMenuActivity;
import thirdparty.locker.view.PasswordView;
import thirdparty.locker.view.PatternView;

@RunWith(RobolectricTestRunner.class)
public class LockTypeTest {
    @Test
    public void theTypePickedInTheMenuIsTheOneTheLockPanelUses() {
        Jobs.grantUsageAccess();
        Jobs.foreground(Jobs.app().getPackageName());

        ChildLockerMenuActivity menu = Robolectric.buildActivity(ChildLockerMenuActivity.class).setup().get();
        menu.findViewById(R.id.layout_change_password).performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_of_pwdtype);
        shadowOf(types).performItemClick(1); // the pattern

        ChildLockerActivity locker = Robolectric.buildActivity(ChildLockerActivity.class).setup().get();
        assertNotNull(Jobs.find(locker.getWindow().getDecorView(), PatternView.class));
        assertNull(Jobs.find(locker.getWindow().getDecorView(), PasswordView.class));
    }
}
