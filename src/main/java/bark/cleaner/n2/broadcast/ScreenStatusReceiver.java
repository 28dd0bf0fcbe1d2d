/*
 * Forwards screen on and off broadcasts to the default EventBus as ScreenOnEvent and
 * ScreenOffEvent. Any other action is logged and dropped.
 */
package bark.cleaner.n2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bark.cleaner.n2.model.event.ScreenOnEvent;
import bark.cleaner.n2.model.event.ScreenOffEvent;
import bark.cleaner.report.Logger;
import de.greenrobot.event.EventBus;

public class ScreenStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("ScreenStatusChangeReceiver", "onreceive");
        String action = intent.getAction();
        // Calling equals on the constant keeps a null action from throwing.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            EventBus.getDefault().post(new ScreenOnEvent());
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            EventBus.getDefault().post(new ScreenOffEvent());
        }
    }

}
