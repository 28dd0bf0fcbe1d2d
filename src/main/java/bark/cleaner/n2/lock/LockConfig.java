/*
 * Builds a lock-code panel over an activity's content view and handles each finished entry.
 * showPasswordView picks a pattern grid or a digit pad from the static currentLockType and sends
 * each full code to onCode. In LOG_IN mode onCode compares the code with the stored one; the set
 * and change modes need a second matching entry before LockPreferences.save and a
 * LockSettingsChangedEvent. hidePasswordView detaches the panel and tells the listener, and the
 * static passwordInputVisible is shared by every instance.
 */
package bark.cleaner.n2.lock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.model.event.LockSettingsChangedEvent;
import de.greenrobot.event.EventBus;
import thirdparty.locker.util.LockPreferences;
import thirdparty.locker.util.PrefUtils;
import thirdparty.locker.view.PasswordDotText;
import thirdparty.locker.view.PasswordView;
import thirdparty.locker.view.PatternView;

/**
 * The lock type (four digits or a pattern) and the panel over the locker screen that sets,
 * changes or asks for the lock code. A new code is typed twice; it is then stored in the lock
 * library's preferences, where the cover view checks it.
 */
public class LockConfig {
    public enum LockType {
        DIGITS4, PATTERN
    }

    public enum PasswordMode {
        SET_PASSWORD, CHANGE_PASSWORD, LOG_IN
    }

    public interface PasswordViewListener {
        void onPasswordViewHide();
    }

    /** The type picked in the menu or on the panel; the stored type until then. */
    public static LockType currentLockType = storedType();
    /** Whether the panel is up. */
    public static boolean passwordInputVisible;

    private final Activity activity;
    private final PasswordViewListener listener;
    private FrameLayout panel;
    private TextView prompt;
    private PasswordMode mode;
    private String firstEntry;

    public LockConfig(Activity activity, PasswordViewListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private static LockType storedType() {
        Context context = ApplicationEx.getInstance();
        // Stored type 2 means pattern. Any other value, or no application instance yet, falls back
        // to four digits; this runs once, when the class is first loaded.
        return context != null && new LockPreferences(context).lockType == 2 ? LockType.PATTERN : LockType.DIGITS4;
    }

    public static boolean isPasswordStored(Context context) {
        LockPreferences lock = new LockPreferences(context);
        // Type 1 keeps a digit password and type 2 a pattern, so a stored type whose own code is
        // empty counts as no password.
        return (lock.lockType == 1 && !lock.password.isEmpty()) || (lock.lockType == 2 && !lock.pattern.isEmpty());
    }

    /** Starts the unlock grace period again, so the next locked app asks for the code. */
    public static void resetUnLockTime() {
        PrefUtils prefs = new PrefUtils(ApplicationEx.getInstance());
        prefs.put(R.string.pref_key_powerclean_unlocktime, 0L);
        prefs.apply();
    }

    public PasswordMode currentMode() {
        // passwordInputVisible is static, so this follows whichever instance last showed or hid a
        // panel, while mode is this instance's own.
        return passwordInputVisible ? mode : null;
    }

    /** Shows the panel in the mode; false when the activity has no window to show it in. */
    public boolean showPasswordView(PasswordMode mode) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null || activity.isFinishing()) {
            return false;
        }
        // Drops a panel left from an earlier call so two never stack, and clears firstEntry so a
        // half-finished confirmation does not carry into the new mode.
        removePanel();
        this.mode = mode;
        firstEntry = null;
        panel = new FrameLayout(activity);
        panel.setBackgroundColor(Color.WHITE);
        // Being clickable, the panel takes the touches that land on it instead of the views
        // beneath it.
        panel.setClickable(true);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        prompt = new TextView(activity);
        prompt.setGravity(Gravity.CENTER);
        column.addView(prompt);
        // The type is read only while the panel is built, so changing currentLockType later does
        // not alter a panel already on screen.
        if (currentLockType == LockType.PATTERN) {
            final PatternView pattern = new PatternView(activity, null);
            pattern.setOnPatternListener(new PatternView.OnPatternListener() {
                public void onPatternStart() {
                }

                public void onPatternCleared() {
                }

                public void onPatternCellAdded() {
                }

                public void onPatternDetected() {
                    String code = pattern.getPatternString();
                    // Cleared before onCode, so the grid is empty for the confirming entry or a
                    // retry.
                    pattern.clearPattern();
                    onCode(code);
                }
            });
            column.addView(pattern, new LinearLayout.LayoutParams(dp(240), dp(240)));
        } else {
            final PasswordView pad = new PasswordView(activity, null);
            // the digits typed so far, as dots
            final PasswordDotText dots = new PasswordDotText(activity, null);
            dots.setGravity(Gravity.CENTER);
            dots.setTextSize(24);
            column.addView(dots);
            pad.setListener(new PasswordView.Listener() {
                public void onStart() {
                }

                public void onNumberButton(String password) {
                    dots.setText(password);
                    // Four digits make a full code. The pad and dots are emptied before onCode, so
                    // the next entry starts blank.
                    if (password.length() == 4) {
                        pad.clearPassword();
                        dots.setText("");
                        onCode(password);
                    }
                }

                public void onOkButton() {
                }

                public void onOkButtonLong() {
                }

                public void onBackButton() {
                    // After back removes a digit, the dots are redrawn from what the pad still
                    // holds.
                    dots.setText(pad.getPassword());
                }

                public void onBackButtonLong() {
                    dots.setText("");
                }
            });
            column.addView(pad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        panel.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        content.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Set and change modes share one prompt; only LOG_IN asks for the existing code.
        prompt.setText(mode == PasswordMode.LOG_IN ? R.string.lock_enter_password : R.string.lock_set_password);
        // Set only after the panel is attached, so a false return leaves the flag as it was.
        passwordInputVisible = true;
        return true;
    }

    public void hidePasswordView() {
        removePanel();
        passwordInputVisible = false;
        // Called on every hide, whether after a correct log-in or after a new code is saved.
        listener.onPasswordViewHide();
    }

    /** A full code typed on the panel. */
    void onCode(String code) {
        if (mode == PasswordMode.LOG_IN) {
            LockPreferences lock = new LockPreferences(activity);
            // Checked against the code of the stored type, not currentLockType: with stored type 2
            // the pattern string is compared even if the panel shows digits.
            if (code.equals(lock.lockType == 2 ? lock.pattern : lock.password)) {
                hidePasswordView();
            } else {
                // A wrong code keeps the panel up for another try, and attempts are not counted.
                prompt.setText(R.string.locker_invalid_password);
            }
        } else if (firstEntry == null) {
            firstEntry = code;
            prompt.setText(R.string.lock_confirm_password);
        } else if (firstEntry.equals(code)) {
            // The type follows the panel, PATTERN saving as 2 and DIGITS4 as 1, the same numbers
            // isPasswordStored and log-in read.
            LockPreferences.save(activity, currentLockType == LockType.PATTERN ? 2 : 1, code);
            // the lock cover reads the new code and type
            EventBus.getDefault().post(new LockSettingsChangedEvent());
            hidePasswordView();
        } else {
            // A mismatch throws away the first entry too, so the user must type a new code twice.
            firstEntry = null;
            prompt.setText(R.string.lock_password_mismatch);
        }
    }

    private void removePanel() {
        // Detaches only while still attached; the reference is dropped either way.
        if (panel != null && panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        panel = null;
    }

    private int dp(int value) {
        // Truncates rather than rounds: 240 dp at density 1.33 gives 319.2, so 319 px.
        return (int) (value * activity.getResources().getDisplayMetrics().density);
    }
}
