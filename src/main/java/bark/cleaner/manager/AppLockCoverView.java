/*
 * Shows a full-screen overlay window over a foreground app whose package is in the locked list,
 * and removes it once the stored number code or pattern is entered. The single instance registers
 * on the event bus in its constructor. Each top-app event builds the cover on first use, fills the
 * container with a number pad or a pattern grid according to the lock settings, lays it out for
 * landscape or portrait, and adds it to the window manager. The currentPackage field is empty
 * while no cover is attached, and hideCover clears it along with the failed-attempt count. From
 * the fourth wrong entry on, a countdown dialog appears. A recovery flow mails the code, or an
 * image of the pattern, to a stored address and reports the outcome in a progress dialog.
 */
package bark.cleaner.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bark.cleaner.n2.R;
import bark.cleaner.n2.ad.AdViewConfig;
import bark.cleaner.n2.ad.NativeAdController;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.model.dao.IllegalAccessDao;
import bark.cleaner.n2.model.dao.LockerAppDao;
import bark.cleaner.n2.model.event.ConnectionStatus;
import bark.cleaner.n2.model.event.TopAppChangedEvent;
import bark.cleaner.n2.model.event.LockSettingsChangedEvent;
import bark.cleaner.n2.model.event.LockerAppsChangedEvent;
import bark.cleaner.n2.model.event.ScreenOffEvent;
import bark.cleaner.n2.model.event.EmailSetEvent;
import bark.cleaner.n2.model.event.SendPasswordEvent;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.MemoryUtils;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.util.StringUtils;
import bark.cleaner.n2.view.ViewHolder;
import bark.cleaner.n2.view.dialog.CountdownDialog;
import bark.cleaner.n2.view.dialog.EmailSetDialog;
import bark.cleaner.n2.view.dialog.LockerProgressDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import thirdparty.locker.util.ImageUtils;
import thirdparty.locker.util.LockPreferences;
import thirdparty.locker.util.MailUtils;
import thirdparty.locker.util.PrefUtils;
import thirdparty.locker.view.PasswordDotText;
import thirdparty.locker.view.PasswordView;
import thirdparty.locker.view.PatternView;

/**
 * 应用加锁界面.
 */
public class AppLockCoverView implements View.OnKeyListener {

    /**
     * Created lazily by getInstance.
     */
    private static AppLockCoverView instance;

    /**
     * Wall-clock milliseconds of the most recent hideCover, written every time the cover is
     * removed.
     */
    public long lastLockTime;
    private LinearLayout rootLayout;
    private LinearLayout footerLayout;
    private LinearLayout appInfoLayout;
    /**
     * Replaced by the async lock-list handler while the main thread reads it, so every access goes
     * through the lock monitor.
     */
    private List<String> lockedPackages;
    private ApplicationEx app;
    private RelativeLayout coverView;
    private LockerProgressDialog emailDialog;
    private WindowManager windowManager;
    private WindowManager.LayoutParams coverLayoutParams;
    /**
     * The smaller and larger screen dimensions in pixels, measured once at construction. They keep
     * their meaning whichever way the device is rotated.
     */
    private int shortSide;
    private int longSide;
    /**
     * Holds either the number pad or the pattern grid; it is emptied and refilled each time a lock
     * type is shown.
     */
    private ViewGroup lionContainer;
    private PatternView patternView;
    private PasswordView passwordView;
    private PasswordDotText passwordDotText;
    private LockPreferences lockSettings;
    private PrefUtils prefs;
    private Object lock = new Object();
    /**
     * Package the cover is attached for; the empty string means no cover is in the window manager,
     * which the hasLocked and isOpening tests depend on.
     */
    private String currentPackage = "";
    private NativeAdController adHolder;
    /**
     * Wrong entries since the cover was last hidden; hideCover resets it to zero.
     */
    private int failedAttempts;
    private PasswordListener numberListener;


