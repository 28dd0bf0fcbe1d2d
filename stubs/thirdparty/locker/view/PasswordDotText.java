/* Stand-in for the app-lock widget library (not served here): the text that shows the digits typed as dots. */
package thirdparty.locker.view;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class PasswordDotText extends TextView {
    public PasswordDotText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
