/* Stand-in for the app-lock widget library (not served here): draws a pattern to a picture to send by mail. */
package thirdparty.locker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /** A square PNG of the 3x3 pattern with its cells joined in order; returns its path. */
    public static String createImageForEmail(Context context, char[] pattern, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(size / 40f);
        float cell = size / 3f;
        float lastX = -1;
        float lastY = -1;
        for (char c : pattern) {
            int i = c - '0';
            float x = cell * (i % 3 + 0.5f);
            float y = cell * (i / 3 + 0.5f);
            paint.setColor(Color.rgb(0, 150, 70));
            canvas.drawCircle(x, y, cell / 6, paint);
            if (lastX >= 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            lastX = x;
            lastY = y;
        }
        File file = new File(context.getCacheDir(), "pattern.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return file.getPath();
        }
        return file.getPath();
    }
}
