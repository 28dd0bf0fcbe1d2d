/*
 * Walks the app locker from setting a code to covering a locked app. A four-digit code is typed
 * twice to set it up, and a guide opened as from the home card locks a second app that must stay
 * locked after logging in. The menu's lock type dialog then picks the pattern, and its result code
 * makes the locker ask for a new pattern. That pattern becomes the code, Mail is added from the
 * list, and bringing Mail to the front puts up a cover window where a wrong pattern shows briefly
 * before it clears.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import bark.cleaner.n2.R;
import bark.cleaner.n2.activity.ChildLockerActivity;
import bark.cleaner.n2.activity.ChildLockerMenuActivity;
import bark.cleaner.n2.model.dao.LockerAppDao;
import bark.cleaner.n2.service.LionWorkService;
import thirdparty.locker.view.PasswordView;
import thirdparty.locker.view.PatternView;

@RunWith(RobolectricTestRunner.class)
public class LockTypeTest {
    @Test
    public void theTypePickedInTheMenuIsTheOneTheLockPanelUses() throws Exception {
        // Usage access and a usage record let the foreground watch read which app is in front,
        // which at first is this app itself.
        Jobs.grantUsageAccess();
        Jobs.foreground(Jobs.app().getPackageName());
        // The service is only created, not started, so its onCreate is the part that runs.
        Robolectric.buildService(LionWorkService.class).create();
        Jobs.install("com.example.mail", "Mail");
        // The launcher entry and the package-added broadcast are what later let Mail appear in the
        // locker's list of other apps.
        Jobs.addToLauncher("com.example.mail");
        Jobs.idle();
        ChildLockerActivity locker = Robolectric.buildActivity(ChildLockerActivity.class).setup().get();
        PasswordView code = Jobs.find(locker.getWindow().getDecorView(), PasswordView.class);
        // The same code is typed twice, as an entry and its confirmation.
        for (String typed : new String[]{"1234", "1234"}) {
            for (char digit : typed.toCharArray()) {
                code.press(String.valueOf(digit));
            }
        }

        // from the home card, the guide locks its apps at once; logging in afterwards leaves them locked
        Jobs.install("com.example.bank", "Bank");
        // These extras open the locker as the home card does, with its guide dialog and Bank as
        // the app to import.
        Intent card = new Intent(Jobs.app(), ChildLockerActivity.class).putExtra("comeFromlockerCard", true)
                .putExtra("main_cardview_open_guide_dialog", true)
                .putStringArrayListExtra("showImportAppList", new ArrayList<String>(Collections.singletonList("com.example.bank")));
        ChildLockerActivity fromCard = Robolectric.buildActivity(ChildLockerActivity.class, card).setup().get();
        Jobs.idle();
        // Confirming the guide locks Bank off the main thread, so the DAO is polled until Bank is
        // in it.
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_locker_guide_confirm));
        Jobs.waitFor(() -> LockerAppDao.getLockerAppList().contains("com.example.bank"));
        Jobs.idle(); // the guide's half second
        PasswordView logIn = Jobs.find(fromCard.getWindow().getDecorView(), PasswordView.class);
        for (char digit : "1234".toCharArray()) {
            logIn.press(String.valueOf(digit));
        }
        // The keypad is gone once the right code has been typed.
        assertNull(Jobs.find(fromCard.getWindow().getDecorView(), PasswordView.class));
        // Half a second of real time lets any late work finish, and Bank must still be locked
        // afterwards.
        Thread.sleep(500);
        assertTrue(LockerAppDao.getLockerAppList().contains("com.example.bank"));

        // the gear opens the menu; its first row offers the lock types
        Jobs.tap(locker.findViewById(R.id.img_right_titile));
        Intent opened = Jobs.nextStarted(locker);
        assertEquals(ChildLockerMenuActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<ChildLockerMenuActivity> menu = Robolectric.buildActivity(ChildLockerMenuActivity.class, opened).setup();
        Jobs.tap(menu.get().findViewById(R.id.layout_change_password));
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_of_pwdtype);
        // Row 1 of the dialog is the pattern, which the menu reports through result code 1.
        Jobs.tapRow(types, 1); // the pattern
        assertEquals(1, shadowOf(menu.get()).getResultCode());

        // back in the locker, the change-code panel asks for a pattern
        shadowOf(locker).receiveResult(opened, shadowOf(menu.get()).getResultCode(), null);
        assertNotNull(Jobs.find(locker.getWindow().getDecorView(), PatternView.class));
        assertNull(Jobs.find(locker.getWindow().getDecorView(), PasswordView.class));

        // a pattern drawn twice becomes the code; a wrong one drawn on a locked app's cover stays on show a moment
        PatternView newPattern = Jobs.find(locker.getWindow().getDecorView(), PatternView.class);
        for (int round = 0; round < 2; round++) {
            // Cells 0, 1, 2 and 5 are drawn and finished twice, first as the new pattern and then
            // as its confirmation.
            for (int cell : new int[]{0, 1, 2, 5}) {
                newPattern.addCell(cell);
            }
            newPattern.finishPattern();
        }
        // Once the pattern is confirmed, the change-code panel and its PatternView are removed.
        assertNull(Jobs.find(locker.getWindow().getDecorView(), PatternView.class));
        ListView others = (ListView) locker.findViewById(R.id.otherappsList);
        Jobs.waitFor(() -> others.getAdapter().getCount() > 0);
        Jobs.layout(locker.getWindow().getDecorView());
        // Only rows that the layout has drawn exist as children, so Mail must be among them.
        for (int i = 0; i < others.getChildCount(); i++) {
            if ("Mail".equals(((TextView) others.getChildAt(i).findViewById(R.id.tv_processname)).getText().toString())) {
                Jobs.tap(others.getChildAt(i).findViewById(R.id.addBtn));
            }
        }
        Jobs.waitFor(() -> LockerAppDao.getLockerAppList().contains("com.example.mail"));
        // Waits 1.5 s of real time before Mail is reported as the app in front.
        Thread.sleep(1500);
        Jobs.foreground("com.example.mail");
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) Jobs.app().getSystemService(Context.WINDOW_SERVICE));
        final PatternView[] cover = new PatternView[1];
        Jobs.waitFor(() -> {
            for (View window : windows.getViews()) {
                // A window that holds the lock view is the cover, and its PatternView is kept;
                // windows without the lock view leave the last find unchanged.
                cover[0] = window.findViewById(R.id.lock_lionlockview) == null ? cover[0] : Jobs.find(window, PatternView.class);
            }
            return cover[0] != null;
        });
        for (int cell : new int[]{3, 4, 5}) {
            cover[0].addCell(cell);
        }
        cover[0].finishPattern();
        // The wrong pattern 3, 4, 5 is still on show right after it is finished.
        assertEquals("345", cover[0].getPatternString());
        Jobs.idle();
        Jobs.idle();
        // After two idle steps, one second on the looper clock, the pattern is cleared.
        assertEquals("", cover[0].getPatternString());
    }
}
