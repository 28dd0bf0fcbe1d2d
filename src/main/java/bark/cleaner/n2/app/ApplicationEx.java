/*
 * Process-wide Application object that stores a static reference to itself and builds a
 * DaemonClient for two extra processes in attachBaseContext, which runs in every process. onCreate
 * then runs startup work only when the process name has no colon: startBackgroundTasks hands jobs
 * to TaskScheduler, and initLibraries sets up analytics, the database and the cleaning and
 * monitoring singletons on the calling thread. Helpers launch another app or open its store page,
 * expose a shared preferences file, and keep listeners that releaseResources notifies before
 * disposing of the database.
 */
package bark.cleaner.n2.app;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.security.action.StaleProblemCleaner;
import bark.cleaner.n2.data.apps.AppListProvider;
import bark.cleaner.manager.ForegroundAppMonitor;
import bark.cleaner.manager.AppInfoManager;
import bark.cleaner.manager.AppLockerManager;
import bark.cleaner.manager.BatteryMonitor;
import bark.cleaner.manager.JunkPreScanManager;
import bark.cleaner.manager.ReceiverManager;
import bark.cleaner.manager.ServerConfigManager;
import bark.cleaner.manager.ServiceLauncher;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.util.ProcessUtils;
import bark.cleaner.report.Logger;
import bark.cleaner.report.RetentionReporter;

import com.batterystats.core.StatsCallback;
import com.batterystats.core.StatsManager;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.garbage.api.JunkCleanApi;
import com.garbage.api.JunkCleanManager;
import com.garbage.api.JunkScanManager;
import com.third.marsdaemon.DaemonClient;
import com.third.marsdaemon.DaemonConfigurations;

import java.util.concurrent.ConcurrentLinkedQueue;

import thirdparty.daemon.BaseRunReceiver;
import thirdparty.daemon.DaemonService;
import thirdparty.daemon.RemoteRunReceiver;
import thirdparty.daemon.RemoteService;

public class ApplicationEx extends Application {
    /**
     * Null until onCreate assigns it, so getInstance returns null to code that runs earlier, such
     * as attachBaseContext.
     */
    private static ApplicationEx instance;

    /**
     * Wall-clock time in milliseconds when this object was constructed.
     */
    private long initialTime = System.currentTimeMillis();

    /**
     * A concurrent queue lets listeners be added from any thread while releaseResources iterates
     * over it.
     */
    private ConcurrentLinkedQueue<OnAppCloseListener> listeners = new ConcurrentLinkedQueue<OnAppCloseListener>();

    /**
     * open the cooler app, or its market page if it is not installed
     */
    public void onClickCooler(Activity activity) {
        boolean result = openApp(activity, "led.s8.torch.flashlight.interna");

        // Falls back to the store page only when no launch intent was found or starting it failed.
        if (!result)
            goToMarket(activity, "led.s8.torch.flashlight.interna");

    }

    /**
     * launch the given app if it is installed
     */
    public boolean openApp(Activity activity, String packageName) {
        boolean result = false;
        PackageManager pk = getPackageManager();
        try {
            // Returns null when the package is not installed or has no launcher activity, so
            // result stays false.
            Intent it = pk.getLaunchIntentForPackage(packageName);
            if (it != null) {
                it.addCategory(Intent.CATEGORY_LAUNCHER);
                // setFlags replaces any flags already on the launch intent, leaving only NEW_TASK.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(it);
                result = true;
            }
        } catch (ActivityNotFoundException ex) {

        }

        return result;

    }

    /**
     * open the market page of the given app
     */
    public void goToMarket(Activity activity, String packageName) {
        try {
            // The market scheme needs a store app to handle it; without one,
            // ActivityNotFoundException switches to the web URL below, whose own failure is not
            // caught.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + packageName)));
        }

    }

    public static ApplicationEx getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so that getInstance works for every call made during
        // initWork.
        instance = this;

        String currentProcessName = ProcessUtils.getCurrentProcessName(this);
        // currentProcessName.contains(":") 这类进程都是守护进程,在做守护跳转程序中都不做任何业务处理工作
        if (!TextUtils.isEmpty(currentProcessName) && currentProcessName.contains(":")) {
            Logger.d("app_init", "Application-jump-doInitWork");
        } else {
            initWork();
            Logger.d("app_init", "Application-doInitWork");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs before onCreate and before the process-name check, so each process, the colon
        // processes included, creates its own DaemonClient.
        daemonClient = new DaemonClient(createDaemonConfigurations());
        daemonClient.onAttachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        releaseResources();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops the icon cache when the system reports low memory.
        PackageUtils.releaseIconCache();
    }

