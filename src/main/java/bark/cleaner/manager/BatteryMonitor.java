/*
 * Keeps the latest battery level and charging flag from BatteryState events on the event bus. The
 * single instance, made on the first getInstance call, reads the device capacity once and
 * registers for those events. Each event updates the percent, the charging flag and an estimated
 * remaining capacity.
 */
package bark.cleaner.manager;

import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.model.event.BatteryState;
import bark.cleaner.report.Logger;
import bark.cleaner.n2.util.BatteryUtils;

import de.greenrobot.event.EventBus;

/**
 * Reads the battery capacity and keeps track of the current battery level.
 */
public class BatteryMonitor  {

	private int 			batteryPercent;
	/**
	 * Written on a background thread and read by callers on other threads.
	 */
	private volatile boolean charging;
	private	double 			remainingCapacity;
	private static double 	batteryCapacity;
	private static BatteryMonitor instance;

	private BatteryMonitor() {
		Logger.d("battery", "before init -----");
		batteryCapacity = BatteryUtils.getBatteryCapacity(ApplicationEx.getInstance().getApplicationContext());
		EventBus.getDefault().register(this);
		Logger.d("battery", "init -----");
	}

	public static BatteryMonitor getInstance() {
		synchronized (com.common.sync.SyncLock.class) {
			if (instance == null) {
				instance = new BatteryMonitor();
			}
		}

		return instance;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	public void onEventBackgroundThread(BatteryState state) {
		batteryPercent = state.batteryPercent();
		charging = state.charging;
		// Example: 50 percent of a 3000 capacity gives 1500.
		remainingCapacity = batteryPercent * batteryCapacity / 100;
		Logger.d("battery", "avail: " + batteryPercent);
	}

	public boolean isCharging() {
		return charging;
	}

	/**
	 * Creates the monitor if needed; it returns 0 until the first event arrives.
	 */
	public static  int availBatteryPercent()
	{
		return getInstance().batteryPercent;
	}
}