    /**
     * When true, top-app events are ignored entirely.
     */
    private boolean released = false;
    private boolean paused = false;

    /**
     * 监听打开指定应用的事件.
     *
     * @param event the {@link bark.cleaner.n2.model.event.TopAppChangedEvent} with the name of the foreground app.
     */
    public void onEventMainThread(TopAppChangedEvent event) {
        if (released) {
            return;
        }
        // The locked list is reloaded on every foreground change, so the membership test below
        // reads the current DAO contents.
        loadLockedApps();
        if (coverView == null) {
            // The cover is inflated and wired only on the first event and reused afterwards; any
            // exception raised while building it is swallowed.
            try {
                LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                coverView = (RelativeLayout) inflater.inflate(R.layout.layout_app_lock_cover_view, null);
                coverView.setFocusableInTouchMode(true);
                AdView mAdView =(AdView) coverView.findViewById(R.id.bannerAdView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

                String adSlotId = "ca-app-pub-0000000000000000/0000000000";
                LockAdView lockAdView = new LockAdView(coverView, "", adSlotId, 2, "", false);
                adHolder = new NativeAdController(lockAdView);
                // Native ad refresh interval: 1000 * 60 * 5 = 300000 ms, five minutes.
                adHolder.setRefreshInterval(1000 * 60 * 5);

                rootLayout = (LinearLayout) coverView.findViewById(R.id.layout_root);
                footerLayout = (LinearLayout) coverView.findViewById(R.id.lock_tv_footer_content1);
                appInfoLayout = (LinearLayout) coverView.findViewById(R.id.layout_app_info);
                // Tapping the "more" item reveals the password-retrieval panel.
                findCoverView(R.id.layout_app_lock_cover_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findCoverView(R.id.layout_retrieve).setVisibility(View.VISIBLE);
                    }
                });
                // Retrieval: without a stored recovery address, an email dialog opens as a system
                // alert window; with one, a SendPasswordEvent is posted so the code is mailed at
                // once.
                findCoverView(R.id.layout_retrieve).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findCoverView(R.id.layout_retrieve).setVisibility(View.GONE);
                        if (StringUtils.isEmpty(prefs.getString(R.string.pref_key_lock_emailaddr))) {
                            EmailSetDialog dialog = new EmailSetDialog(app);
                            dialog.setMode(EmailSetDialog.EmailSetMode.COVER_VIEW);
                            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            dialog.setCanceledOnTouchOutside(true);
                            // Clearing these two flags lets the dialog take focus and bring up the
                            // soft keyboard above the cover.
                            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            dialog.show();
                        } else {
                            EventBus.getDefault().post(new SendPasswordEvent(v));
                        }
                    }
                });
                // A tap on the cover background closes an open retrieval panel.
                findCoverView(R.id.layout_coverView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (findCoverView(R.id.layout_retrieve).getVisibility() == View.VISIBLE) {
                            findCoverView(R.id.layout_retrieve).setVisibility(View.GONE);
                        }
                    }
                });
                applyFonts();
            } catch (Exception ignored) {
            }
        }
        // lockType 1 selects the number pad and 2 the pattern grid; any other value leaves the
        // container as it was. This runs on every event, even for apps that are not locked.
        if (lockSettings.lockType == 1) {
            showNumberLock();
        } else if (lockSettings.lockType == 2) {
            showPatternLock();
        }
        // Built once: a full-screen, translucent TYPE_PHONE overlay, reused for every later
        // addView.
        if (coverLayoutParams == null) {
            coverLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        }
        // The membership test is made under the lock, because the list may be swapped
        // concurrently.
        boolean inLockList;
        synchronized (lock) {
            inLockList = lockedPackages.contains(event.packageName);
        }
        // hasLocked means the cover is already up for this very package, so a repeated event for
        // it adds nothing; isOpening means a cover is up for some package.
        boolean hasLocked = currentPackage.equals(event.packageName);
        boolean isOpening = !currentPackage.isEmpty();
        Log.d("locker", "inLockList = " + inLockList + ". event.packageName = " + event.packageName + ". hasLocked = " + hasLocked);
        // Example: with the cover shown for app A, locked app B comes to the front, so A's cover
        // is removed and the same view is re-added for B. An unlocked app removes any cover that
        // is up.
        if (inLockList) {
            if (!hasLocked) {
                if (isOpening) {
                    hideCover();
                }
                showAppInfo(event.packageName);
                // Landscape places the two halves side by side. On a 1920x1080 screen the footer
                // and container are 960 px wide, the container is 864 px tall, and the dot text is
                // 860 px wide.
                if (DisplayUtils.isScreenLandscap()) {
                    rootLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rootLayout.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) footerLayout.getLayoutParams();
                    para.width = longSide / 2;
                    footerLayout.setLayoutParams(para);
                    ViewGroup.LayoutParams layoutParams = lionContainer.getLayoutParams();
                    layoutParams.width = longSide / 2;
                    layoutParams.height = shortSide * 4 / 5;
                    lionContainer.setLayoutParams(layoutParams);
                    if (passwordDotText != null) {
                        passwordDotText.setWidth(para.width - 100);
                    }
                } else {
                    // Portrait stacks the parts at full width, with a 272 dp pad area and 200 dp
                    // of dot text; layout exceptions are swallowed.
                    try {
                        rootLayout.setOrientation(LinearLayout.VERTICAL);
                        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) footerLayout.getLayoutParams();
                        para.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        para.topMargin = 0;
                        footerLayout.setLayoutParams(para);
                        ViewGroup.LayoutParams layoutParams = lionContainer.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = DisplayUtils.dp2Px(272);
                        lionContainer.setLayoutParams(layoutParams);
                        if (passwordDotText != null) {
                            passwordDotText.setWidth(DisplayUtils.dp2Px(200));
                        }
                    } catch (Exception ignored) {
                    }
                }
                TextView tvFogotPassword = (TextView) findCoverView(R.id.tv_menu_findPassWord);
                tvFogotPassword.setText(ResourceUtils.getString(R.string.retrieve_password));
                // The view must be added before currentPackage is set, since a non-empty
                // currentPackage is what marks the cover as attached for hideCover.
                windowManager.addView(coverView, coverLayoutParams);
                currentPackage = event.packageName;
            }
        } else {
            if (isOpening) {
                hideCover();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregisters from the event bus before the object is finalized.
        EventBus.getDefault().unregister(this);
        super.finalize();
    }

    private AppLockCoverView() {
        // Registration happens first, so events can reach the instance from construction onward;
        // the screen size and lock settings are read only here.
        EventBus.getDefault().register(this);
        app = ApplicationEx.getInstance();
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        lockSettings = new LockPreferences(app);
        prefs = new PrefUtils(ApplicationEx.getInstance());
    }

    /**
     * Accessing the singleton of this class.
     *
     * @return the singleton for this class.
     */
    public static AppLockCoverView getInstance() {
        // The second null check inside the class lock keeps two racing threads from both
        // constructing an instance.
        if (instance == null) {
            synchronized (AppLockCoverView.class) {
                if (instance == null) {
                    instance = new AppLockCoverView();
                }
            }
        }
        return instance;
    }

    private void loadLockedApps() {
        synchronized (lock) {
            lockedPackages = LockerAppDao.getLockerAppList();
        }
    }

    /**
     * Delivered on a background thread; the lock in loadLockedApps keeps this write apart from the
     * main-thread read.
     */
    public void onEventAsync(LockerAppsChangedEvent event) {
        loadLockedApps();
    }

    /**
     * Reloads the lock settings.
     */
    public void onEventMainThread(LockSettingsChangedEvent event) {
        // Fresh settings take effect the next time a lock pad is built, since showNumberLock and
        // showPatternLock read them at that point.
        lockSettings = new LockPreferences(app);
    }

    public void onEventMainThread(ScreenOffEvent event) {
    }

    /**
     * Fills the top and bottom icon and name views. If the icon is missing or the name is empty,
     * this app's launcher icon and app name are shown instead.
     */
    private void showAppInfo(String packageName) {
        Drawable icon = PackageUtils.getPackageIcon(packageName);
        String name = PackageUtils.getNameByPackage(packageName);
        if (icon != null && !StringUtils.isEmpty(name)) {
            ((ImageView) ViewHolder.get(coverView, R.id.iv_app_icon)).setImageDrawable(icon);
            ((ImageView) ViewHolder.get(coverView, R.id.iv_app_icon_bottom)).setImageDrawable(icon);
            ((TextView) ViewHolder.get(coverView, R.id.tv_app_name)).setText(name);
            ((TextView) ViewHolder.get(coverView, R.id.tv_app_name_bottom)).setText(name);
        } else {
            ((ImageView) ViewHolder.get(coverView, R.id.iv_app_icon)).setImageResource(R.drawable.ic_launcher);
            ((ImageView) ViewHolder.get(coverView, R.id.iv_app_icon_bottom)).setImageResource(R.drawable.ic_launcher);
            ((TextView) ViewHolder.get(coverView, R.id.tv_app_name)).setText(R.string.app_name);
            ((TextView) ViewHolder.get(coverView, R.id.tv_app_name_bottom)).setText(R.string.app_name);
        }
    }

    /**
     * Hides only when a cover is attached; a second call finds currentPackage empty and does
     * nothing.
     */
    private void hideIfLocked() {
        boolean isOpening = !currentPackage.isEmpty();
        if (isOpening) {
            hideCover();
        }
    }

    private void hideCover() {
        // The cover must be attached here, because WindowManager throws when asked to remove a
        // view it does not hold; callers guard this with currentPackage.
        windowManager.removeViewImmediate(coverView);
        if (failedAttempts > 3) {
        }
        // Resets the per-cover state so the next cover starts with an empty pad and a zero failure
        // count.
        lastLockTime = System.currentTimeMillis();
        if (passwordView != null) {
            passwordView.clearPassword();
        }
        currentPackage = "";
        failedAttempts = 0;
    }

    private View findCoverView(int resId) {
        // Needs coverView to have been inflated by the first top-app event.
        return coverView.findViewById(resId);
    }

    /**
     * show pattern.
     */
    private void showPatternLock() {
        // Hides the number-pad widgets and swaps in a fresh pattern grid with a new listener. It
        // also installs this object as key listener, so Back is routed to onKey.
        lionContainer = (ViewGroup) findCoverView(R.id.lock_lionlockview);
        if (lionContainer == null) {
        }
        if (passwordDotText != null) {
            passwordDotText.setText("");
            passwordDotText.clearAnimation();
            passwordDotText.setVisibility(View.GONE);
        }
        if (passwordView != null) {
            passwordView.setVisibility(View.GONE);
        }
        // one pad at a time: the one shown is the one that listens
        lionContainer.removeAllViews();
        LayoutInflater.from(app).inflate(R.layout.view_lock_pattern_applock, lionContainer, true);
        patternView = (PatternView) lionContainer.findViewById(R.id.passwordPatternView);
        // The stored pattern string is compared against getPatternString of this grid of size 3.
        patternView.setSize(3);
        patternView.setVisibility(View.VISIBLE);
        patternView.setOnPatternListener(new PatternListener());
        patternView.clearPattern();
        coverView.setOnKeyListener(this);
    }

    /**
     * show password.
     */
    private void showNumberLock() {
        if (patternView != null) {
            patternView.setVisibility(View.GONE);
        }
        // The dot text lives in the cover outside the container, so removeAllViews leaves it in
        // place.
        lionContainer = (ViewGroup) findCoverView(R.id.lock_lionlockview);
        lionContainer.removeAllViews();
        LayoutInflater.from(app).inflate(R.layout.view_lock_number, lionContainer, true);
        passwordView = (PasswordView) lionContainer.findViewById(R.id.passwordView);
        passwordView.setButtonTextColors(R.color.color_E0FFFFFF);
        passwordView.setButtonBackgrounds(R.color.color_transparent);
        passwordDotText = (PasswordDotText) findCoverView(R.id.tv_password);
        passwordDotText.setTextColor(app.getResources().getColor(R.color.white));
        // Tactile feedback and button switching come from the settings object current at build
        // time.
        passwordView.setTactileFeedbackEnabled(lockSettings.tactileFeedback);
        passwordView.setSwitchButtons(lockSettings.switchButtons);
        passwordView.setBackSpaceButtonBackground(R.drawable.ic_arrow_back);
        passwordView.setVisibility(View.VISIBLE);
        numberListener = new PasswordListener();
        passwordView.setListener(numberListener);
        // The pad and the dots are both emptied, so a newly shown cover starts blank.
        passwordView.setPassword("");
        passwordDotText.setText("");
        passwordDotText.setVisibility(View.VISIBLE);
        passwordView.clearPassword();
        coverView.setOnKeyListener(this);
    }

    private void recordIllegalAccess() {
        // Counts the failure. From the fourth one on, it shows a countdown dialog whose message
        // carries the failure count and waitSeconds.
        failedAttempts++;
        if (failedAttempts > 3) {
            final int seconds = waitSeconds();

            CountdownDialog cd = new CountdownDialog(app);
            cd.setTitle(app.getResources().getString(R.string.illegal_access_warning));
            cd.setContent(String.format(app.getResources().getString(R.string.illegal_access_countdown_message), failedAttempts, seconds));
            cd.setCountdownTime(seconds);
            cd.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            cd.show();

            if (passwordView != null) {
                passwordView.setPassword("");
            }
        }
    }

    /**
     * 输错密码3次后,每多错一次需要等待多久时间
     */
    private int waitSeconds() {
        // (failedAttempts - 3) * 2 + 3, capped at 15: 4 gives 5 s, 5 gives 7 s, 6 gives 9 s, and 9
        // or more give 15 s.
        return Math.min(15, (failedAttempts - 3) * 2 + 3);
    }

    private void goHome() {
        // Sends the user to the launcher, leaving the cover attached.
        MemoryUtils.goHomeLauncher();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Every key is consumed by default. On Back release, an open retrieval panel is only
        // closed, with false returned; otherwise the user is sent home. Back presses and other
        // keys are consumed with no action.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (findCoverView(R.id.layout_retrieve).getVisibility() == View.VISIBLE) {
                        findCoverView(R.id.layout_retrieve).setVisibility(View.GONE);
                        handled = false;
                        break;
                    }
                    goHome();
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private void applyFonts() {
        // Applies the custom font to the ad title, the ad call-to-action, and both app-name
        // labels.
        FontHelper.setFontTypeTransation(coverView,
                new int[]{R.id.nativeAdTitle, R.id.nativeAdCallToAction, R.id.tv_app_name_bottom, R.id.tv_app_name});
    }

    private void showPasswordDots(String password) {
        // At most four characters are displayed, so "12345" shows as "1234".
        if (password.length() > 4) {
            password = password.substring(0, 4);
        }
        passwordDotText.setText(password);
    }

    private void checkNumberPassword() {
        // On a match, the unlock time is stored under the power-clean key and the cover is hidden.
        // On a miss, the dots turn the error colour, the pad clears, and the package is logged
        // before being counted.
        if (passwordView.getPassword().equals(lockSettings.password)) {
            long currentTimeMillis = System.currentTimeMillis();
            PrefUtils pref = new PrefUtils(app);
            pref.put(R.string.pref_key_powerclean_unlocktime, currentTimeMillis);
            pref.apply();
            passwordView.clearPassword();
            hideIfLocked();
        } else {
            passwordDotText.setTextColor(app.getResources().getColor(R.color.patch_err));
            Toast.makeText(app, R.string.locker_invalid_password, Toast.LENGTH_SHORT).show();
            passwordView.clearPassword();
            // Logged while currentPackage still names the covered app; a miss never hides the
            // cover.
            IllegalAccessDao.addIllegalAccessInfo(currentPackage);
            recordIllegalAccess();
        }
    }

    private void checkPattern() {
        // On a miss, the grid shows the wrong-mode drawing and ignores input for 1000 ms, then is
        // re-enabled and cleared.
        if (patternView.getPatternString().equals(lockSettings.pattern)) {
            long currentTimeMillis = System.currentTimeMillis();
            PrefUtils pref = new PrefUtils(app);
            pref.put(R.string.pref_key_powerclean_unlocktime, currentTimeMillis);
            pref.apply();
            patternView.clearPattern();
            hideIfLocked();
        } else {
            patternView.disableInput();
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            patternView.invalidate();
            patternView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    patternView.enableInput();
                    patternView.clearPattern();
                }
            }, 1000);
            Toast.makeText(app, R.string.locker_invalid_password, Toast.LENGTH_SHORT).show();
            IllegalAccessDao.addIllegalAccessInfo(currentPackage);
            recordIllegalAccess();
        }
    }

    public void onEventMainThread(ConnectionStatus connectionStatus) {
        // Acts only once a progress dialog has been created by a send. The stored address must
        // contain '@', because the domain is read from index 1.
        if (emailDialog != null) {
            String[] emailaddr = prefs.getString(R.string.pref_key_lock_emailaddr).split("@");
            String new_email = null;
            // A local part longer than three characters keeps all but its last two and gains
            // "***", so "abcdef@host" becomes "abcd***@host"; a shorter one is fully starred, so
            // "abc" becomes "***@host".
            if (emailaddr[0].length() > 3) {
                StringBuilder emailUsername = new StringBuilder(emailaddr[0]);
                new_email = emailUsername.substring(0, emailUsername.length() - 2) + "***" + "@" + emailaddr[1];
            } else {
                char[] stars = new char[emailaddr[0].length()];
                Arrays.fill(stars, '*');
                new_email = new String(stars) + "@" + emailaddr[1];
            }
            emailDialog.setDialogEmail(String.format(ResourceUtils.getString(R.string.send_password_suc_tips), new_email));
            // Only SUCCCESS shows success; every other status shows failure.
            if (ConnectionStatus.ConnectResult.SUCCCESS == connectionStatus.status) {
                emailDialog.showStatus(LockerProgressDialog.STATE_SUCCESS);
            } else if (ConnectionStatus.ConnectResult.HANGON == connectionStatus.status) {
                emailDialog.showStatus(LockerProgressDialog.STATE_FAIL);
            } else if (ConnectionStatus.ConnectResult.UNCONNECTED == connectionStatus.status) {
                emailDialog.showStatus(LockerProgressDialog.STATE_FAIL);
            } else {
                emailDialog.showStatus(LockerProgressDialog.STATE_FAIL);
            }
            // The dialog is closed 3 * 1000 = 3000 ms after the result is shown.
            TaskScheduler.scheduleTaskOnUiThread(3 * DateUtils.SECOND_IN_MILLIS, new Runnable() {
                @Override
                public void run() {
                    if (emailDialog != null) {
                        emailDialog.dismiss();
                    }
                }
            });
        }
    }

    /** The recovery address was just set from the cover: the forgotten code goes to it now. */
    public void onEventMainThread(EmailSetEvent event) {
        // A null view is fine here, since SendPasswordListener.onClick never reads its argument.
        onEventMainThread(new SendPasswordEvent(null));
    }

    public void onEventMainThread(SendPasswordEvent event) {
        // Starts the mail send, then opens a new progress dialog that a later ConnectionStatus
        // event updates; any earlier dialog reference is replaced.
        new SendPasswordListener().onClick(event.view);
        emailDialog = new LockerProgressDialog(app);
        emailDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        emailDialog.setCanceledOnTouchOutside(true);
        emailDialog.show();
    }

    /**
     * Zero paddings and margins on every side make the ad fill the cover width.
     */
    private class LockAdView extends AdViewConfig {

        public LockAdView(View containerView, String fbKey, String admobKey, int admobType, String adTag, boolean banner) {
            super(containerView, fbKey, admobKey, admobType, adTag, banner);
        }

        @Override
        public int getAdViewPaddingLeft() {
            return 0;
        }

        @Override
        public int getAdViewPaddingRight() {
            return 0;
        }

        @Override
        public int getMediaViewPaddingLeft() {
            return 0;
        }

        @Override
        public int getMediaViewPaddingRight() {
            return 0;
        }

        @Override
        public int getAdViewMarginRight() {
            return 0;
        }

        @Override
        public int getAdViewMarginLeft() {
            return 0;
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            // While an ad is visible, the app info moves from the top block to the bottom one.
            findCoverView(R.id.layout_app_info).setVisibility(View.GONE);
            findCoverView(R.id.layout_app_info_bottom).setVisibility(View.VISIBLE);
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_locker;
        }

        @Override
        public void onRefreshClicked() {
            // adHolder is assigned right after this config is created in the top-app handler.
            adHolder.forceRefreshAD(true);
        }
    }

    private class SendPasswordListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A pattern lock is rendered from its characters into an image file, which is mailed
            // only if that file exists; any other lock type mails the numeric code as text.
            String email = prefs.getString(R.string.pref_key_lock_emailaddr);
            if (lockSettings.lockType == 2) {
                String pattern = lockSettings.pattern;
                String path = ImageUtils.createImageForEmail(ApplicationEx.getInstance(), pattern.toCharArray(), 360);
                File attachment = new File(path);
                if (attachment.exists() && attachment.isFile()) {
                    MailUtils.sendEmail(email, attachment);
                }
            } else {
                String password = lockSettings.password;
                MailUtils.sendEmail(email, password);
            }
        }
    }

    /**
     * Only a completed pattern triggers a check; the other callbacks do nothing.
     */
    private class PatternListener implements PatternView.OnPatternListener {
        @Override
        public void onPatternStart() {

        }

        @Override
        public void onPatternCleared() {

        }

        @Override
        public void onPatternCellAdded() {

        }

        @Override
        public void onPatternDetected() {
            checkPattern();
        }
    }

    private class PasswordListener implements PasswordView.Listener {
        @Override
        public void onStart() {
        }

        @Override
        public void onNumberButton(final String password) {
            // Any non-empty entry resets the dots from the error colour set on a miss. Exactly
            // four digits trigger the check.
            if (password.length() > 0) {
                showPasswordDots(password);
                passwordDotText.setTextColor(app.getResources().getColor(R.color.text_first_level_color));
            }

            if (password.length() == 4) {
                checkNumberPassword();
            }

            // Re-reads the pad afterwards, so the dots reflect any clearing done by the check, for
            // example an empty pad after a fourth digit.
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPasswordDots(passwordView.getPassword());
                }
            });
        }

        @Override
        public void onOkButton() {
        }

        @Override
        public void onOkButtonLong() {
        }

        @Override
        public void onBackButton() {
            // Backspace shortens the pad value, and the dots follow it.
            showPasswordDots(passwordView.getPassword());
        }

        @Override
        public void onBackButtonLong() {
            showPasswordDots(passwordView.getPassword());
        }

    }
}
