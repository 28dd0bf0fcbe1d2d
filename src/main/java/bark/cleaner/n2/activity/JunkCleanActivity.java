/*
 * Runs a junk scan split into five sections keyed 1 to 5, lets the user tick whole sections or
 * single rows, then deletes the selection one item at a time and opens a result screen. onCreate
 * either jumps to the result page when a clean was recorded within two hours, or builds the
 * section lists and then loads cached data or starts a JunkScanManager scan. Scan callbacks are
 * dropped unless their scan version matches the manager's current one, and they refresh the shared
 * SectionData map and the header views. Selection lives in SectionData.checkState (1 all, 2 some,
 * 3 none) plus per-item flags, and updateTotalSize turns it into selectedSize and the button
 * label. startClean fills junkToClean, and cleanNextItem and onJunkCleanItemEnd drain it; once it
 * is empty, showResult and setAppLanguage close the screen.
 */
package bark.cleaner.n2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bark.cleaner.n2.R;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.manager.FontHelper;
import bark.cleaner.manager.HotDotHelper;
import bark.cleaner.manager.JunkPreScanManager;
import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.model.event.FeatureExitEvent;
import bark.cleaner.report.Logger;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.n2.util.NumberFormatUtils;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.view.FeatureFillView;
import bark.cleaner.n2.view.TriCheckBox;
import bark.cleaner.n2.view.ViewHolder;

