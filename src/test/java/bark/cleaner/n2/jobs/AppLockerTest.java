/*
 * Walks the app locker from setup to lockout under Robolectric: setting a code in
 * ChildLockerActivity, locking an installed app from its list, and seeing a cover window added
 * through the window manager when that app is in front. It then checks that a wrong code is saved
 * and listed by IllegalAccessActivity, that password recovery writes the code into MailUtils'
 * outbox directory, and that repeated wrong codes bring up CountdownDialog. The steps must run in
 * this order, since the stored code, the locked list and the cover view carry from each step to
 * the next; background work is awaited with Jobs.waitFor.
 */
package bark.cleaner.n2.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;


import bark.cleaner.n2.R;
import bark.cleaner.manager.AppLockerManager;
import bark.cleaner.n2.activity.ChildLockerActivity;
import bark.cleaner.n2.activity.IllegalAccessActivity;
import bark.cleaner.n2.lock.LockConfig;
import bark.cleaner.n2.model.dao.IllegalAccessDao;
import bark.cleaner.n2.model.dao.LockerAppDao;
import bark.cleaner.n2.service.LionWorkService;
import bark.cleaner.n2.view.dialog.CountdownDialog;
import bark.cleaner.n2.view.dialog.EmailSetDialog;
import thirdparty.locker.util.MailUtils;
import thirdparty.locker.view.PasswordView;

@RunWith(RobolectricTestRunner.class)
public class AppLockerTest {
    /**
     * Presses the keypad one digit at a time, as taps would.
     */
    private static void type(PasswordView pad, String code) {
        for (char digit : code.toCharArray()) {
            pad.press(String.valueOf(digit));
        }
    }

