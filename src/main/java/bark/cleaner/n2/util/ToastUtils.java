/*
 * Shows a toast with the application context from any thread. On the main thread it appears at
 * once; from any other thread the call is posted to the UI thread, since Android toasts are
 * created on a looper thread. The resource overload resolves its string on the thread that builds
 * the toast, and duration is passed to Toast.makeText unchanged.
 */
package bark.cleaner.n2.util;

import android.widget.Toast;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.app.ApplicationEx;

public class ToastUtils {

    public static void showToast(final int rid, final int duration) {
        if(TaskScheduler.isMainThread()) {
            Toast.makeText(ApplicationEx.getInstance(), ResourceUtils.getString(rid), duration).show();
        } else {
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ApplicationEx.getInstance(), ResourceUtils.getString(rid), duration).show();
                }
            });
        }
    }

    public static void showToast(final String msg, final int duration) {
        if(TaskScheduler.isMainThread()) {
            Toast.makeText(ApplicationEx.getInstance(), msg, duration).show();
        } else {
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ApplicationEx.getInstance(), msg, duration).show();
                }
            });
        }
    }
}
