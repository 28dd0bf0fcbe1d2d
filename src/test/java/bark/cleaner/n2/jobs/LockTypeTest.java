package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.ChildLockerActivity;
import bark.cleaner.n2.activity.ChildLockerMenuActivity;
import bark.cleaner.n2.model.dao.LockerAppDao;
import thirdparty.locker.view.PasswordView;
import thirdparty.locker.view.PatternView;

@RunWith(RobolectricTestRunner.class)
public class LockTypeTest {
    @Test
    public void theTypePickedInTheMenuIsTheOneTheLockPanelUses() throws Exception {
        Jobs.grantUsageAccess();
        Jobs.foreground(Jobs.app().getPackageName());
        ChildLockerActivity locker = Robolectric.buildActivity(ChildLockerActivity.class).setup().get();
        PasswordView code = Jobs.find(locker.getWindow().getDecorView(), PasswordView.class);
        for (String typed : new String[]{"1234", "1234"}) {
            for (char digit : typed.toCharArray()) {
                code.press(String.valueOf(digit));
            }
        }

        // from the home card, the guide locks its apps at once; logging in afterwards leaves them locked
        Jobs.install("com.example.bank", "Bank");
        Intent card = new Intent(Jobs.app(), ChildLockerActivity.class).putExtra("comeFromlockerCard", true)
                .putExtra("main_cardview_open_guide_dialog", true)
                .putStringArrayListExtra("showImportAppList", new ArrayList<String>(Collections.singletonList("com.example.bank")));
        ChildLockerActivity fromCard = Robolectric.buildActivity(ChildLockerActivity.class, card).setup().get();
        Jobs.idle();
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_locker_guide_confirm));
        Jobs.waitFor(() -> LockerAppDao.getLockerAppList().contains("com.example.bank"));
        Jobs.idle(); // the guide's half second
        PasswordView logIn = Jobs.find(fromCard.getWindow().getDecorView(), PasswordView.class);
        for (char digit : "1234".toCharArray()) {
            logIn.press(String.valueOf(digit));
        }
        assertNull(Jobs.find(fromCard.getWindow().getDecorView(), PasswordView.class));
        Thread.sleep(500);
        assertTrue(LockerAppDao.getLockerAppList().contains("com.example.bank"));

        // the gear opens the menu; its first row offers the lock types
        Jobs.tap(locker.findViewById(R.id.img_right_titile));
        Intent opened = Jobs.nextStarted(locker);
        assertEquals(ChildLockerMenuActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<ChildLockerMenuActivity> menu = Robolectric.buildActivity(ChildLockerMenuActivity.class, opened).setup();
        Jobs.tap(menu.get().findViewById(R.id.layout_change_password));
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_of_pwdtype);
        Jobs.tapRow(types, 1); // the pattern
        assertEquals(1, shadowOf(menu.get()).getResultCode());

        // back in the locker, the change-code panel asks for a pattern
        shadowOf(locker).receiveResult(opened, shadowOf(menu.get()).getResultCode(), null);
        assertNotNull(Jobs.find(locker.getWindow().getDecorView(), PatternView.class));
        assertNull(Jobs.find(locker.getWindow().getDecorView(), PasswordView.class));
    }
}