    /**
     * Counts views of the given type in the whole tree, root included; used to catch a cover that
     * gains another keypad each time it is shown again.
     */
    private static int count(View root, Class<?> type) {
        int found = type.isInstance(root) ? 1 : 0;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found += count(((ViewGroup) root).getChildAt(i), type);
        }
        return found;
    }

    @Test
    public void aLockedAppInFrontGetsTheCoverAndAWrongCodeIsLogged() throws Exception {
        // asked before any scan, the manager answers with an empty list
        final Object[] suggested = new Object[1];
        // The result is read right after the call, so the callback is expected to run before
        // getShouldAppLockerList returns.
        AppLockerManager.getInstance().getShouldAppLockerList(false, result -> suggested[0] = result);
        assertEquals(0, ((List<?>) suggested[0]).size());

        Jobs.grantUsageAccess();
        Jobs.foreground(Jobs.app().getPackageName());
        Robolectric.buildService(LionWorkService.class).create();
        Jobs.install("com.example.bank", "Bank");
        // Installed with FLAG_SYSTEM so the test can expect it as the single row of the system
        // list further down.
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        settings.applicationInfo = new ApplicationInfo();
        settings.applicationInfo.packageName = "com.android.settings";
        settings.applicationInfo.nonLocalizedLabel = "Settings";
        settings.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(Jobs.app().getPackageManager()).installPackage(settings);
        // the locker lists the apps that the launcher shows
        Jobs.addToLauncher("com.example.bank");
        Jobs.addToLauncher("com.android.settings");
        Jobs.idle();

        // the locker asks for a new code, typed twice
        ChildLockerActivity locker = Robolectric.buildActivity(ChildLockerActivity.class).setup().get();
        PasswordView pad = Jobs.find(locker.getWindow().getDecorView(), PasswordView.class);
        type(pad, "1234");
        type(pad, "1234");
        assertTrue(LockConfig.isPasswordStored(Jobs.app()));

        // the user finds the app by search, in any case, and locks it from its row; the first lock starts the foreground watch
        ListView others = (ListView) locker.findViewById(R.id.otherappsList);
        // Rows are filled off the main thread, so the test waits for them before filtering.
        Jobs.waitFor(() -> others.getAdapter().getCount() > 0);

        // a system app asks for a recovery address before it is locked
        ListView system = (ListView) locker.findViewById(R.id.system_app_list);
        Jobs.waitFor(() -> system.getAdapter().getCount() == 1);
        // ListView builds child rows only during layout, so getChildAt would return null without
        // it.
        Jobs.layout(locker.getWindow().getDecorView());
        Jobs.tap(system.getChildAt(0).findViewById(R.id.addBtn));
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof EmailSetDialog && asked.isShowing());
        // Dismissed without an address, so the system app stays unlocked.
        asked.dismiss();
        ((EditText) locker.findViewById(R.id.et_app_filter)).setText("ba");
        // The filter takes effect at once: the count is one right after setText.
        assertEquals(1, others.getAdapter().getCount());
        // Lays out again so the visible children match the filtered adapter.
        Jobs.layout(locker.getWindow().getDecorView());
        View lock = null;
        // Picks the row by its shown label; if no row shows Bank, lock stays null.
        for (int i = 0; i < others.getChildCount(); i++) {
            if ("Bank".equals(((TextView) others.getChildAt(i).findViewById(R.id.tv_processname)).getText().toString())) {
                lock = others.getChildAt(i).findViewById(R.id.addBtn);
            }
        }
        Jobs.tap(lock);
        Jobs.waitFor(() -> LockerAppDao.getLockerAppList().contains("com.example.bank"));
        // Gives the foreground watch, started by this first lock, time to run before the bank app
        // comes to the front.
        Thread.sleep(1500);
        Jobs.foreground("com.example.bank");
        WindowManager windows = (WindowManager) Jobs.app().getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWindows = (ShadowWindowManagerImpl) shadowOf(windows);
        final View[] cover = new View[1];
        // Searches every window the shadow window manager holds for one containing the lock view,
        // since the cover is added as a window, not as an activity.
        Jobs.waitFor(() -> {
            for (View window : shadowWindows.getViews()) {
                if (window.findViewById(R.id.lock_lionlockview) != null) {
                    cover[0] = window;
                }
            }
            return cover[0] != null;
        });
        assertEquals(View.VISIBLE, cover[0].findViewById(R.id.layout_root).getVisibility());

        // leaving the app and coming back shows the cover with one keypad, not one more each time
        Thread.sleep(10);
        Jobs.foreground(Jobs.app().getPackageName());
        // The same cover view object is expected to leave the window list and then come back, not
        // be replaced by a new one.
        Jobs.waitFor(() -> !shadowWindows.getViews().contains(cover[0]));
        Thread.sleep(10);
        Jobs.foreground("com.example.bank");
        Jobs.waitFor(() -> shadowWindows.getViews().contains(cover[0]));
        assertEquals(1, count(cover[0], PasswordView.class));

        // a wrong code is logged, and the log lists it
        type(Jobs.find(cover[0], PasswordView.class), "9999");
        Jobs.waitFor(() -> IllegalAccessDao.getIllegalAccessInfoList().size() == 1);
        assertEquals("com.example.bank", IllegalAccessDao.getIllegalAccessInfoList().get(0).packageName);
        IllegalAccessActivity log = Robolectric.buildActivity(IllegalAccessActivity.class).setup().get();
        ListView rows = (ListView) log.findViewById(R.id.lv_illegal_access);
        assertEquals(1, rows.getAdapter().getCount());
        // Each log row's text begins with the locked app's label, not its package name.
        assertTrue(rows.getAdapter().getItem(0).toString().startsWith("Bank"));

        // "forgot password" with no recovery address asks for one; once set, the code is mailed to it (the local outbox)
        Jobs.tap(cover[0].findViewById(R.id.layout_app_lock_cover_more));
        Jobs.tap(cover[0].findViewById(R.id.layout_retrieve));
        Dialog email = ShadowDialog.getLatestDialog();
        Jobs.assertOnScreen(email.findViewById(R.id.email_set_2nd));
        ((EditText) email.findViewById(R.id.email_set_1st)).setText("owner@example.com");
        ((EditText) email.findViewById(R.id.email_set_2nd)).setText("owner@example.com");
        // Both fields hold the same address, so confirming saves it and sends the code.
        email.findViewById(R.id.set_security_email_Confirm).performClick();
        Jobs.idle();
        // Exactly one file is expected in the outbox: its name carries the address and its body is
        // the stored code as UTF-8 text.
        File[] mails = MailUtils.outbox().listFiles();
        assertEquals(1, mails.length);
        assertTrue(mails[0].getName().contains("owner@example.com"));
        assertEquals("1234", new String(Files.readAllBytes(mails[0].toPath()), "UTF-8"));
        Dialog sent = ShadowDialog.getLatestDialog();
        // The dialog switches to its success layout once sending finishes, and shows the address
        // masked, not in full.
        Jobs.waitFor(() -> sent.findViewById(R.id.layout_locker_email_send_success).getVisibility() == View.VISIBLE);
        assertEquals("Sent to own***@example.com", ((TextView) sent.findViewById(R.id.tv_locker_dialog_email)).getText().toString());
        Jobs.tap(sent.findViewById(R.id.set_security_email_Confirm));
        assertFalse(sent.isShowing());

        // the fourth wrong code in a row makes the user wait
        for (int i = 0; i < 3; i++) {
            type(Jobs.find(cover[0], PasswordView.class), "9999");
        }
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CountdownDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