import com.garbage.api.JunkCleanApi;
import com.garbage.api.JunkCleanListener;
import com.garbage.api.JunkCleanManager;
import com.garbage.api.JunkScanManager;
import com.garbage.api.JunkScanManagerListener;
import com.garbage.pojo.ItemNode;
import com.garbage.pojo.JunkListModel;
import com.garbage.pojo.JunkRunningAppInfo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class JunkCleanActivity extends BaseActivity implements View.OnClickListener, JunkCleanListener, JunkScanManagerListener {
	/**
	 * Queue of items to delete, consumed from the head; JunkItemAdapter shows it directly, so each
	 * removal shrinks the cleaning list.
	 */
	private List<ItemNode<JunkListModel>> junkToClean = new ArrayList<ItemNode<JunkListModel>>();
	/**
	 * True from startScan until stopScan or onScanFinished; while true, checkbox changes do not
	 * update a section's checkState.
	 */
	private AtomicBoolean scanning = new AtomicBoolean(false);
	/**
	 * Set only when stopScan actually stops a running scan; it blocks the "all clean" timestamp
	 * and makes setAppLanguage save the leftover items.
	 */
	private AtomicBoolean scanInterrupted = new AtomicBoolean(false);
	private AtomicLong totalJunkSize = new AtomicLong(0);
	private ListView junkListView;
	/**
	 * Static flag, true from onCreate until onDestroy, including the short-lived instance that
	 * jumps straight to the result page.
	 */
	public static boolean isRunning = false;

	private SparseArray<ListView> sectionListViews = new SparseArray<ListView>();
	/**
	 * Per-section data keyed like sectionListViews; section 5 holds a single item whose
	 * memoryJunkList lists running apps instead of files.
	 */
	private SparseArray<SectionData> sections = new SparseArray<SectionData>() {
		{
			put(1, new SectionData());
			put(2, new SectionData());
			put(3, new SectionData());
			put(4, new SectionData());
			put(5, new SectionData());
		}
	};
	private SparseArray<Integer> sectionTitles = new SparseArray<Integer>() {
		{
			put(1, R.string.section_cache);
			put(2, R.string.section_apk);
			put(3, R.string.section_residual);
			put(4, R.string.section_ad);
			put(5, R.string.section_memory);
		}
	};

	/**
	 * Set after cleaning when any section was not fully selected; it picks the "half clean"
	 * timestamp and triggers saving of unselected items.
	 */
	private boolean hasPartialJunk;
	/**
	 * Starts at 50 and is stepped by onSucScanOnePath at most once per 111 ms, capped at 95.
	 */
	private AtomicInteger scanProgress = new AtomicInteger(50);
	private AtomicLong lastProgressTime = new AtomicLong(0);
	/**
	 * Stays -1 until updateTotalSize first runs, so the early jump in onCreate passes -1 as
	 * intent_data.
	 */
	private long lastJunkSize = -1;
	private long scanStartTime;
	private long cleanStartTime;
	/**
	 * Snapshot of selectedSize when cleaning starts; setAppLanguage subtracts it from
	 * totalJunkSize to get what is left.
	 */
	private long sizeBeforeClean;
	private boolean cleanStarted;
	/**
	 * Once the result page is started, setAppLanguage does not also start the back destination.
	 */
	private boolean resultLaunched;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunning = true;
		// 2 * 60 * 60 * 1000 = 7,200,000 ms, a two-hour window measured against the timestamps
		// written by showResult.
		boolean cleanedNoLongAgo = (System.currentTimeMillis() - Prefs.getLong("last_junk_clean", 0)) < 2 * 60 * 60 * 1000;
		boolean halfCleanedNoLongAgo = (System.currentTimeMillis() - Prefs.getLong("last_half_junk_clean", 0)) < 2 * 60 * 60 * 1000;

		// Cleaned recently: go straight to the result page
		if (cleanedNoLongAgo || (halfCleanedNoLongAgo && JunkPreScanManager.getInstance().getLastPreScanJunkSize() == 0)) {
			Intent gotoResultPage = IntentHelper.createActivityStartIntent(this, JunkCleanResultActivity.class);
			gotoResultPage.putExtra("intent_data", lastJunkSize);
			gotoResultPage.putExtra("back_to_main", shouldBackToMain());
			startActivity(gotoResultPage);
			resultLaunched = true;
			// junkToClean is empty and no scan runs here, so setAppLanguage finishes this activity
			// with a pre-scan size of 0; the return skips setContentView, so no views are ever
			// touched.
			setAppLanguage();
			return;
		}

		setContentView(R.layout.activity_junk_clean);

		initAdsBanner();
		// Views must exist before loadOrScan, because the cached path immediately reads headers
		// and adapters.
		initViews();
		loadOrScan();
	}

	public void initAdsBanner() {
		// Loads a banner into bannerAdView using a request with default settings.
		AdView bannerAd = (AdView) findViewById(R.id.bannerAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		bannerAd.loadAd(adRequest);
	}
	@Override
	public void onBackPressed() {
		// super is never called, so a back press only closes the screen through setAppLanguage,
		// which finishes only while junkToClean is empty; during cleaning the exit event is posted
		// but the activity stays.
		if (scanning.get()) {
			Analytics.logEvent("\u5783\u573e\u6e05\u7406\u70b9\u51fbback\u952e\u6b21\u6570");
		}
		EventBus.getDefault().post(new FeatureExitEvent(true, getIntent().getIntExtra(FeatureFillView.EXTRA_FEATURE, 0)));
		setAppLanguage();
	}

	@Override
	protected void onDestroy() {
		// Closes any timed analytics event still open, so an exit mid-scan or mid-clean still ends
		// it.
		if (scanStartTime != 0) {
			Analytics.endTimedEvent("\u5783\u573e\u6e05\u7406\u626b\u63cf\u65f6\u95f4");
			scanStartTime = 0;
		}
		if (cleanStartTime != 0) {
			Analytics.endTimedEvent("\u5783\u573e\u6e05\u7406\u6e05\u7406\u65f6\u95f4");
			cleanStartTime = 0;
		}

		// Stops the path-draining task so it no longer posts to this destroyed activity.
		TaskScheduler.removeScheduledTask(scanPathUpdater);
		JunkCleanApi.getInstance(this).close();
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_action:
				// scanStopped is true between stopScan and onScanFinished, so the button does
				// nothing in that gap.
				if (!scanStopped) {
					if (scanning.get()) {
						// 点击取消按钮
						Analytics.logEvent("\u5783\u573e\u6e05\u7406\u70b9\u51fbstop\u952e\u6b21\u6570");
						stopScan();
					} else {
						startClean();
					}
				}
				break;
			case R.id.layout_list_view_header:
				// Each header's tag holds its section key, set in initViews.
				toggleSectionExpanded((int) v.getTag());
				break;
		}
	}

	/**
	 * Acts only while the clean queue is empty. showError is read before stopScan because stopScan
	 * clears scanning: with a scan running and a manager total above 0, the scan is stopped but
	 * the screen stays open. Otherwise it may start the back destination, saves unselected items
	 * when the scan was interrupted or partial, finishes, and stores the remaining junk size.
	 */
	private void setAppLanguage() {
		if (junkToClean.size() <= 0) {
			boolean showError = !scanning.get() || JunkScanManager.getInstance(this).getTotalJunkSize() <= 0;
			stopScan();
			if (showError) {
				if (!resultLaunched && !MainActivity.isActive && shouldBackToMain()) {
					startActivity(HotDotHelper.getBackDestIntent(this));
				}
				if (scanInterrupted.get() || hasPartialJunk) {
					saveSectionData();
				}
				finish();
				// Remaining size is total minus what was selected at clean start, floored at 0;
				// for example, a total of 500 MB with 300 MB cleaned stores 200 MB, and if nothing
				// was cleaned the whole total is stored.
				JunkPreScanManager.getInstance().setPreScanDataSize(Math.max(0, totalJunkSize.get() - sizeBeforeClean));
			}
		}
	}


	private void loadOrScan() {
		JunkScanManager scanManager = JunkScanManager.getInstance(this);
		// The timed event begun here is ended by onScanFinished or onDestroy, whichever runs
		// first.
		scanStartTime = System.currentTimeMillis();
		Analytics.logEvent("\u5783\u573e\u6e05\u7406\u626b\u63cf\u65f6\u95f4", true);
		if (scanManager.hasValidCache()) {
			for (int i = 0; i < sections.size(); i++) {
				// With a valid cache, each section is filled from the manager and loadScanResults
				// replays it as though a scan had run; otherwise a real scan reports through the
				// listener callbacks.
				sections.valueAt(i).junkItems = scanManager.getSectionJunkData(sections.keyAt(i));
				sections.valueAt(i).sectionSize = scanManager.getSectionJunkSize(sections.keyAt(i));
			}
			loadScanResults();
		} else {
			startScan();
		}
	}

	private void applyFonts() {
		// Applies FontHelper's typeface to the size unit text and the action button across the
		// whole window.
		FontHelper.setFontTypeTransation(getWindow().getDecorView(), new int[]{R.id.tv_junk_total_size_unit, R.id.btn_action});
	}

	/**
	 * Builds one header per section list and tags both the header and its checkbox with the
	 * section key. Headers start non-clickable with the expand arrow hidden until refreshSection
	 * finds data. addHeaderView runs before setAdapter, and having a header makes ListView wrap
	 * the adapter in HeaderViewListAdapter, which sectionAdapter unwraps.
	 */
	private void initViews() {
		setPageTitle(R.string.page_junk_clean);
		sectionListViews.append(1, findViewById(ListView.class, R.id.lv_cache_junk));
		sectionListViews.append(2, findViewById(ListView.class, R.id.lv_apk_junk));
		sectionListViews.append(3, findViewById(ListView.class, R.id.lv_residual_junk));
		sectionListViews.append(4, findViewById(ListView.class, R.id.lv_ad_junk));
		sectionListViews.append(5, findViewById(ListView.class, R.id.lv_memory_junk));

		junkListView = findViewById(ListView.class, R.id.lv_junk_to_clean);
		junkListView.setAdapter(new JunkItemAdapter());

		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < sectionListViews.size(); i++) {
			View headerView = inflater.inflate(R.layout.layout_section_header_view, sectionListViews.valueAt(i), false);
			headerView.setTag(sectionListViews.keyAt(i));
			headerView.setOnClickListener(this);
			headerView.findViewById(R.id.iv_expand_status).setVisibility(View.INVISIBLE);
			headerView.findViewById(R.id.check_junk_section).setTag(sectionListViews.keyAt(i));
			TriCheckBox checkbox = (TriCheckBox) headerView.findViewById(R.id.check_junk_section);
			checkbox.setTag(sectionListViews.keyAt(i));
			checkbox.setListener(new TriCheckBox.TriCheckBoxListener() {
				@Override
				public void onStatusChanged(TriCheckBox element, int oldState, int newState) {
					// Only state 1 counts as checked; any other new state unticks the whole
					// section.
					onSectionChecked((int) element.getTag(), newState == 1);
				}
			});
			headerView.setClickable(false);
			((TextView) headerView.findViewById(R.id.tv_title)).setText(sectionTitles.get(sectionListViews.keyAt(i)));
			((TextView) headerView.findViewById(R.id.tv_title)).setGravity(Gravity.LEFT);
			sectionListViews.valueAt(i).addHeaderView(headerView);
			sectionListViews.valueAt(i).setAdapter(new SectionAdapter(sectionListViews.keyAt(i)));
			FontHelper.setFontTypeTransation(headerView, new int[]{R.id.tv_title, R.id.tv_junk_size});
		}
		findViewById(R.id.btn_action).setOnClickListener(this);
		applyFonts();
	}

	/**
	 * Filled with every cached item by loadScanResults and drained one entry per 100 ms tick by
	 * scanPathUpdater until showScanPath(false) clears it.
	 */
	public List<ItemNode<JunkListModel>> scanPaths = new ArrayList<ItemNode<JunkListModel>>();
	private void loadScanResults() {
		scanPaths.clear();
		for (int i = 0; i < sections.size(); i++) {
			// Adds to the current total; onJunkDataUpdate later overwrites it with the manager's
			// total once the posted updates run.
			totalJunkSize.set(totalJunkSize.get() + sections.valueAt(i).sectionSize);
			// The index is copied to a final local so each posted runnable updates its own
			// section.
			final int sectionIndex = i;
			TaskScheduler.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onJunkDataUpdate(JunkScanManager.getInstance(JunkCleanActivity.this).getScanVersion(),
							sections.keyAt(sectionIndex));
				}
			});
			scanPaths.addAll(JunkScanManager.getInstance(this).getSectionJunkData(sections.keyAt(i)));
			updateSectionCheckState(sections.keyAt(i));
			updateTotalSize();
		}
		showScanPath(true);
		// Finishes the replayed scan after one second, giving the path drain time to run.
		TaskScheduler.scheduleTaskOnUiThread(1000, new Runnable() {
			@Override
			public void run() {
				onScanFinished();
			}
		});
	}
	/**
	 * If stopScan already ran, the new scan is cancelled on the UI thread straight after starting.
	 */
	private void startScan() {
		scanning.set(true);
		JunkScanManager.getInstance(this).startScan(29, this);
		if (scanStopped) {
			TaskScheduler.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					JunkScanManager.getInstance(JunkCleanActivity.this).stopAllJob();
					Logger.debug("JunkCleanActivity", "stop allJob");
				}
			});
		}
	}

	private boolean scanStopped;
	private void stopScan() {
		// Blocks the action button until onScanFinished; scanInterrupted is set only when a scan
		// was really in progress.
		scanStopped = true;
		if (scanning.get()) {
			JunkScanManager.getInstance(this).stopAllJob();
			scanInterrupted.set(true);
		}
		scanning.set(false);
	}

	private long selectedSize = 0;
	/**
	 * Hides the section lists and shows the queue list, snapshots selectedSize, and kicks off the
	 * sequential clean loop.
	 */
	private void startClean() {
		cleanStarted = true;
		sizeBeforeClean = selectedSize;
		findViewById(R.id.btn_action).setEnabled(false);
		findViewById(R.id.layout_section_container).setVisibility(View.GONE);
		findViewById(R.id.lv_junk_to_clean).setVisibility(View.VISIBLE);
		collectSelectedItems();
		((JunkItemAdapter) junkListView.getAdapter()).notifyDataSetChanged();
		junkItemCount = junkToClean.size();
		cleanStartTime = System.currentTimeMillis();
		Analytics.logEvent("\u5783\u573e\u6e05\u7406\u6e05\u7406\u65f6\u95f4", true);
		cleanNextItem();
	}

	/**
	 * Builds the queue: state 1 adds the whole section, state 2 adds only checked rows, and state
	 * 3 adds nothing.
	 */
	private void collectSelectedItems() {
		junkToClean.clear();
		for (int i = 0; i < sections.size(); i++) {
			// the memory section (5) is always taken whole
			if (sections.keyAt(i) == 5 || sections.valueAt(i).checkState == 1) {
				junkToClean.addAll(sections.valueAt(i).junkItems);
			} else if (sections.valueAt(i).checkState == 2) {
				for (ItemNode junkItem : sections.valueAt(i).junkItems) {
					if (junkItem.checkStatus) {
						junkToClean.add(junkItem);
					}
				}
			}
		}
	}

	/**
	 * Item count taken when cleaning starts.
	 */
	private int junkItemCount = 0;
	/**
	 * Keeps what was not cleaned: state 3 sections whole, state 2 sections' unchecked rows, and
	 * nothing for state 1; section 5 is always kept whole. The cache is cleared first, so every
	 * section is rewritten, with fully selected ones saved as empty lists.
	 */
	private void saveSectionData() {
		JunkScanManager.getInstance(this).clearJunkCacheInfo();
		for (int i = 0; i < sections.size(); i++) {
			List<ItemNode<JunkListModel>> junkList = new ArrayList<ItemNode<JunkListModel>>();
			int sectionId = sections.keyAt(i);
			if (sectionId == 5 || sections.valueAt(i).checkState == 3) {
				junkList.addAll(sections.valueAt(i).junkItems);
			} else if (sections.valueAt(i).checkState == 2) {
				for (ItemNode junkItem : sections.valueAt(i).junkItems) {
					if (!junkItem.checkStatus) {
						junkList.add(junkItem);
					}
				}
			}
			JunkScanManager.getInstance(this).setSectionData(sectionId, junkList);
		}
	}

	/**
	 * Cleans only the head item; the item is removed in onJunkCleanItemEnd, which calls back here,
	 * so deletions run strictly one after another. The displayed size drops when each item starts
	 * and is floored at 0, so 120 MB left minus a 150 MB item shows 0.
	 */
	private void cleanNextItem() {
		if (junkToClean.size() == 0) {
			TaskScheduler.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The result is posted to the UI thread, where hasPartialJunk is computed
					// before showResult uses it.
					hasPartialJunk = hasNonCacheSections();
					showResult(!scanInterrupted.get() && !hasPartialJunk);
				}
			});
		} else {
			ItemNode<JunkListModel> junkItem = junkToClean.get(0);
			JunkCleanManager.getInstance(JunkCleanActivity.this).doJunkClean(junkItem,
					JunkScanManager.getInstance(JunkCleanActivity.this).getScanVersion(), true, JunkCleanActivity.this);
			selectedSize -= junkItem.getContent().size;
			if (selectedSize < 0) {
				selectedSize = 0;
			}
			String sizeText[] = NumberFormatUtils.formatSizeByteToArray(this, selectedSize, true);
			findViewById(TextView.class, R.id.tv_junk_total_size).setText(sizeText[0]);
			findViewById(TextView.class, R.id.tv_junk_total_size_unit).setText(sizeText[1]);
		}
		((JunkItemAdapter) junkListView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * True when any section's state is not 1, including sections left at 3 because they had no
	 * rows.
	 */
	private boolean hasNonCacheSections() {
		boolean hasNonCache = false;
		for (int i = 0; i < sections.size(); i++) {
			if (sections.valueAt(i).checkState != 1) {
				hasNonCache = true;
			}
		}
		return hasNonCache;
	}

	/**
	 * The timestamp written here drives the two-hour shortcut in onCreate. When allClean is false
	 * and hasPartialJunk is false, no timestamp is written. The exit event carries false here and
	 * true on back press, and setAppLanguage then closes the screen.
	 */
	private void showResult(boolean allClean) {
		if (allClean) {
			Prefs.setLong("last_junk_clean", System.currentTimeMillis());
		} else if (hasPartialJunk){
			Prefs.setLong("last_half_junk_clean", System.currentTimeMillis());
		}
		Intent gotoResultPage = IntentHelper.createActivityStartIntent(this, JunkCleanResultActivity.class);
		gotoResultPage.putExtra("intent_data", lastJunkSize);
		gotoResultPage.putExtra("back_to_main", shouldBackToMain());
		startActivity(gotoResultPage);
		resultLaunched = true;
		EventBus.getDefault().post(new FeatureExitEvent(false, getIntent().getIntExtra(FeatureFillView.EXTRA_FEATURE, 0)));
		setAppLanguage();
	}
	@Override
	public void onJunkDeletePath(int scanVersion, String path) {
		// Only filters by scan version; no per-path work is done.
		if (JunkScanManager.getInstance(JunkCleanActivity.this).getScanVersion() != scanVersion) {
			return;
		}
	}

	@Override
	public void onJunkCleanItemEnd(int scanVersion) {
		// A callback from another scan version is dropped without removing or advancing anything.
		if (JunkScanManager.getInstance(JunkCleanActivity.this).getScanVersion() == scanVersion) {
			if (junkToClean.size() > 0) {
				junkToClean.remove(0);
			}
			Logger.debug("JunkCleanActivity", "clean item finish");
			cleanNextItem();
		}
	}

	@Override
	public void onScanStart(int scanVersion) {
	}

	@Override
	public void onSucScanOnePath(int scanVersion, String pathInfo) {
		if (JunkScanManager.getInstance(this).getScanVersion() == scanVersion) {
			long curTime = System.currentTimeMillis();
			if (lastProgressTime.get() == 0) {
				lastProgressTime.set(curTime);
			} else {
				if (curTime - lastProgressTime.get() > 111 && scanProgress.get() < 95) {
					scanProgress.getAndIncrement();
					lastProgressTime.set(curTime);
				}
			}
			Logger.debug("JunkCleanActivity", "scan path finish");
		}
	}

	@Override
	public void onJunkDataUpdate(int scanVersion, int sectionId) {
		if (JunkScanManager.getInstance(this).getScanVersion() == scanVersion) {
			ListView listView = sectionListViews.get(sectionId);
			TextView tvJunkSize = (TextView) listView.findViewById(R.id.tv_junk_size);
			tvJunkSize.setText(NumberFormatUtils.formatFileSize(this, JunkScanManager.getInstance(this).getSectionJunkSize(sectionId), true, "0B"));
			sections.get(sectionId).junkItems = JunkScanManager.getInstance(this).getSectionJunkData(sectionId);
			sections.get(sectionId).sectionSize = JunkScanManager.getInstance(this).getSectionJunkSize(sectionId);
			sectionAdapter(sectionId).notifyDataSetChanged();
			totalJunkSize.set(JunkScanManager.getInstance(this).getTotalJunkSize());
			String sizeText[] = NumberFormatUtils.formatSizeByteToArray(this, totalJunkSize.get(), true);
			findViewById(TextView.class, R.id.tv_junk_total_size).setText(sizeText[0]);
			findViewById(TextView.class, R.id.tv_junk_total_size_unit).setText(sizeText[1]);

			Logger.debug("JunkCleanActivity", "section data change");
		}
	}

	@Override
	public void onScanSectionEnd(int scanVersion, int sectionId) {
		// At the end of a section, refreshSection re-reads the data, hides the spinner, and shows
		// or hides the header controls.
		if (JunkScanManager.getInstance(this).getScanVersion() == scanVersion) {
			refreshSection(sectionId);
			Logger.debug("JunkCleanActivity", "scan section finish");
		}
	}

	@Override
	public void onScanEnd(int scanVersion) {
		if (JunkScanManager.getInstance(this).getScanVersion() == scanVersion) {
			Logger.debug("JunkCleanActivity", "scan end");
			onScanFinished();
		}
	}

	@Override
	public void onScanInterrupted(int scanVersion) {
	}

	/**
	 * Reached from onScanEnd or one second after loadScanResults. It refreshes every section and
	 * opens the first non-empty one. A zero total from an uninterrupted scan goes straight to the
	 * result page, with no timestamp written because hasPartialJunk is still false.
	 */
	private void onScanFinished() {
		if (scanStartTime != 0) {
			Analytics.endTimedEvent("\u5783\u573e\u6e05\u7406\u626b\u63cf\u65f6\u95f4");
			scanStartTime = 0;
		}
		// 完成扫描
		scanning.set(false);
		scanStopped = false;
		long delay = 2000 / (100 - scanProgress.get());

		int firstNonEmptySection = -1;
		for (int i = 0; i < sectionListViews.size(); i++) {
			if (firstNonEmptySection == -1) {
				if (sections.valueAt(i).junkItems.size() > 0) {
					firstNonEmptySection = sections.keyAt(i);
				}
			}
			refreshSection(sectionListViews.keyAt(i));
		}
		findViewById(R.id.btn_action).setEnabled(true);
		if (firstNonEmptySection != -1) {
			toggleSectionExpanded(firstNonEmptySection);
		}
		if (totalJunkSize.get() == 0 && !scanInterrupted.get()) {
			showResult(false);
		}
		showScanPath(false);
		updateTotalSize();
	}

	/**
	 * An empty section gets a non-clickable header with a hidden checkbox. A non-empty one shows
	 * the checkbox and an arrow reset to rotation 0, whatever the adapter's expanded flag is.
	 */
	private void refreshSection(int sectionId) {
		sectionListViews.get(sectionId).findViewById(R.id.pb_scanning).setVisibility(View.INVISIBLE);
		sections.get(sectionId).junkItems = JunkScanManager.getInstance(this).getSectionJunkData(sectionId);
		sections.get(sectionId).sectionSize = JunkScanManager.getInstance(this).getSectionJunkSize(sectionId);
		if (sections.get(sectionId).sectionSize <= 0) {
			sectionListViews.get(sectionId).findViewById(R.id.layout_list_view_header).setClickable(false);
			sectionListViews.get(sectionId).findViewById(R.id.check_junk_section).setVisibility(View.INVISIBLE);
		} else {
			sectionListViews.get(sectionId).findViewById(R.id.layout_list_view_header).setClickable(true);
			sectionListViews.get(sectionId).findViewById(R.id.check_junk_section).setVisibility(View.VISIBLE);
			sectionListViews.get(sectionId).findViewById(R.id.iv_expand_status).setVisibility(View.VISIBLE);
			sectionListViews.get(sectionId).findViewById(R.id.iv_expand_status).setRotation(0);
			// the box shows its rows' state, after a fresh scan as after a cached one
			updateSectionCheckState(sectionId);
		}
	}

	/**
	 * Each fixed-rate tick posts to the UI thread and drops one path from the head, then cancels
	 * its own schedule once the list is empty.
	 */
	Runnable scanPathUpdater = new Runnable(){
		@Override
		public void run() {
			TaskScheduler.runOnUiThread(new Runnable() {
				public void run() {
					if(scanPaths.size() == 0){
						TaskScheduler.removeScheduledTask(scanPathUpdater);
					}else{
						scanPaths.remove(0);
					}
				}
			});
		}
	};

	private SectionAdapter sectionAdapter(int sectionId) {
		// Casting works because initViews added a header, so the ListView holds a
		// HeaderViewListAdapter around the SectionAdapter.
		return (SectionAdapter)((HeaderViewListAdapter) sectionListViews.get(sectionId).getAdapter()).getWrappedAdapter();
	}

	/**
	 * Flips the adapter flag; rows are listed only when expanded is false, and the arrow then
	 * points at 180.
	 */
	private void toggleSectionExpanded(int section) {
		SectionAdapter adapter = sectionAdapter(section);
		adapter.expanded = !adapter.expanded;
		adapter.notifyDataSetChanged();
		sectionListViews.get(section).findViewById(R.id.iv_expand_status).setRotation(adapter.expanded ? 0 : 180);
	}

	private void setSectionStatus(int sectionId, boolean status) {
		// During a scan the state is left alone; true maps to 1 and false to 3.
		if (!scanning.get()) {
			sections.get(sectionId).checkState = status ? 1 : 3;
			updateTotalSize();
		}
	}

	private void onSectionChecked(int sectionId, boolean checked) {
		// Rows are updated before the section state and total, so the redraw shows the new ticks.
		setSectionItemsChecked(sectionId, checked);
		setSectionStatus(sectionId, checked);
	}

	private void refreshSectionSelection(int sectionId) {
		updateSectionCheckState(sectionId);
		updateTotalSize();
	}

	/**
	 * Used only for state 2. Section 5 sums the memorySize of selected running apps in its single
	 * item; the other sections sum the sizes of checked rows.
	 */
	private long sectionSelectedSize(int sectionId) {
		long sectionSize = 0;
		if (sectionId == 5) {
			List<JunkRunningAppInfo> memoryJunkItems = sections.get(sectionId).junkItems.get(0).getContent().memoryJunkList;
			for (JunkRunningAppInfo memoryJunkItem : memoryJunkItems) {
				sectionSize = memoryJunkItem.hasSelect ? sectionSize + memoryJunkItem.memorySize : sectionSize;
			}
		} else {
			for (ItemNode junkItem : sections.get(sectionId).junkItems) {
				sectionSize += junkItem.checkStatus ? ((JunkListModel)junkItem.getContent()).size : 0;
			}
		}
		return sectionSize;
	}

	/**
	 * State 1 counts the full sectionSize, state 2 the checked rows, and state 3 nothing; for
	 * example, cache 100 MB all selected plus APK rows worth 20 MB ticked out of 50 gives 120 MB.
	 * The button is disabled at 0.
	 */
	private void updateTotalSize() {
		long totalSelectedSize = 0;
		for (int i = 0; i < sections.size(); i++) {
			SectionData sectionData = sections.valueAt(i);
			int sectionId = sections.keyAt(i);
			if (sectionData.checkState == 1) {
				totalSelectedSize += sections.valueAt(i).sectionSize;
			} else if(sectionData.checkState == 2) {
				totalSelectedSize += sectionSelectedSize(sectionId);
			}
		}
		String sizeText = NumberFormatUtils.formatFileSize(this, totalSelectedSize, true, "0B");
		String txt = String.format(getString(R.string.junk_to_clean), sizeText);
		findViewById(Button.class, R.id.btn_action).setText(txt);
		lastJunkSize = totalSelectedSize;
		selectedSize = totalSelectedSize;
		findViewById(Button.class, R.id.btn_action).setEnabled(selectedSize > 0);
	}

	private void setSectionItemsChecked(int sectionId, boolean checked) {
		List<ItemNode<JunkListModel>> sectionData = sections.get(sectionId).junkItems;
		if (sectionId == 5) {
			// Section 5 toggles hasSelect on each running app; a null list returns early, before
			// the adapter is refreshed.
			List<JunkRunningAppInfo> memoryJunkList = sectionData.get(0).getContent().memoryJunkList;
			if (memoryJunkList == null) {
				return;
			}
			for (JunkRunningAppInfo memoryItem : memoryJunkList) {
				memoryItem.hasSelect = checked;
			}
		} else {
			for (ItemNode<JunkListModel> junkItem : sectionData) {
				junkItem.setCheckStatus(checked);
			}
		}
		sectionAdapter(sectionId).notifyDataSetChanged();
	}

	// check states: 1 all selected, 2 partly selected, 3 none selected
	private void updateSectionCheckState(int sectionId) {
		int checkState;
		// Section 5 returns without changing its state when it has no item or no list. In other
		// sections, zero ticks gives 3, so an empty section is 3; 2 of 5 ticked gives 2, and 5 of
		// 5 gives 1. The header checkbox is set to match.
		List<ItemNode<JunkListModel>> sectionData = sections.get(sectionId).junkItems;
		int selectCount = 0;
		if (sectionId == 5) {
			List<JunkRunningAppInfo> selectItem = sectionData.isEmpty() ? null : sectionData.get(0).getContent().memoryJunkList;
			if (selectItem == null) {
				return;
			}
			for (JunkRunningAppInfo item : selectItem) {
				selectCount = item.hasSelect ? selectCount + 1 : selectCount;
			}
			if (selectCount <= 0) {
				checkState = 3;
			} else if (selectCount < selectItem.size()) {
				checkState = 2;
			} else {
				checkState = 1;
			}
		} else {
			checkState = 3;
			for (ItemNode junkItem : sectionData) {
				selectCount += junkItem.checkStatus ? 1 : 0;
			}
			if (selectCount > 0) {
				checkState = selectCount < sectionData.size() ? 2 : 1;
			}
		}
		sections.get(sectionId).checkState = checkState;
		((TriCheckBox) sectionListViews.get(sectionId).findViewById(R.id.layout_list_view_header).findViewById(R.id.check_junk_section
		)).setCheckStatus(checkState);
	}

	private class SectionData {
		/**
		 * Starts at 1, so a section counts as fully selected until its rows are checked.
		 */
		public int checkState = 1;
		public long sectionSize;
		public List<ItemNode<JunkListModel>> junkItems = new ArrayList<ItemNode<JunkListModel>>();

		public SectionData() {
		}
	}

	private class SectionAdapter extends BaseAdapter {
		protected int sectionId;
		/**
		 * Starts true, which means no rows are counted, so every section starts collapsed.
		 */
		protected boolean expanded = true;

		public SectionAdapter(int id) {
			sectionId = id;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (sectionId == 5) {
				List<ItemNode<JunkListModel>> selectItem = sections.get(sectionId).junkItems;
				// Section 5 rows are the running apps in its first item's memoryJunkList, and the
				// count is 0 when the section has no item.
				count = expanded ? 0 : selectItem.size() == 0 ? 0 : selectItem.get(0).getContent().memoryJunkList.size();
			} else {
				count = !expanded ? sections.get(sectionId).junkItems.size() : 0;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			if (sectionId == 5) {
				return sections.get(sectionId).junkItems.get(0).getContent().memoryJunkList.get(position);
			} else {
				return sections.get(sectionId).junkItems.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(JunkCleanActivity.this).inflate(R.layout.layout_junk_section_item, null);
				FontHelper.setFontTypeTransation(convertView, new int[]{R.id.tv_title});
				((TriCheckBox) ViewHolder.get(convertView, R.id.cb_junk_item_selector)).setListener(new TriCheckBox.TriCheckBoxListener() {
					@Override
					public void onStatusChanged(TriCheckBox element, int oldState, int newState) {
						// The position is read from the checkbox tag, which is reset on every
						// bind, because recycled views keep the listener created at first inflate.
						int position = (int) element.getTag();
						if (sectionId == 5) {
							((JunkRunningAppInfo)getItem(position)).hasSelect = newState == 1;
						} else {
							((ItemNode)getItem(position)).setCheckStatus(newState == 1);
						}
						refreshSectionSelection(sectionId);
					}
				});
			}
			if(sectionId == 5){
				JunkRunningAppInfo memoryJunkItem = (JunkRunningAppInfo)getItem(position);
				((TextView) ViewHolder.get(convertView, R.id.tv_title)).setText(PackageUtils.getNameByPackage(memoryJunkItem.packageName, true));
				((ImageView) ViewHolder.get(convertView, R.id.iv_icon)).setImageDrawable(PackageUtils.getPackageIcon(memoryJunkItem.packageName, true));
				((TextView) ViewHolder.get(convertView, R.id.tv_junk_size)).setText(NumberFormatUtils.formatFileSize(JunkCleanActivity.this, memoryJunkItem.memorySize, true, "0B"));
				((TriCheckBox) ViewHolder.get(convertView, R.id.cb_junk_item_selector)).setCheckStatus(memoryJunkItem.hasSelect ? 1 : 3);
			} else{
				ItemNode<JunkListModel> junkItem = (ItemNode<JunkListModel>) getItem(position);
				JunkListModel junkModel = junkItem.getContent();
				((TextView) ViewHolder.get(convertView, R.id.tv_title)).setText(junkModel.appName);
				((TextView) ViewHolder.get(convertView, R.id.tv_junk_size)).setText(NumberFormatUtils.formatFileSize(JunkCleanActivity.this, junkModel.size, true, "0B"));
				// Sections 4 and 3 use fixed icons; the rest use the app icon from packageName.
				if (sectionId == 4) {
					((ImageView) ViewHolder.get(convertView, R.id.iv_icon)).setImageResource(R.drawable.ico_junk_ad);
				} else if (sectionId == 3) {
					((ImageView) ViewHolder.get(convertView, R.id.iv_icon)).setImageResource(R.drawable.ico_junk_record);
				} else {
					((ImageView) ViewHolder.get(convertView, R.id.iv_icon)).setImageDrawable(PackageUtils.getPackageIcon(junkModel.packageName, true));
				}
				((TriCheckBox) ViewHolder.get(convertView, R.id.cb_junk_item_selector)).setCheckStatus(junkItem.checkStatus ? 1 : 3);
			}
			((TriCheckBox) ViewHolder.get(convertView, R.id.cb_junk_item_selector)).setTag(position);
			return convertView;
		}
	}

	/**
	 * Shows the cleaning queue; each notify after a removal shortens the list by one.
	 */
	private class JunkItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return junkToClean.size();
		}

		@Override
		public Object getItem(int position) {
			return junkToClean.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(JunkCleanActivity.this).inflate(R.layout.layout_junk_section_item, null);
				FontHelper.setFontTypeTransation(convertView, new int[]{R.id.tv_title});
			}
			ItemNode<JunkListModel> junkItem = (ItemNode<JunkListModel>) getItem(position);
			JunkListModel junkModel = junkItem.getContent();
			// Type 10 uses the fixed ad icon and the stored appName; other types resolve both the
			// name and the icon from packageName.
			if (junkModel.mJunkType == 10) {
				((ImageView) ViewHolder.get(convertView, R.id.iv_icon)).setImageResource(R.drawable.ico_junk_ad);
				((TextView) ViewHolder.get(convertView, R.id.tv_title)).setText(junkModel.appName);
			} else {
				((ImageView) ViewHolder.get(convertView, R.id.iv_icon)).setImageDrawable(PackageUtils.getPackageIcon(junkModel.packageName));
				((TextView) ViewHolder.get(convertView, R.id.tv_title)).setText(PackageUtils.getNameByPackage(junkModel.packageName));
			}
			((TextView) ViewHolder.get(convertView, R.id.tv_junk_size)).setText(NumberFormatUtils.formatFileSize(JunkCleanActivity.this, junkModel.size, true, "0B"));
			return convertView;
		}
	}

		/**
		 * true starts draining scanPaths every 100 ms from time 0; false cancels the task and
		 * empties the list. Exceptions from the scheduler are printed and swallowed.
		 */
		public void showScanPath(boolean display){
		try{
			if(display){
				TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0, 100, scanPathUpdater);
			}else{
				TaskScheduler.removeScheduledTask(scanPathUpdater);
				scanPaths.clear();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
