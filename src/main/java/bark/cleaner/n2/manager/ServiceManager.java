package bark.cleaner.n2.manager;

import bark.cleaner.manager.ServiceLauncher;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.model.event.ScreenOnEvent;
import de.greenrobot.event.EventBus;

/**
 * Starts again any of the app's services that were stopped, each time the screen comes on.
 */
public class ServiceManager {
    private static ServiceManager instance;

    private ServiceManager() {
        EventBus.getDefault().register(this);
    }

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public void onEventAsync(ScreenOnEvent screenOn) {
        ServiceLauncher.startAllServiceIfNeed(ApplicationEx.getInstance());
    }
}
