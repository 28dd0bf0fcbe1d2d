/* Stand-in for the keep-alive daemon library's DaemonService: a service that runs in its own process and does nothing. */
package thirdparty.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DaemonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
