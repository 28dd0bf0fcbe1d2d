/*
 * Shares one real-time battery stats session of the StatsManager library among several owners,
 * which are counted by hash code. The first owner's start call starts the session and attaches
 * both listeners, and the last owner's stop call stops it. Updates are posted again on EventBus as
 * RealTimeStatsEvent, and fast-drain reports become a notification.
 */
package bark.cleaner.manager;

import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.model.event.RealTimeStatsEvent;
import bark.cleaner.report.Logger;

import com.batterystats.core.BatteryUsageListener;
import com.batterystats.core.RealTimeStatsListener;
import com.batterystats.core.StatsEngine;
import com.batterystats.core.StatsManager;
import com.batterystats.model.AppBatteryInfo;
import com.batterystats.model.BatteryDrainInfo;
import com.batterystats.model.StatsData;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ConcurrentHashMap;

public class RealTimeStatsManager {

	private static RealTimeStatsManager instance;

	/**
	 * Used as a set of owner hash codes, with every value 1; two owners with the same hash code
	 * count as one.
	 */
	private ConcurrentHashMap<Integer, Integer> activeOwners = new ConcurrentHashMap<Integer, Integer>();
	
	private RealTimeStatsListener realTimeListener = new RealTimeStatsListener() {
		
		@Override
		public void onRealTimeStatsDataUpdated(StatsData data) {
			
			for(AppBatteryInfo appBatteryInfo : data.appStats){
				Logger.debug("instant", appBatteryInfo.label + ", " + appBatteryInfo.value + ", " + appBatteryInfo.value);
			}
			
			EventBus.getDefault().post(new RealTimeStatsEvent(data));
		}

	};
	
	private BatteryUsageListener batteryDrainListener = new BatteryUsageListener() {
		
		@Override
		public void onBatteryDrainFast(BatteryDrainInfo batteryInfo) {
			Logger.debug("instant", "Drain Fast: " + batteryInfo.value);
			NotificationHelper.getInstance().sendBatteryDrainFastNotification(batteryInfo.value);
		}

	};
	
	private RealTimeStatsManager() {
		
	}
	
	public static RealTimeStatsManager getInstance() {
		// Creation is serialized by locking StatsEngine.class.
		synchronized (StatsEngine.class) {
			if (instance == null) {
				instance = new RealTimeStatsManager();
			}
		}
		return instance;
	}

	public void startRealTimeStats(Object owner) {
		int hashCode = owner.hashCode();
		if (!activeOwners.containsKey(hashCode)) {
			activeOwners.put(hashCode, 1);
		}
		
		Logger.debug("BatteryInstantManager", "startRealTimeStats: " + activeOwners.size());
		
		// Checked after the put, so the first owner's call starts the engine with both listeners,
		// while a second distinct owner finds a size of 2 and leaves it running.
		if (activeOwners.size() <= 1) {
			StatsManager manager = StatsManager.getInstance(ApplicationEx.getInstance().getApplicationContext());
			manager.addRealTimeStatsListener(realTimeListener);
			manager.setBatteryUsageListener(batteryDrainListener);
			manager.startRealTimeStats();

			Logger.debug("BatteryInstantManager", "startRealTimeStats internal start");
		}
	}
	
	public void stopRealTimeStats(Object owner) {
		int hashCode = owner.hashCode();
		if (activeOwners.containsKey(hashCode)) {
			activeOwners.remove(hashCode);
		}
		
		Logger.debug("BatteryInstantManager", "stopRealTimeStats: " + activeOwners.size());
		
		// The engine is stopped and the update listener removed only once no owner is left;
		// stopping an owner that never started leaves the count unchanged.
		if (activeOwners.size() <= 0) {
			StatsManager manager = StatsManager.getInstance(ApplicationEx.getInstance().getApplicationContext());
			manager.stopRealTimeStats();
			manager.removeRealTimeStatsListener(realTimeListener);
			
			Logger.debug("BatteryInstantManager", "stopRealTimeStats internal stop");
		}
	}
}
