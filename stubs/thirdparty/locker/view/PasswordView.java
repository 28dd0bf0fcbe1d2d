/* Stand-in for the app-lock widget library (not served here): a four-digit key pad. */
package thirdparty.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

public class PasswordView extends GridLayout {
    public interface Listener {
        void onStart();

        void onNumberButton(String password);

        void onOkButton();

        void onOkButtonLong();

        void onBackButton();

        void onBackButtonLong();
    }

    private static final int MAX_LENGTH = 4;
    private final StringBuilder password = new StringBuilder();
    private Listener listener;
    private Button back;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "<"};
        for (final String key : keys) {
            Button button = new Button(context);
            button.setText(key);
            button.setGravity(Gravity.CENTER);
            if (key.isEmpty()) {
                button.setEnabled(false);
            } else if ("<".equals(key)) {
                back = button;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (password.length() > 0) {
                            password.deleteCharAt(password.length() - 1);
                        }
                        if (listener != null) {
                            listener.onBackButton();
                        }
                    }
                });
                button.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        clearPassword();
                        if (listener != null) {
                            listener.onBackButtonLong();
                        }
                        return true;
                    }
                });
            } else {
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        press(key);
                    }
                });
            }
            addView(button);
        }
    }

    /** A digit typed: kept up to four, and reported with the code so far. */
    public void press(String digit) {
        if (password.length() >= MAX_LENGTH) {
            return;
        }
        if (password.length() == 0 && listener != null) {
            listener.onStart();
        }
        password.append(digit);
        if (listener != null) {
            listener.onNumberButton(password.toString());
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getPassword() {
        return password.toString();
    }

    public void setPassword(String value) {
        password.setLength(0);
        password.append(value);
    }

    public void clearPassword() {
        password.setLength(0);
    }

    public void setButtonTextColors(int colorRes) {
        int color = getResources().getColor(colorRes);
        for (int i = 0; i < getChildCount(); i++) {
            ((Button) getChildAt(i)).setTextColor(color);
        }
    }

    public void setButtonBackgrounds(int drawableRes) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundResource(drawableRes);
        }
    }

    public void setBackSpaceButtonBackground(int drawableRes) {
        back.setBackgroundResource(drawableRes);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        setHapticFeedbackEnabled(enabled);
    }

    public void setSwitchButtons(boolean swap) {
    }
}
