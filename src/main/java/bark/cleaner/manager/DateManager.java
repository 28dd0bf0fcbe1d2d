/*
 * Posts a OneDayChangeEvent on the default EventBus once for each change of calendar day. It
 * checks hourly, starting at construction, and keeps the last seen day in Prefs, so a day change
 * that happened while the app was not running is still reported on the first check; onAppClose
 * cancels the hourly check.
 */
package bark.cleaner.manager;

import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.model.event.OneDayChangeEvent;
import bark.cleaner.report.Logger;
import bark.cleaner.n2.util.DateUtil;

import de.greenrobot.event.EventBus;

public class DateManager implements ApplicationEx.OnAppCloseListener {

	private static DateManager instance = null;
	
	public static DateManager getInstance() {
		if (instance == null) {
			synchronized (DateManager.class) {
				if (instance == null) {
					instance = new DateManager();
				}
			}
		}
		
		return instance;
	}
	
	private int lastDayOfYear;
	
	/**
	 * Field initializers run before this constructor body, so dayCheckTask is already set when it
	 * is scheduled below.
	 */
	private DateManager() {
		lastDayOfYear = Prefs.getInt(
				"last_date_check",-100);
		if (lastDayOfYear == -100) {
			// On first run today counts as already seen, so no OneDayChangeEvent fires straight away.
			lastDayOfYear = DateUtil.getTodayDayInYear();
		}
		
		// check hourly for a day change
		TaskScheduler.scheduleTaskAtFixedRateIncludingTaskRunningTime(
				0L, 
				3600000L, dayCheckTask);
	}
	
	private Runnable dayCheckTask = new Runnable() {
		
		@Override
		public void run() {
			int todayDayInYear = DateUtil.getTodayDayInYear();
			// Only the day of the year is compared, so going from 365 to 1 at New Year also counts
			// as a change.
			if (todayDayInYear != lastDayOfYear) {
				EventBus.getDefault().post(new OneDayChangeEvent());
				Prefs.setInt("last_date_check", todayDayInYear);
				lastDayOfYear = todayDayInYear;
				
				Logger.debug("DateManager", "OnNewDayComing: " + todayDayInYear);
			}
		}
	};
	
	@Override
	public void onAppClose() {
		TaskScheduler.removeScheduledTask(dayCheckTask);
	}
}
