/*
 * Registers five broadcast receivers on the application context when its single instance is first
 * created, and unregisters them all when the app closes. Screen on/off, package add/remove,
 * connectivity and home-key broadcasts go to their own receiver classes. Battery changes are
 * turned into a BatteryState and posted on EventBus. The first getInstance call is what starts
 * listening.
 */
package bark.cleaner.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.app.ApplicationEx.OnAppCloseListener;
import bark.cleaner.n2.broadcast.HomeWatcherReceiver;
import bark.cleaner.n2.broadcast.WifiCheckReceiver;
import bark.cleaner.n2.broadcast.PackageChangeReceiver;
import bark.cleaner.n2.broadcast.ScreenStatusReceiver;
import bark.cleaner.n2.model.event.BatteryState;

import de.greenrobot.event.EventBus;

public class ReceiverManager implements OnAppCloseListener {
	private static ReceiverManager instance = null;
	private PackageChangeReceiver packageReceiver;
	private BroadcastReceiver batteryReceiver;
	private WifiCheckReceiver connectivityReceiver;
	private HomeWatcherReceiver homeWatcher;
	private ScreenStatusReceiver screenReceiver;

	/**
	 * Lazy creation under a class lock; the constructor's registrations run only on the call that
	 * creates the instance.
	 */
	public static ReceiverManager getInstance() {
		if (instance == null) {
			synchronized(ReceiverManager.class) {
				if (instance == null) {
					instance = new ReceiverManager();
				}
			}
		}
		return instance;
	}
	
	private ReceiverManager() {
		// Added as a close listener before registering, so onAppClose can undo the registrations.
		ApplicationEx.getInstance().addListener(this);
		registerReceivers();
	}

	private void registerReceivers() {
		screenReceiver = new ScreenStatusReceiver();
		IntentFilter screenFilter = new IntentFilter();
		// Priority orders receivers for ordered broadcasts, and a higher value runs earlier.
		screenFilter.setPriority(90000);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		ApplicationEx.getInstance().registerReceiver(screenReceiver, screenFilter);

		packageReceiver = new PackageChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package add/remove broadcasts carry a package: data URI. Without this scheme the screenFilter
		// matches none of them.
		intentFilter.addDataScheme("package");
		ApplicationEx.getInstance().registerReceiver(packageReceiver, intentFilter);

		batteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int voltage = intent.getIntExtra("voltage", 0);
				int level = intent.getIntExtra("level", 0);
				// A missing status (-1) counts as not charging. Scale defaults to -1 (the level is
				// then taken as the percent), and level and voltage default to 0.
				int status = intent.getIntExtra("status", -1);
				int scale = intent.getIntExtra("scale", -1);
				boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
						|| status == BatteryManager.BATTERY_STATUS_FULL;
				// The percent is level * 100 / scale with integer division: level 45 and scale 50
				// give 90, and level 7 and scale 1000 give 0.
				BatteryState bs = new BatteryState(scale > 0 ? level * 100 / scale : level, isCharging, level)
						.setVoltage(voltage)
						.setScale(scale);
				EventBus.getDefault().post(bs);
			}
		};
		// ACTION_BATTERY_CHANGED is sticky, so the current battery state is delivered right after
		// registering, not only on the next change.
		ApplicationEx.getInstance().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		connectivityReceiver = new WifiCheckReceiver();
		IntentFilter connectivityIntentFilter = new IntentFilter();
		connectivityIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		ApplicationEx.getInstance().registerReceiver(connectivityReceiver, connectivityIntentFilter);

		homeWatcher = new HomeWatcherReceiver();
		ApplicationEx.getInstance().registerReceiver(homeWatcher, HomeWatcherReceiver.getHomeWatcherFilter());
	}

	@Override
	public void onAppClose() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so each receiver here must still be registered when this runs.
		ApplicationEx.getInstance().unregisterReceiver(screenReceiver);
		ApplicationEx.getInstance().unregisterReceiver(packageReceiver);
		ApplicationEx.getInstance().unregisterReceiver(batteryReceiver);
		ApplicationEx.getInstance().unregisterReceiver(connectivityReceiver);
		ApplicationEx.getInstance().unregisterReceiver(homeWatcher);
	}

}