    private DaemonConfigurations createDaemonConfigurations() {
        // Each configuration pairs a process name with a service class and a receiver class, named
        // by canonical class name.
        DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "bark.cleaner.n2:base",
                RemoteService.class.getCanonicalName(),
                BaseRunReceiver.class.getCanonicalName());
        DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                "bark.cleaner.n2:daemon",
                DaemonService.class.getCanonicalName(),
                RemoteRunReceiver.class.getCanonicalName());

        return new DaemonConfigurations(configuration1, configuration2, null);
    }

    public void addListener(OnAppCloseListener listener) {
        // contains compares with equals, so a listener added twice is stored and notified only
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void initWork() {
        startBackgroundTasks();
        initLibraries();
    }

    private DaemonClient daemonClient;

    private void startBackgroundTasks() {
        TaskScheduler.schedule(0, new Runnable() {
            @Override
            public void run() {
                // The callback ignores its result, so this call is made only for the work
                // AppLockerManager does inside it.
                AppLockerManager.getInstance().getShouldBoostAppList(false, new AppLockerManager.AppLockerCallback() {
                    @Override
                    public void onResult(Object object) {

                    }
                });
                ServiceLauncher.startAllServiceIfNeed(instance);
                RetentionReporter.reportRetention();
                JunkPreScanManager.getInstance().tryPreScanJunk();
            }
        });

        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                // doInitWork runs before setWhiteList inside the same task, so the whitelist is
                // set only after initialization.
                JunkCleanApi.getInstance(ApplicationEx.getInstance()).doInitWork();
                JunkCleanApi.getInstance(ApplicationEx.getInstance()).setWhiteList(AppListProvider.userAndDecodedPackages);
            }
        });

        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                new StaleProblemCleaner().start();
                // The returned map is discarded; the call is made only for the work it does.
                AppInfoManager.getInstance().getInstalledAppMap();
            }
        });

    }

    private void initLibraries() {
        // init analytics sys
        Analytics.initStatisticSys();

        // init active android
        Configuration.Builder builder = new Configuration.Builder(this).setDatabaseName("power_antivirus.db").setDatabaseVersion(2);
        // The database is opened here and closed by ActiveAndroid.dispose in releaseResources.
        ActiveAndroid.initialize(builder.create());

        // init junk clean manager
        JunkScanManager.getInstance(getInstance());
        JunkCleanManager.getInstance(getInstance());
        JunkCleanApi.getInstance(getInstance());

        //init server config manager
        ServerConfigManager.getInstance();

        // init battery manager
        BatteryMonitor.getInstance();

        // init receiver manager
        ReceiverManager.getInstance();

        StatsManager.getInstance(getApplicationContext()).init(AppListProvider.userAndDecodedPackages, AppListProvider.allPackages, new StatsCallback() {

            @Override
            public boolean isBatteryProtectEnable() {
                // Always answers false.
                return false;
            }

            @Override
            public String getTopActivityWithoutCheckPermission(Context context) {
                // Delegates to ForegroundAppMonitor with the context the stats library passes in.
                return ForegroundAppMonitor.getTopActivityWithoutCheckPermission(context);
            }
        });
    }

    public long getInitialTime() {

        return initialTime;
    }

    private void releaseResources() {
        for (OnAppCloseListener listener : listeners) {
            // Listeners run before ActiveAndroid.dispose, so they can still use the database.
            listener.onAppClose();
        }
        // Clearing afterwards keeps a second call from notifying the same listeners again.
        listeners.clear();

        ActiveAndroid.dispose();
    }

    /**
     * 全局配置文件
     */
    public SharedPreferences getGlobalSettingPreference() {
        // Every caller gets the same private preferences file under this fixed name.
        return getSharedPreferences("com.mobilesecurity.antivirus_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Implementations added through addListener are called once from releaseResources.
     */
    public interface OnAppCloseListener {
        void onAppClose();
    }
}
