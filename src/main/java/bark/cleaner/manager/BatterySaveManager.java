package bark.cleaner.manager;

import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.model.pojo.ScanItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class BatterySaveManager implements ApplicationEx.OnAppCloseListener {

	private ApplicationEx app = ApplicationEx.getInstance();
	public static Set<ScanItem> excludedItems = new HashSet<ScanItem>();
	/** The apps left unchecked by the last battery save, listed again next time. */
	public static List<ScanItem> remainingApps = new CopyOnWriteArrayList<ScanItem>();
    private static BatterySaveManager instance = null;
	private List<ScanItem> cleanList;

	public static BatterySaveManager getInstance()
	{
	    if (instance == null) {
	        synchronized (BatterySaveManager.class) {
	            if (instance == null) {
	                instance = new BatterySaveManager();
	            }
	        }
	    } 
	    return instance;
    }

	/**
	 * Returns cleanable items, dropping any whose pid equals the entry cached in Prefs.appCache
	 * under the same name. The loop runs backwards so each removal leaves unvisited indices
	 * unchanged.
	 */
	public List<ScanItem> getCleanList() {
		cleanList = MemoryCleaner.getInstance().getCanCleanList(true, true);
		for(int i = cleanList.size() - 1; i >= 0; i--){
			ScanItem item = cleanList.get(i);
			if(Prefs.appCache.containsKey(item.name))
			{
				if(Prefs.appCache.get(item.name).pid == item.pid){
					cleanList.remove(item);
				}
			}
			
		}
		return cleanList;
	}

	@Override
	public void onAppClose() {
	}
}
