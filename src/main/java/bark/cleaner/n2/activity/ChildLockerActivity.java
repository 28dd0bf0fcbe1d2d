/*
 * Lists the launchable installed apps in three groups (recommended, other and a few system apps)
 * and lets the user lock or unlock each one, behind a password and, on newer Android, the
 * usage-access permission. After a short delay a background scan posts one SecurityItem event per
 * package and then a finish event. The main-thread handlers collect these in batches, file them
 * into the group lists, and re-sort so locked apps come first. Toggling a lock updates the
 * in-memory locked list at once, then saves it through LockerAppDao on a background task and posts
 * LockerAppsChangedEvent. The fields pendingLockPackage and fromLockerCard carry a lock request
 * across the password view, the permission screen and the guide dialog, so the order of those
 * callbacks matters.
 */
package bark.cleaner.n2.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.n2.lock.LockConfig;
import bark.cleaner.n2.model.dao.IllegalAccessDao;
import bark.cleaner.n2.model.dao.LockerAppDao;
import bark.cleaner.n2.model.event.AppScanFinishedEvent;
import bark.cleaner.n2.model.event.IllegalAccessChangedEvent;
import bark.cleaner.n2.model.event.LockerAppsChangedEvent;
import bark.cleaner.n2.model.event.ShowAuthorityGuideEvent;
import bark.cleaner.n2.model.event.SecurityItem;
import bark.cleaner.model.pojo.IllegalAccessInfo;
import bark.cleaner.n2.view.ListViewForScrollView;
import bark.cleaner.n2.view.ViewHolder;
import bark.cleaner.n2.view.dialog.EmailSetDialog;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.manager.AppInfoManager;
import bark.cleaner.manager.FontHelper;
import bark.cleaner.manager.UsageStatsPermission;
import bark.cleaner.n2.util.Analytics;
import bark.cleaner.n2.util.DisplayUtils;
import bark.cleaner.n2.util.NumberFormatUtils;
import bark.cleaner.n2.util.PackageUtils;
import bark.cleaner.n2.util.RecommendedApps;
import bark.cleaner.n2.util.StringUtils;
import bark.cleaner.report.Logger;

import de.greenrobot.event.EventBus;

import thirdparty.locker.prefs.LockerPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own click listener, as the callback for the password view hiding, and as the
 * callback for the e-mail dialog used before locking a system app.
 */
public class ChildLockerActivity extends BaseActivity implements View.OnClickListener, LockConfig.PasswordViewListener, EmailSetDialog.EmailSetListener {

    /**
     * Formats each app's latest illegal-access timestamp for its row; it is used only from
     * bindItemView.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private EditText searchEdit;
    /**
     * Created in onCreate and used by updateUI to sort each adapter's list in place.
     */
    private AppNameComparator appComparator;
    /**
     * Package names of locked apps, read from LockerAppDao. The comparator, the row icons and
     * toggleLock all read this list, so it must match what the DAO stores.
     */
    private List<String> lockedApps;
    /**
     * Packages already placed in a group; repeated SecurityItem events for them are ignored.
     */
    Set<String> scannedPackages;
    /**
     * How many scan results are buffered before the lists are flushed and redrawn;
     * scanInstalledApps raises it for large installs.
     */
    private int scanBatchSize = 5;
    /**
     * Number of buffered scan results not yet flushed; it is reset to zero by
     * flushPendingScanResults.
     */
    private int pendingScanCount;
    private List<String> pendingScanPackages;
    private List<String> recommendAppList;
    private List<String> otherAppList;
    private List<String> systemAppList;
    /**
     * Guards the swap of illegalAccessInfos together with the refresh of lastIllegalAccessTimes,
     * because onEventAsync can run that pair off the main thread.
     */
    private Object illegalAccessLock = new Object();
    private List<IllegalAccessInfo> illegalAccessInfos;
    /**
     * Latest illegal-access time per package. It is a synchronized map because the async event
     * handler writes it while bindItemView reads it on the UI thread; entries are only added or
     * raised, never removed.
     */
    private Map<String, Long> lastIllegalAccessTimes = Collections.synchronizedMap(new HashMap<String, Long>());
    private int pendingUpdateCount = 0;

    private ListViewForScrollView recommendListView;
    private ListViewForScrollView otherListView;
    private ListViewForScrollView systemListView;
    private AppListAdapter recommendAdapter;
    private AppListAdapter otherAdapter;
    private AppListAdapter systemAdapter;

    private String searchKeyword = "";

