/*
 * Turns a byte count and elapsed milliseconds into bytes per second, and formats speeds as size
 * strings ending in "/s" through NumberFormatUtils using the application context. One variant
 * returns a spannable in which only the unit part is colored.
 */
package bark.cleaner.n2.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import bark.cleaner.n2.app.ApplicationEx;

public class SpeedFormatter {

    /**
     * Multiplies by 1000 before dividing to keep integer precision: 5000 bytes in 2000 ms gives
     * 1000*5000/2000 = 2500. Zero elapsed time returns 0 instead of dividing by zero.
     */
    public static long bytesPerSecondSpeed(long totalSizeBytes, long elapsedTimeMills) {
        long speed = (elapsedTimeMills == 0 ? 0 : (1000 * totalSizeBytes / elapsedTimeMills));
        return speed;
    }

    public static String speedToString(long bytesPerSecondSpeed) {
        Context context = ApplicationEx.getInstance().getApplicationContext();
        return NumberFormatUtils.formatFileSize(context, bytesPerSecondSpeed, true, "0B") + "/s";
    }

    public static String speedToStringCeil(long bytesPerSecondSpeed) {
        Context context = ApplicationEx.getInstance().getApplicationContext();
        return NumberFormatUtils.formatSizeByteNoPoint(context, bytesPerSecondSpeed, true) + "/s";
    }
    /**
     * Builds "size unit/s" with only the unit colored: a size array of {"1.2", "MB"} yields "1.2
     * MB/s", with "MB/s" drawn in colorResId.
     */
    public static SpannableStringBuilder speedToStringForColor(final long bytesPerSecondSpeed, final int colorResId) {
        final Context context = ApplicationEx.getInstance().getApplicationContext();
        String[] sizeArray = NumberFormatUtils.formatSizeByteToArray(context, bytesPerSecondSpeed, true);
        final String size = sizeArray[0];
        final String unit = sizeArray[1] + "/s";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(unit);
        // The ClickableSpan's empty onClick leaves it used only for updateDrawState, which looks
        // up the color at draw time and removes the underline. SPAN_EXCLUSIVE_INCLUSIVE lets the
        // span grow over text inserted at its end.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(colorResId));
                ds.setUnderlineText(false);
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        SpannableString sizeSpannable = new SpannableString(size + " ");
        builder.append(sizeSpannable).append(spannableString);
        return builder;
    }

}
