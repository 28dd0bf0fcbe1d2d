/*
 * Wraps one SharedPreferences file with typed getters and setters; each setter writes
 * synchronously with commit. It also keeps two short-lived values, a cooler temperature and a
 * boost amount. Each of these is held in an AtomicInteger and also stored, so a getter can reload
 * it after the in-memory copy is 0. Each setter schedules a clear after 30 minutes that only its
 * latest call may carry out. A value of 0 means none is held.
 */
package bark.cleaner.manager;

import android.content.SharedPreferences;

import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.model.pojo.ScanItem;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Prefs {
	public static ConcurrentHashMap<String, ScanItem> appCache = new ConcurrentHashMap<String, ScanItem>();
	public static ConcurrentHashMap<String, ScanItem> processCache = new ConcurrentHashMap<String, ScanItem>();
	public static ConcurrentHashMap<String, ScanItem> serviceCache = new ConcurrentHashMap<String, ScanItem>();
	public static boolean initialized = false;

	private static AtomicInteger keepTemperatureValue = new AtomicInteger(0);
	private static AtomicInteger keepBoostValue = new AtomicInteger(0);
	/**
	 * Count calls to the setters so a scheduled clear can tell whether it still belongs to the
	 * latest call.
	 */
	private static AtomicInteger keepTemperatureSets = new AtomicInteger(0);
	private static AtomicInteger keepBoostSets = new AtomicInteger(0);

	private static SharedPreferences prefs;

	static {
		// Opened once at class load with mode 0, MODE_PRIVATE.
		prefs = ApplicationEx.getInstance().getSharedPreferences("com.mobilesecurity.antivirus_preferences", 0);
	}

	public static void setBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public static void setInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}
	
	public static void setLong(String key, Long value) {
		prefs.edit().putLong(key, value).commit();
	}
	
	public static void setString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}
	
	public static int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public static long getLong(String key, long def) {
		return prefs.getLong(key, def);
	}
	
	public static String getString(String key, String def) {
		return prefs.getString(key, def);
	}
	
	public static void setKeepTemperature(final int temperatureType) {
		final int call = keepTemperatureSets.incrementAndGet();
		setInt("last_cooler_temp", temperatureType);
		keepTemperatureValue.set(temperatureType);
		// Holds the value for 30 minutes (1,800,000 ms) in memory and in prefs, then resets both
		// to 0. Each call schedules its own reset, which does nothing once a later call has set
		// the value again, even to the same value.
		TaskScheduler.schedule(30 * 60 * 1000L, new Runnable() {
			@Override
			public void run() {
				if (keepTemperatureSets.get() == call && keepTemperatureValue.compareAndSet(temperatureType, 0)) {
					setInt("last_cooler_temp", 0);
				}
			}
		});
	}

	public static int getKeepTemperature() {
		if (keepTemperatureValue.get() == 0) {
			// If the time stored under last_cooler_time is over 30 minutes old, the stored
			// temperature is cleared before reloading, so an expired value is not revived.
			if (System.currentTimeMillis() - getLong("last_cooler_time", 0L) > 30 * 60 * 1000L) {
				setInt("last_cooler_temp", 0);
			}
			keepTemperatureValue.set(getInt("last_cooler_temp", 0));
		}
		return keepTemperatureValue.get();
	}

	/**
	 * 提升值保持半个小时，之后清零
	 * @param boostMemory
	 */
	public static void setKeepBoostPromotion(final int boostMemory) {
		final int call = keepBoostSets.incrementAndGet();
		setInt("last_boost_memory", boostMemory);
		keepBoostValue.set(boostMemory);
		TaskScheduler.schedule(30 * 60 * 1000L, new Runnable() {
			@Override
			public void run() {
				// Example: a call at minute 0 and another at minute 10 make the counter 2. The
				// first clear, at minute 30, sees 2, not 1, and skips; the second clears at minute
				// 40.
				if (keepBoostSets.get() == call && keepBoostValue.compareAndSet(boostMemory, 0)) {
					setInt("last_boost_memory", 0);
				}
			}
		});
	}

	public static int getKeepBoostPromotion() {
		// Unlike the temperature getter, this one has no age check, so any stored nonzero amount
		// is reloaded.
		if (keepBoostValue.get() == 0) {
			keepBoostValue.set(getInt("last_boost_memory", 0));
		}
		return keepBoostValue.get();
	}
}
