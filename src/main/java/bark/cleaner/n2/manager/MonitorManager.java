/*
 * Relays screen events as monitor events on the default EventBus: screen off becomes a pause
 * request and screen on a resume. The private constructor registers the object, so nothing is
 * relayed until getInstance is first called, and the one instance then stays registered.
 */
package bark.cleaner.n2.manager;

import bark.cleaner.n2.model.event.ScreenOnEvent;
import bark.cleaner.n2.model.event.ScreenOffEvent;
import bark.cleaner.n2.model.event.MonitorPauseEvent;
import bark.cleaner.n2.model.event.MonitorResumeEvent;
import de.greenrobot.event.EventBus;

/**
 * Pauses the foreground watch while the screen is off and resumes it when the screen comes on.
 */
public class MonitorManager {
    private static MonitorManager instance;

    private MonitorManager() {
        EventBus.getDefault().register(this);
    }

    public static synchronized MonitorManager getInstance() {
        if (instance == null) {
            instance = new MonitorManager();
        }
        return instance;
    }

    public void onEvent(ScreenOffEvent screenOff) {
        EventBus.getDefault().post(new MonitorPauseEvent());
    }

    public void onEvent(ScreenOnEvent screenOn) {
        EventBus.getDefault().post(new MonitorResumeEvent());
    }
}
