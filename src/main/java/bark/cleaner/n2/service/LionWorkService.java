/*
 * Runs as a service that restarts itself on destroy. onCreate posts one worker-thread task that
 * creates the manager singletons and starts battery statistics, then registers with EventBus.
 * Screen events switch the statistics power-save mode and network speed monitoring on and off, and
 * screen-on also checks for updates at most once a day and refreshes the server config. Other
 * events update the locale, reset the lock's unlock time or show the authority guide dialog.
 */
package bark.cleaner.n2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;

import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.report.CallerInfo;
import bark.cleaner.report.Logger;
import bark.cleaner.manager.AppLockCoverView;
import bark.cleaner.manager.AppLockerManager;
import bark.cleaner.manager.ForegroundAppMonitor;
import bark.cleaner.manager.BatteryChangeManager;
import bark.cleaner.manager.ChargingStateManager;
import bark.cleaner.manager.DateManager;
import bark.cleaner.manager.MemoryCleaner;
import bark.cleaner.n2.manager.MonitorManager;
import bark.cleaner.manager.NetworkSpeedManager;
import bark.cleaner.manager.NotificationScheduler;
import bark.cleaner.manager.Prefs;
import bark.cleaner.manager.ServerConfigManager;
import bark.cleaner.n2.manager.ServiceManager;
import bark.cleaner.n2.lock.LockConfig;
import bark.cleaner.n2.util.DateUtil;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.LocaleUtil;
import bark.cleaner.n2.util.UpdateChecker;
import bark.cleaner.n2.model.event.ScreenOnEvent;
import bark.cleaner.n2.model.event.LanguageChangedEvent;
import bark.cleaner.n2.model.event.ShowAuthorityGuideEvent;
import bark.cleaner.n2.model.event.LongPressState;
import bark.cleaner.n2.model.event.ScreenOffEvent;
import bark.cleaner.n2.view.dialog.AuthorityGuideDialog;

import com.batterystats.core.StatsManager;
import de.greenrobot.event.EventBus;

/**
 * 大部分后台操作在此服务中异步完成
 */
public class LionWorkService extends Service {


    @Override
    public void onCreate() {
        super.onCreate();
        // initWork only posts work to the scheduler, so registration follows without waiting for
        // the singletons.
        initWork();
        EventBus.getDefault().register(this);
        Logger.debug("app_init", CallerInfo.getFileLineMethod(1));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Requests a new start of this service after unregistering, so a destroyed instance is
        // replaced.
        startService(new Intent(this, LionWorkService.class));
    }

    private void initWork() {
        startBackgroundTasks();
        // Has no body, so initWork's only effect is the posted task.
        placeholder();
    }

    /**
     * 启动一些后台任务(投递到线程池执行)
     */
    private void startBackgroundTasks() {
        // The getInstance calls create their singletons on a worker thread. The network monitor
        // starts here only if the screen is on; otherwise ScreenOnEvent starts it later.
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                MemoryCleaner.getInstance();
                NotificationScheduler.getInstance();
                AppLockCoverView.getInstance();
                // Runs on the worker thread, between the singleton creations.
                startBatteryStats();
                ForegroundAppMonitor.getInstance();
                ServiceManager.getInstance();
                MonitorManager.getInstance();
                ChargingStateManager.getInstance();
                BatteryChangeManager.getInstance();
                AppLockerManager.getInstance();
                DateManager.getInstance();
                if (DisplayUtils.isScreenOn()) {
                    NetworkSpeedManager.instance().startMonitor();
                }
            }
        });
    }

    private void startBatteryStats() {
        StatsManager.getInstance(ApplicationEx.getInstance()).startStats();
        // If the screen is already off at start, power save is entered now, matching what
        // ScreenOffEvent would do.
        if (!DisplayUtils.isScreenOn()) {
            StatsManager.getInstance(getApplicationContext()).enterPowerSaveStatus();
        }
    }

    private void placeholder() {

    }

    /**
     * Async handlers run off the main thread. ScreenOnEvent leaves power save, refreshes the server
     * config when it is due and restarts monitoring; ScreenOffEvent enters power save and stops it.
     */
    public void onEventAsync(ScreenOnEvent marker) {
        StatsManager.getInstance(getApplicationContext()).exitPowerSaveStatus();

        // The update check comes first and returns at once if a check already ran today.
        checkUpdateIfDue();
        ServerConfigManager.getInstance().tryRefreshServerConfig();
        NetworkSpeedManager.instance().startMonitor();
    }

    public void onEventAsync(ScreenOffEvent marker) {
        StatsManager.getInstance(getApplicationContext()).enterPowerSaveStatus();
        NetworkSpeedManager.instance().stopMonitor();
    }

    /** The language was changed in settings: the service's texts follow it. */
    public void onEventAsync(LanguageChangedEvent languageChanged) {
        LocaleUtil.updateLocaleIfNeed(this);
    }

    public void onEventMainThread(LongPressState event) {
        LockConfig.resetUnLockTime();
    }

    public void onEventMainThread(ShowAuthorityGuideEvent marker) {
        // Locale first, so the dialog's texts come up in the current language.
        LocaleUtil.updateLocaleIfNeed(this);
        AuthorityGuideDialog dialog = new AuthorityGuideDialog(this);
        // TYPE_SYSTEM_ALERT lets a dialog built on the service context show without an activity
        // window; taps outside do not dismiss it.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void checkUpdateIfDue() {
        long lastCheckDialogTime = Prefs.getLong("last_check_dialog_time", 0);
        long lastCheckNotifyTime = Prefs.getLong("last_check_notify_time",0);
        // A notify or dialog check already made today skips the update check; missing keys read 0.
        if (DateUtil.isToday(lastCheckNotifyTime) || DateUtil.isToday(lastCheckDialogTime)) {
            return;
        }
        // Posted to the UI thread because this runs from the async screen-on handler.
        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateChecker.getInstance().checkUpdate(LionWorkService.this);
            }
        });
    }
}