    /**
     * Set once loadLockerData has started the scan; until then a search edit only refilters and
     * does not redraw.
     */
    private boolean listsLoaded = false;
    private LockConfig passwordView;
    /**
     * These flags hold each section's collapsed state for changeViewVisible; the card flags track
     * a visit that came from the locker card on the main screen.
     */
    private AtomicBoolean otherListExpanded = new AtomicBoolean(false);
    private AtomicBoolean recommendListExpanded = new AtomicBoolean(false);
    private AtomicBoolean fromLockerCard = new AtomicBoolean(false);
    private AtomicBoolean passwordSetFromCard = new AtomicBoolean(false);
    private AtomicBoolean systemListExpanded = new AtomicBoolean(false);
    private Dialog guideDialog;
    private Button guideConfirmButton;
    /**
     * 应用锁悬浮窗显示的应用的列表
     */
    private ArrayList<String> importAppList;
    /**
     * Package waiting to be locked once permission and password are available.
     */
    private String pendingLockPackage;

    /**
     * Setup order matters: the lists must exist and the activity must be registered on EventBus
     * before the scan can start, and initViews must create the password view before
     * checkPasswordOrPermission uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_locker);
        application = ApplicationEx.getInstance();
        scannedPackages = new HashSet<>();
        recommendAppList = new ArrayList<>();
        otherAppList = new ArrayList<>();
        systemAppList = new ArrayList<>();
        pendingScanPackages = new ArrayList<>();
        lockedApps = new ArrayList<>();
        appComparator = new AppNameComparator();
        importAppList = new ArrayList<>();

        // Replaces the empty list made just above with the stored locked apps.
        lockedApps = LockerAppDao.getLockerAppList();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews();
        bindClickListeners();

        // When neither the login nor the set-password view is shown, the lists load right away;
        // otherwise loadLockerData runs from onPasswordViewHide once the view closes.
        if (!checkPasswordOrPermission()) {
            loadLockerData();
        }
        Intent intent = getIntent();
        // Packages shown on the main-screen locker card; the guide dialog and the card flow lock
        // these.
        importAppList = intent.getStringArrayListExtra("showImportAppList");
        boolean comeFromLockerCardView = intent.getBooleanExtra("comeFromlockerCard", false);
        // From the card with a password already set, the guide opens only if the intent asks for
        // it; without a password it always opens.
        if (comeFromLockerCardView) {
            lockedApps = LockerAppDao.getLockerAppList();
            fromLockerCard.set(true);
            if (LockConfig.isPasswordStored(this)) {
                boolean openGuide = intent.getBooleanExtra("main_cardview_open_guide_dialog", false);
                if (openGuide) {
                    showGuideDialog();
                }
            } else {
                showGuideDialog();
            }
        }
    }

    /**
     * Builds the locker guide dialog from the card's app list. With more than four apps it shows
     * three icons and a "more" icon; with four or fewer it shows them all. For example, 6 apps
     * give 3 icons plus "more", and 4 apps give 4 icons.
     */
    private void showGuideDialog() {
        View guideView = getLayoutInflater().inflate(R.layout.dialog_locker_guide, null);
        FontHelper.setFontTypeTransation(guideView, new int[]{R.id.tv_locker_guide_title, R.id.tv_locker_guide_content});
        guideConfirmButton = (Button) guideView.findViewById(R.id.btn_locker_guide_confirm);

        LinearLayout fillAppsContainer = (LinearLayout) guideView.findViewById(R.id.layout_featrue_fill_locker_apps);
        int shownCount = importAppList.size() > 4 ? 3 : importAppList.size();
        for (int ii = 0; ii < shownCount; ii++) {
            RelativeLayout v = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_guide_locker_item, null);
            // The item is inflated without a parent, so its root is the item layout itself; its
            // first child is taken as the icon view.
            RelativeLayout rootContainer = (RelativeLayout) v.getRootView();
            ImageView iconItem = (ImageView) rootContainer.getChildAt(0);
            Bitmap bitmap = PackageUtils.getPackageBitmapIcon(importAppList.get(ii));
            iconItem.setImageBitmap(bitmap);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dp2Px(40), DisplayUtils.dp2Px(40));
            lp.rightMargin = DisplayUtils.dp2Px(24);
            rootContainer.setLayoutParams(lp);
            fillAppsContainer.addView(rootContainer);
        }
        if (importAppList.size() > 4) {
            ImageView moreIcon = new ImageView(ApplicationEx.getInstance());
            moreIcon.setBackgroundResource(R.drawable.ico_more);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dp2Px(40), DisplayUtils.dp2Px(40));
            lp.rightMargin = DisplayUtils.dp2Px(24);
            moreIcon.setLayoutParams(lp);
            fillAppsContainer.addView(moreIcon);
        }

        guideDialog = new Dialog(ChildLockerActivity.this, R.style.dialog);
        guideDialog.setCanceledOnTouchOutside(true);
        guideDialog.setContentView(guideView);
        // Dismissing the dialog in any way ends the card flow; the confirm handler puts the flag
        // back with a delayed task when it needs to.
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                fromLockerCard.set(false);
            }
        });
        guideDialog.getWindow().setWindowAnimations(R.style.lokerGuideDialogWindowAnim);
        guideDialog.show();
        // The confirm click is routed to onClick under btn_locker_guide_confirm.
        guideConfirmButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a change-password view along with its input-type switch, then clears
        // focus from the search box, and only then finishes; other password modes do not stop the
        // finish.
        if (passwordView != null) {
            if (passwordView.currentMode() == LockConfig.PasswordMode.CHANGE_PASSWORD) {
                passwordView.hidePasswordView();
                findViewById(R.id.switch_input_panel_ripple).setVisibility(View.GONE);
                return;
            }
        }
        if (searchEdit.isFocused()) {
            searchEdit.clearFocus();
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration was guarded in onCreate, so unregistering is guarded the same way.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Handles the return from the permission flow (4096) and from the menu screen started in
     * onMenuClicked (8192). Exceptions are logged and swallowed, so a failure here never reaches
     * the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (4096 == requestCode) {
                // In the card flow a granted permission toggles every card app if a password
                // exists, or else opens set-password; onPasswordViewHide then finishes the card
                // flow. A refused permission just ends the card flow.
                if (fromLockerCard.get()) {
                    if (UsageStatsPermission.isStatAccessPermissionAllow(ChildLockerActivity.this, false)) {
                        if (LockConfig.isPasswordStored(this)) {
                            // Password already set: lock the apps shown on the card
                            for (int ii = 0; ii < importAppList.size(); ii++) {
                                // Each card app is toggled through the recommended adapter,
                                // whichever group it is listed in.
                                recommendAdapter.toggleLock(importAppList.get(ii));
                                recommendAdapter.notifyDataSetChanged();
                            }
                            fromLockerCard.set(false);
                        } else {
                            Analytics.logEvent("\u5e94\u7528\u9501-\u6388\u6743-\u6210\u529f");
                            showPasswordMode(LockConfig.PasswordMode.SET_PASSWORD);
                        }
                    } else {
                        fromLockerCard.set(false);
                    }

                } else if (UsageStatsPermission.isStatAccessPermissionAllow(ChildLockerActivity.this, false) && pendingLockPackage != null) {
                    if (LockConfig.isPasswordStored(this)) {
                        if (!StringUtils.isEmpty(pendingLockPackage)) {
                            if (recommendAdapter.apps.contains(pendingLockPackage)) {
                                recommendAdapter.toggleLock(pendingLockPackage);
                            } else {
                                otherAdapter.toggleLock(pendingLockPackage);
                            }
                        }
                        // The request is spent once acted on; if the password is still missing, it
                        // stays for onPasswordViewHide to handle.
                        pendingLockPackage = null;
                    } else {
                        Analytics.logEvent("\u5e94\u7528\u9501-\u6388\u6743-\u6210\u529f");
                        showPasswordMode(LockConfig.PasswordMode.SET_PASSWORD);
                    }
                    EventBus.getDefault().post(new LockerAppsChangedEvent());
                }
            } else if (8192 == requestCode) {
                // A result code of 1 from the menu screen opens the change-password view.
                if (1 == resultCode) {
                    showPasswordMode(LockConfig.PasswordMode.CHANGE_PASSWORD);
                }
            }
        } catch (Exception error) {
            Logger.error(error);
        }
    }

    /**
     * Shows the password view in the given mode after resetting the input-visible flag and
     * choosing the switch button background from the current lock type, which is shared static
     * state in LockConfig.
     */
    private void showPasswordMode(LockConfig.PasswordMode mode) {
        LockConfig.passwordInputVisible = false;
        if (LockConfig.LockType.DIGITS4 == LockConfig.currentLockType) {
            findViewById(ImageView.class, R.id.switch_input_panel).setBackgroundResource(R.drawable.switch_shoushi);
        } else {
            findViewById(ImageView.class, R.id.switch_input_panel).setBackgroundResource(R.drawable.switch_jianpan);
        }
        passwordView.showPasswordView(mode);
    }

    public void onContainerClicked(View view) {
        searchEdit.clearFocus();
    }

    public void onMenuClicked(View view) {
        // The request code 8192 is the one onActivityResult checks to offer a password change.
        startActivityForResult(new Intent(this, ChildLockerMenuActivity.class), 8192);
    }

    /**
     * The three adapters start out sharing the live group lists, so scan results added to those
     * lists show up without reassigning the adapters. The list types 1, 3 and 2 mark recommended,
     * other and system; type 2 needs an e-mail before locking.
     */
    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.et_app_filter);
        recommendListView = (ListViewForScrollView) findViewById(R.id.recomendgamelist);
        otherListView = (ListViewForScrollView) findViewById(R.id.otherappsList);
        systemListView = (ListViewForScrollView) findViewById(R.id.system_app_list);

        FontHelper.setFontTypeTransation(getWindow().getDecorView(), new int[]{
                R.id.tv_locker_title,
                R.id.tv_important_app,
                R.id.tv_app_others,
                R.id.tv_app_sys});

        recommendAdapter = new AppListAdapter(this, recommendListView, recommendAppList, 1);
        recommendListView.setAdapter(recommendAdapter);
        otherAdapter = new AppListAdapter(this, otherListView, otherAppList, 3);
        otherListView.setAdapter(otherAdapter);
        systemAdapter = new AppListAdapter(this, systemListView, systemAppList, 2);
        systemListView.setAdapter(systemAdapter);

        passwordView = new LockConfig(this, this);

        setPageTitle(R.string.page_app_locker);

        ImageView rightView = findViewById(ImageView.class, R.id.img_right_titile);
        // 设置应用程序锁右上角 图标
        rightView.setBackgroundResource(R.drawable.ic_settings);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The keyword is lowercased so the match in filterAppsByKeyword ignores case.
                searchKeyword = (charSequence + "").toLowerCase();
                // With an empty keyword each adapter gets its source list itself. With a keyword
                // it gets a snapshot copy, so apps scanned later appear only after the next edit.
                recommendAdapter.apps = filterAppsByKeyword(recommendAppList);
                otherAdapter.apps = filterAppsByKeyword(otherAppList);
                systemAdapter.apps = filterAppsByKeyword(systemAppList);
                if (listsLoaded) {
                    updateUI();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * All these views send their clicks to onClick.
     */
    private void bindClickListeners() {
        bindClicks(new int[]{
                R.id.img_right_titile,
                R.id.switch_input_panel,
                R.id.otherapps,
                R.id.recommendgames,
                R.id.system_apps
        }, this);
    }

    /**
     * Returns true when a password view is shown: the login view if a password is stored, or the
     * set-password view on API 19+ once usage access is granted. The login result comes from
     * showPasswordView.
     */
    private boolean checkPasswordOrPermission() {
        boolean flag = true;
        if (LockConfig.isPasswordStored(this)) {
            Log.d("pwd", "password isn't empty, have to log in...");
            flag = passwordView.showPasswordView(LockConfig.PasswordMode.LOG_IN);
        } else if (Build.VERSION.SDK_INT >= 19 && UsageStatsPermission.isStatAccessPermissionAllow(this, true)) {
            passwordView.showPasswordView(LockConfig.PasswordMode.SET_PASSWORD);
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Returns a new list of packages whose cached app name contains the keyword, or the source
     * list itself when the keyword is empty. For example, the keyword "ma" keeps apps named "Maps"
     * and "Gmail".
     */
    private List<String> filterAppsByKeyword(List<String> sourceApps) {
        List<String> filterApps;
        if (!StringUtils.isEmpty(searchKeyword)) {
            filterApps = new ArrayList<>();
            for (String packageName : sourceApps) {
                if (AppInfoManager.getInstance().getAppNameFromCache(packageName).toLowerCase().contains(searchKeyword)) {
                    filterApps.add(packageName);
                }
            }
        } else {
            filterApps = sourceApps;
        }
        return filterApps;
    }

    /**
     * Returns whether a lock may go ahead now. Below API 21 only a stored password is needed:
     * without one, the package is remembered (outside the card flow) and set-password opens. On
     * API 21+ only usage access is checked, so this can return true before a password exists.
     */
    private boolean requestAccessPermission(String packageName) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT < 21) {
            if (!LockConfig.isPasswordStored(this)) {
                if (!fromLockerCard.get()) {
                    pendingLockPackage = packageName;
                }
                showPasswordMode(LockConfig.PasswordMode.SET_PASSWORD);
                hasPermission = false;
            }
        } else if (!UsageStatsPermission.isStatAccessPermissionAllow(this, true)) {
            // The card flow leaves the permission request to the guide dialog's confirm handler,
            // so here it only reports false.
            if (fromLockerCard.get()) {
                hasPermission = false;
            } else {
                // The analytics session is opened and closed around this one event because the
                // call can come from a row click outside any session.
                Analytics.onStartSession(ApplicationEx.getInstance());
                Analytics.logEvent("\u5e94\u7528\u9501-\u6388\u6743");
                Analytics.onEndSession(ApplicationEx.getInstance());
                UsageStatsPermission.requestStatAccessPermission(ChildLockerActivity.this);
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    /**
     * The first call clears and reloads every group, the locked list and the illegal-access data,
     * then starts the scan. Later calls only refresh the title icon and re-announce the locked
     * apps when a password exists.
     */
    private void loadLockerData() {
        if (LockConfig.isPasswordStored(this)) {
            findViewById(R.id.img_right_titile).setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new LockerAppsChangedEvent());
        }
        if (!listsLoaded) {
            scannedPackages.clear();
            recommendAppList.clear();
            otherAppList.clear();
            systemAppList.clear();
            lockedApps = LockerAppDao.getLockerAppList();
            synchronized (illegalAccessLock) {
                illegalAccessInfos = IllegalAccessDao.getIllegalAccessInfoList();
                updateIllegalAccessTimes();
            }
            scanInstalledApps();
            // Set right after the scan is scheduled, not when it ends, so search edits redraw
            // while results are still arriving.
            listsLoaded = true;
        }
    }

    /**
     * Hides a group's header when its visible list is empty; otherwise it sorts that list in place
     * with locked apps first and shows its locale-formatted count. Because an unfiltered adapter
     * holds the source list itself, sorting also reorders the source.
     */
    private void updateUI() {
        Logger.d("ChildLockerActivity", "updateUI start");
        if (recommendAdapter.apps.size() == 0) {
            findViewById(R.id.recommendgames).setVisibility(View.GONE);
        } else {
            findViewById(R.id.recommendgames).setVisibility(View.VISIBLE);
            Collections.sort(recommendAdapter.apps, appComparator);
            findViewById(TextView.class, R.id.tv_recommendgamescount).setText(NumberFormatUtils.formatLocaleInteger(recommendAdapter.apps.size()));
        }
        recommendAdapter.notifyDataSetChanged();
        if (otherAdapter.apps.size() == 0) {
            findViewById(R.id.otherapps).setVisibility(View.GONE);
        } else {
            findViewById(R.id.otherapps).setVisibility(View.VISIBLE);
            Collections.sort(otherAdapter.apps, appComparator);
            findViewById(TextView.class, R.id.tv_otherAppCount).setText(NumberFormatUtils.formatLocaleInteger(otherAdapter.apps.size()));
        }

        if (systemAdapter.apps.size() == 0) {
            findViewById(R.id.system_apps).setVisibility(View.GONE);
        } else {
            findViewById(R.id.system_apps).setVisibility(View.VISIBLE);
            Collections.sort(systemAdapter.apps, appComparator);
            findViewById(TextView.class, R.id.tv_sys_app_count).setText(NumberFormatUtils.formatLocaleInteger(systemAdapter.apps.size()));
        }
        otherAdapter.notifyDataSetChanged();
        systemAdapter.notifyDataSetChanged();
        pendingUpdateCount = 0;
        Logger.d("ChildLockerActivity", "updateUI end");
    }

    /**
     * Keeps the latest timestamp seen per package. For example, records (pkg, 100) and then (pkg,
     * 50) leave 100. The caller must hold illegalAccessLock.
     */
    private void updateIllegalAccessTimes() {
        for (IllegalAccessInfo info : illegalAccessInfos) {
            if (lastIllegalAccessTimes.containsKey(info.packageName)) {
                long lastTime = lastIllegalAccessTimes.get(info.packageName);
                if (info.timeStamp > lastTime) {
                    lastIllegalAccessTimes.put(info.packageName, info.timeStamp);
                }
            } else {
                lastIllegalAccessTimes.put(info.packageName, info.timeStamp);
            }
        }
    }

    /**
     * Runs on an EventBus background thread, so the reload and merge stay under the same lock used
     * by loadLockerData.
     */
    public void onEventAsync(IllegalAccessChangedEvent event) {
        synchronized (illegalAccessLock) {
            illegalAccessInfos = IllegalAccessDao.getIllegalAccessInfoList();
            updateIllegalAccessTimes();
        }
    }

    /**
     * Collects one scan result. Only the four listed platform apps go straight into the system
     * group, and other system-flagged apps are filed like user apps. Every new package is
     * buffered, and a full batch is flushed and redrawn.
     */
    public void onEventMainThread(SecurityItem event) {
        if (isFinishing()) return;
        if (!scannedPackages.contains(event.packageName)) {
            if (event.level == SecurityItem.SecurityLevel.SYS) {
                if (event.packageName.equals("com.android.systemui")
                        || event.packageName.equals("com.android.dialer")
                        || event.packageName.equals("com.android.settings")
                        || event.packageName.equals("com.android.packageinstaller")) {
                    systemAppList.add(event.packageName);
                }
            }
            pendingScanPackages.add(event.packageName);
            pendingScanCount++;
            if (pendingScanCount >= scanBatchSize) {
                flushPendingScanResults();
                updateUI();
            }
        }
    }

    /**
     * Flushes the final partial batch, since fewer than scanBatchSize results left in the buffer
     * would otherwise never appear.
     */
    public void onEventMainThread(AppScanFinishedEvent event) {
        if (isFinishing()) return;
        if (pendingScanCount > 0) {
            flushPendingScanResults();
            updateUI();
        }
    }

    /**
     * Files each buffered package into the recommended group if RecommendedApps lists it, or into
     * the other group, skipping those already put in the system group. Every buffered package is
     * marked as scanned.
     */
    private void flushPendingScanResults() {
        for (int i = 0; i < pendingScanPackages.size(); i++) {
            String packageName = pendingScanPackages.get(i);
            if (!systemAppList.contains(packageName)) {
                if (!RecommendedApps.PACKAGES.contains(packageName)) {
                    otherAppList.add(packageName);
                    Log.d("app", packageName);
                } else {
                    recommendAppList.add(packageName);
                }
            }
            scannedPackages.add(packageName);
        }
        pendingScanPackages.clear();
        pendingScanCount = 0;
    }

    /**
     * After a 500 ms delay, walks every installed package, skipping those with no launch intent
     * and this app itself. For each remaining one it queues a task that posts SecurityItem marked
     * SYS or NOTDECISION from the FLAG_SYSTEM bit. The finish event is queued last.
     */
    private void scanInstalledApps() {
        TaskScheduler.schedule(500, new Runnable() {
            @Override
            public void run() {
                Logger.d("ChildLockerActivity", "start parseApps");
                final List<PackageInfo> pis = AppInfoManager.getInstance().getPackageInfoList(false);
                // The batch size is about one thirtieth of the installed count, never below 5. For
                // example, 300 packages give 10, and 90 give max(3, 5) = 5.
                scanBatchSize = Math.max(pis.size() / 30, 5);
                for (int i = 0; i < pis.size(); i++) {
                    // Stops queuing packages once the activity is finishing; the finish event is
                    // still queued.
                    if (isFinishing()) {
                        break;
                    }
                    final PackageInfo packageInfo = pis.get(i);
                    final String packageName = packageInfo.packageName;
                    Intent intent = getPackageManager().getLaunchIntentForPackage(packageInfo.packageName);
                    if (intent == null) {
                        //doNothing
                    } else if (!packageInfo.packageName.equals(getPackageName())) {
                        TaskScheduler.scheduleInQueue(new Runnable() {
                            @Override
                            public void run() {
                                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                    EventBus.getDefault().post(new SecurityItem(packageName, SecurityItem.SecurityLevel.SYS));
                                } else {
                                    EventBus.getDefault().post(new SecurityItem(packageName, SecurityItem.SecurityLevel.NOTDECISION));
                                }
                            }
                        });
                    }
                }
                TaskScheduler.scheduleInQueue(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new AppScanFinishedEvent());
                    }
                });
                Logger.d("ChildLockerActivity", "end parseApps");
            }
        });
    }

    /**
     * Flips a section between hidden and shown. Starting from false, the first tap hides the list
     * and sets the flag; the next tap shows it again, rotates the arrow 180 degrees and clears the
     * flag.
     */
    public void changeViewVisible(ListView listView, ImageView imageView, AtomicBoolean flag) {
        if (!flag.get()) {
            listView.setVisibility(View.GONE);
            imageView.setRotation(0);
            flag.set(true);
        } else {
            imageView.setRotation(180);
            listView.setVisibility(View.VISIBLE);
            flag.set(false);
        }
    }

    /**
     * Runs when the password view closes. It loads the lists if needed, finishes a lock that was
     * waiting for a password, and then asks for usage access if it is still missing.
     */
    @Override
    public void onPasswordViewHide() {
        findViewById(R.id.img_right_titile).setVisibility(View.VISIBLE);
        loadLockerData();
        if (fromLockerCard.get()) {
            /**设置密码成功，锁住主界面的几个图标*/
            if (LockConfig.isPasswordStored(this)) {
                for (int ii = 0; ii < importAppList.size(); ii++) {
                    recommendAdapter.toggleLock(importAppList.get(ii));
                    recommendAdapter.notifyDataSetChanged();
                }
                // Records that the card apps were locked right after a password was set from the
                // card flow.
                passwordSetFromCard.set(true);
                fromLockerCard.set(false);
            }
            requestAccessPermission("");
        } else {
            // Outside the card flow the remembered package is looked up in the groups' visible
            // lists to pick the adapter; a system app without a stored lock e-mail first opens the
            // e-mail dialog, which finishes the lock in onEmailSetSuc.
            if (pendingLockPackage != null && LockConfig.isPasswordStored(this)) {
                if (recommendAdapter.apps.contains(pendingLockPackage)) {
                    recommendAdapter.toggleLock(pendingLockPackage);
                } else if (systemAdapter.apps.contains(pendingLockPackage)) {
                    // System apps need a lock e-mail address before they can be locked
                    LockerPreferences sharedPreferences = new LockerPreferences(ApplicationEx.getInstance());
                    String mail = sharedPreferences.getString(R.string.pref_key_lock_emailaddr);
                    if (StringUtils.isEmpty(mail)) {
                        EmailSetDialog dialog = new EmailSetDialog(ChildLockerActivity.this);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setData(pendingLockPackage);
                        dialog.setListener(this);
                        dialog.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        dialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        dialog.show();
                    } else {
                        systemAdapter.toggleLock(pendingLockPackage);
                    }
                } else {
                    otherAdapter.toggleLock(pendingLockPackage);
                }
                pendingLockPackage = null;
            }
            requestAccessPermission("");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Swaps the shared lock type between four digits and pattern, then reopens the
            // password view as change-password if a password exists, or as set-password otherwise.
            case R.id.switch_input_panel:
                Log.d("pwd", "switch input panel.");
                if (LockConfig.LockType.DIGITS4 == LockConfig.currentLockType) {
                    LockConfig.currentLockType = LockConfig.LockType.PATTERN;
                } else {
                    LockConfig.currentLockType = LockConfig.LockType.DIGITS4;
                }
                LockConfig.passwordInputVisible = false;

                if (LockConfig.LockType.DIGITS4 == LockConfig.currentLockType) {
                    findViewById(ImageView.class, R.id.switch_input_panel).setBackgroundResource(R.drawable.switch_shoushi);
                } else {
                    findViewById(ImageView.class, R.id.switch_input_panel).setBackgroundResource(R.drawable.switch_jianpan);
                }
                passwordView.showPasswordView(LockConfig.isPasswordStored(this) ? LockConfig.PasswordMode.CHANGE_PASSWORD : LockConfig.PasswordMode.SET_PASSWORD);
                break;
            case R.id.recommendgames:
                changeViewVisible(recommendListView, (ImageView) findViewById(R.id.iv_recommend_arrow), recommendListExpanded);
                break;
            case R.id.system_apps:
                Log.d("pwd", "system clicked.");
                changeViewVisible(systemListView, (ImageView) findViewById(R.id.iv_sys_arrow), systemListExpanded);
                break;
            case R.id.otherapps:
                Log.d("pwd", "otherapps clicked.");
                changeViewVisible(otherListView, (ImageView) findViewById(R.id.iv_other_arrow), otherListExpanded);
                break;
            case R.id.btn_locker_guide_confirm:
                // Confirming the guide either proceeds when permission is in place (locking the
                // card apps or asking for a password) or, on API 21+, opens the usage-access
                // screen and, 500 ms later, posts the event that shows the authority guide.
                boolean hasPermission = requestAccessPermission("");
                if (hasPermission) {
                    boolean openGuide = getIntent().getBooleanExtra("main_cardview_open_guide_dialog", false);
                    if (openGuide) {
                        // This path toggles the card apps only when both the intent flag and a
                        // stored password are present; otherwise set-password opens.
                        if (LockConfig.isPasswordStored(this)) {
                            for (int ii = 0; ii < importAppList.size(); ii++) {
                                recommendAdapter.toggleLock(importAppList.get(ii));
                                recommendAdapter.notifyDataSetChanged();
                            }
                            fromLockerCard.set(false);
                        } else {
                            showPasswordMode(LockConfig.PasswordMode.SET_PASSWORD);
                        }
                    } else {
                        showPasswordMode(LockConfig.PasswordMode.SET_PASSWORD);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        Analytics.logEvent("\u5e94\u7528\u9501-\u6388\u6743");
                        UsageStatsPermission.requestStatAccessPermission(ChildLockerActivity.this);
                        TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new ShowAuthorityGuideEvent());
                            }
                        });
                    }
                }
                // The dismiss listener clears fromLockerCard here, and the delayed task below puts
                // back what it was before, unless the card apps were locked above.
                final boolean cardFlow = fromLockerCard.get();
                guideDialog.dismiss();
                TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
                    @Override
                    public void run() {
                        fromLockerCard.set(cardFlow);
                    }
                });
                break;
            case R.id.img_right_titile:
                onMenuClicked(view);
                break;
        }
    }

    /**
     * Called by the e-mail dialog after an address is saved; the package it carries is locked
     * through the system adapter.
     */
    @Override
    public void onEmailSetSuc(String packageName) {
        systemAdapter.toggleLock(packageName);
    }

    /**
     * Orders packages with locked apps first, then by cached app name. For example, a locked "Zed"
     * comes before an unlocked "Alpha". A missing package or name compares as equal.
     */
    public class AppNameComparator implements Comparator<String> {

        @Override
        public int compare(String app1, String app2) {
            boolean isApp1Locked = lockedApps.contains(app1), isApp2Locked = lockedApps.contains(app2);
            int compareResult;
            // True only when exactly one of the two apps is locked.
            if ((isApp1Locked || isApp2Locked) && isApp1Locked != isApp2Locked) {
                compareResult = isApp1Locked ? -1 : 1;
            } else {
                String name1 = AppInfoManager.getInstance().getAppNameFromCache(app1);
                String name2 = AppInfoManager.getInstance().getAppNameFromCache(app2);
                if (app1 != null && app2 != null && name1 != null && name2 != null) {
                    compareResult = name1.compareTo(name2);
                } else {
                    compareResult = 0;
                }
            }
            return compareResult;
        }

    }

    /**
     * Shows one group's packages. The apps field is swapped by the search filter, and listType
     * decides whether locking needs a lock e-mail (type 2).
     */
    private class AppListAdapter extends BaseAdapter {
        private ListView listView;
        private int listType;
        private List<String> apps;

        public AppListAdapter(Context context, ListView listView, List<String> apps, int listType) {
            this.listView = listView;
            this.apps = apps;
            this.listType = listType;
        }

        /**
         * Redraws just one row in place of the whole list. The row is found by using the item's
         * position in apps as the child index of the list view; if no such child view exists,
         * nothing is redrawn.
         */
        private void refreshItem(String packageName) {
            int position = -1;
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).equals(packageName)) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                View view = listView.getChildAt(position);
                if (view != null) {
                    bindItemView(view, position);
                }
            }
        }

        /**
         * Flips the package's lock in memory and redraws its row at once, then stores the change
         * through LockerAppDao on a background task and announces it with LockerAppsChangedEvent.
         * The analytics event is logged only when locking.
         */
        private void toggleLock(final String packageName) {
            final boolean lockedBefore;
            if (lockedApps.contains(packageName)) {
                lockedApps.remove(packageName);
                lockedBefore = true;
            } else {
                lockedApps.add(packageName);
                lockedBefore = false;
                Analytics.logEvent("\u5e94\u7528\u9501-\u52a0\u9501\u6210\u529f");
            }
            refreshItem(packageName);
            // The captured flag tells the background task whether to remove or add the package,
            // matching the in-memory change made just above.
            final boolean locked = lockedBefore;
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    if (locked) {
                        LockerAppDao.removeLockerApp(packageName);
                    } else {
                        LockerAppDao.addLockerApp(packageName);
                    }
                    EventBus.getDefault().post(new LockerAppsChangedEvent());
                }
            });
        }

        /**
         * Fills a row from the package name: its icon, cached label, lock icon and last
         * illegal-access time. The position is stored as the lock button's tag so the click
         * listeners can find the package later.
         */
        private void bindItemView(View v, int position) {
            String packageName = apps.get(position);

            ((ImageView) ViewHolder.get(v, R.id.process_icon)).setImageDrawable(PackageUtils.getPackageIcon(packageName));

            String appLabel = AppInfoManager.getInstance().getAppNameFromCache(packageName);
            ((TextView) ViewHolder.get(v, R.id.tv_processname)).setText(appLabel);
            if (lockedApps.contains(packageName)) {
                ((ImageView) ViewHolder.get(v, R.id.addBtn)).setImageResource(R.drawable.app_locked);
            } else {
                ((ImageView) ViewHolder.get(v, R.id.addBtn)).setImageResource(R.drawable.app_unlock);
            }
            if (lastIllegalAccessTimes.containsKey(packageName)) {
                String template = ChildLockerActivity.this.getResources().getString(R.string.illegal_access_last_time_info);
                String strDate = DATE_FORMAT.format(new Date(lastIllegalAccessTimes.get(packageName)));
                ((TextView) ViewHolder.get(v, R.id.tv_illegal_access_count)).setText(String.format(template, strDate));
            } else {
                ((TextView) ViewHolder.get(v, R.id.tv_illegal_access_count)).setText(R.string.no_illegal_access_tips);
            }

            ((ImageView) ViewHolder.get(v, R.id.addBtn)).setTag(position);
        }

        @Override
        public int getCount() {
            // Reports no rows once the activity is finishing, so no new rows are built while it
            // closes.
            return isFinishing() ? 0 : apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Click listeners are attached only when a row is first inflated. They read the button's
         * tag when clicked, so a recycled row still resolves to the package it currently shows.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView != null) {
                v = convertView;
            } else {
                v = getLayoutInflater().inflate(R.layout.app_locker_list_item, parent, false);
                FontHelper.setFontTypeTransation(v, new int[]{R.id.tv_processname});
                ((ImageView) ViewHolder.get(v, R.id.addBtn)) .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag holds the adapter position set in bindItemView, and it is
                            // resolved against the current apps list.
                            final String packageName = apps.get((Integer) v.getTag());
                            if (!lockedApps.contains(packageName)) {
                                Analytics.logEvent("\u5e94\u7528\u9501-\u52a0\u9501");
                            }

                            // If permission is in place, a system-group app with no lock e-mail
                            // opens the e-mail dialog first, and any other app is toggled at once.
                            // If the request fails on API 21+, the package is remembered for
                            // onActivityResult, and the authority guide event is posted after 500
                            // ms while the permission screen opens.
                            boolean flag = requestAccessPermission(packageName);
                            if (flag) {
                                LockerPreferences sharedPreferences = new LockerPreferences(ApplicationEx.getInstance());
                                String mail = sharedPreferences.getString(R.string.pref_key_lock_emailaddr);
                                if (2 == listType && StringUtils.isEmpty(mail)) {
                                    EmailSetDialog dialog = new EmailSetDialog(ChildLockerActivity.this);
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.setData(packageName);
                                    dialog.setListener(ChildLockerActivity.this);
                                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                    dialog.show();
                                } else {
                                    toggleLock(packageName);
                                }
                            } else if (Build.VERSION.SDK_INT >= 21) {
                                pendingLockPackage = packageName;
                                TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBus.getDefault().post(new ShowAuthorityGuideEvent());
                                    }
                                });
                            }
                        }
                    });

                ((FrameLayout) ViewHolder.get(v, R.id.layout_root)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int position = (Integer) ViewHolder.get(view, R.id.addBtn).getTag();
                        String packageName = apps.get(position);
                        if (!lastIllegalAccessTimes.containsKey(packageName)) {
                            return;
                        }
                    }

                });
            }

            bindItemView(v, position);
            return v;
        }
    }
}
