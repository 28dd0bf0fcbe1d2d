/*
 * Turns the system's close-dialogs broadcast into LongPressState events on the default EventBus,
 * chosen by the broadcast's reason extra. The receiver only gets these broadcasts once it is
 * registered with the filter from getHomeWatcherFilter.
 */
package bark.cleaner.n2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import bark.cleaner.n2.model.event.LongPressState;
import de.greenrobot.event.EventBus;

/**
 * Watches the home key: a press posts LongPressState(false), a long press (the recent-apps or
 * assist gesture) LongPressState(true).
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    static final String KEY_REASON = "reason";

    public static IntentFilter getHomeWatcherFilter() {
        return new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra(KEY_REASON);
        // A missing reason extra gives null, which matches no branch, so that broadcast is
        // ignored, as is any other reason.
        if ("homekey".equals(reason)) {
            EventBus.getDefault().post(new LongPressState().setLongPress(false));
        } else if ("recentapps".equals(reason) || "assist".equals(reason)) {
            EventBus.getDefault().post(new LongPressState().setLongPress(true));
        }
    }
}
