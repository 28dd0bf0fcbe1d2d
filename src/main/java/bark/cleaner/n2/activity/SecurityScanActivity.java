/*
 * Runs a staged security scan screen for the scan type passed in the launching intent, shows each
 * scan step as a list row and animates a percent counter toward a target. A ScanSequence reports
 * every step through a listener; the activity stores each report in scanResults, refreshes the
 * adapter and retimes percentUpdater, which counts displayedCount up one tick at a time on the UI
 * thread. When the last step ends, showResult saves timestamps, sorts the outcome into warning or
 * clean, and either opens the detailed result screen at once or plays a success animation first.
 * Looping background audio and an interstitial ad are set up at creation, and onFinish stops the
 * audio and shows the ad if it has loaded.
 */
package bark.cleaner.n2.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bark.cleaner.n2.R;
import bark.cleaner.n2.security.action.ScanAction;
import bark.cleaner.n2.security.action.ScanSequence;
import bark.cleaner.report.Logger;
import bark.cleaner.manager.FontHelper;
import bark.cleaner.manager.Prefs;
import bark.cleaner.manager.HotDotHelper;
import bark.cleaner.n2.util.NumberFormatUtils;
import bark.cleaner.n2.util.LocaleUtil;
import bark.cleaner.n2.util.ResourceUtils;
import bark.cleaner.n2.util.IntentHelper;
import bark.cleaner.model.pojo.SecurityProblemInfo;
import bark.cleaner.model.pojo.ScanResult2;
import bark.cleaner.concurrent.TaskScheduler;
import bark.cleaner.n2.model.event.FeatureExitEvent;
import bark.cleaner.n2.view.FeatureFillView;
import bark.cleaner.n2.view.ViewHolder;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SecurityScanActivity extends BaseActivity {
    private ListView scanList;
    private ScanItemAdapter scanAdapter;
    private TextView percentSignText;
    private TextView percentText;
    /**
     * Keyed by the action type's int value, so start, update and finish reports for one step
     * replace a single row instead of adding new ones.
     */
    private SparseArray<ScanResult2> scanResults = new SparseArray<>();

    private ScanSequence scanner;

    private int scanType;

    /**
     * Latches to true the first time a finished or failed step is judged unsafe and is never reset
     * by startScan.
     */
    private boolean hasWarning;

    /**
     * Set once a result screen is being launched, so onFinish does not also open the back
     * destination.
     */
    private boolean resultLaunched;

    private int displayedCount = 0;
    private int targetPercent = 0;
    /**
     * Number of percent ticks still owed; the scan listener sets it and percentUpdater decrements
     * it, both on the UI thread.
     */
    private int pendingPercent;

    private int blueColor = ResourceUtils.getColor(R.color.color_4A90E2);
    private int orangeColor = ResourceUtils.getColor(R.color.color_F5A623);

    public InterstitialAd mInterstitialAd;
    public MediaPlayer mpintro;
    public ImageView mMuteAudio;
    private Animation rotateAnimation;

    public void initInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Toggles the "audio_virus" preference, which defaults to true; while playing the icon is
     * off_speaker and while paused it is on_speaker.
     */
    public void onClickAudio(View view){
        boolean isAudio = Prefs.getBoolean("audio_virus", true);
        if(isAudio){
            mpintro.pause();
            Prefs.setBoolean("audio_virus", false);
            mMuteAudio.setImageResource(R.drawable.on_speaker);
        }else{
            mpintro.start();
            Prefs.setBoolean("audio_virus", true);
            mMuteAudio.setImageResource(R.drawable.off_speaker);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turkish locales get their own layout; every other language uses the default one.
        setContentView(LocaleUtil.get().getLanguage().equals("tr") ? R.layout.activity_security_scan_tr : R.layout.activity_security_scan);
        initInterstitialAd();

        loadAudio();
        setAppLanguage();

        // The 500 ms delay lets the layout show before the scan starts, and the isFinishing check
        // skips the scan if the user left during that delay.
        TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()){
                    startScan();
                }
            }
        });
    }

    /**
     * Runs from both onFinish and onDestroy, so the second call reaches a player that was already
     * released; the catch keeps that exception from propagating.
     */
    public void stopAudio(){
        try {

            mpintro.stop();

            mpintro.release();


        }
        catch (Exception r){
            r.printStackTrace();
        }

    }

    /**
     * Starts true; beginResultAnimation clears it and the end of the success animation restores
     * it, so a back press during that animation shows the ad and stops audio but leaves the
     * activity open.
     */
    private boolean readyToFinish = true;

    public void onFinish() {
        showInterstitialAd();
        stopAudio();
        if(readyToFinish) {
            if (scanner != null) {
                scanner.cancel();
            }

            // The back destination opens only when no result screen was launched, MainActivity is
            // not active and shouldBackToMain agrees.
            if (!resultLaunched && !MainActivity.isActive) {
                if (shouldBackToMain())
                    startActivity(HotDotHelper.getBackDestIntent(SecurityScanActivity.this));
            }

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAudio();
    }

    public void showInterstitialAd(){
        if(mInterstitialAd!= null && mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
    }

    public void loadAudio(){
        findViewById(R.id.layout_audio).setVisibility(View.VISIBLE);
        mMuteAudio = (ImageView)findViewById(R.id.audio_icon);
        mpintro = MediaPlayer.create(this, R.raw.virusscan);
        mpintro.setLooping(true);
        boolean isAudio = Prefs.getBoolean("audio_virus", true);
        if(isAudio){
            mMuteAudio.setImageResource(R.drawable.off_speaker);
            mpintro.start();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press posts the exit event with true, while showResult posts it with false.
        EventBus.getDefault().post(new FeatureExitEvent(true, getIntent().getIntExtra(FeatureFillView.EXTRA_FEATURE, 0)));
        onFinish();
    }

    private void setAppLanguage() {
        // Besides the title, this method reads the scan type and binds the percent views, list,
        // scroll listener and spinner, so it must run before startScan uses them.
        scanType = getIntent().getIntExtra("scan_type", 0);

        percentText = (TextView) findViewById(R.id.tvPercent);
        percentSignText = (TextView) findViewById(R.id.tvPercent2);
        percentText.setText(NumberFormatUtils.formatLocaleInteger(0));

        percentSignText.setText("%");


        scanList = (ListView) findViewById(R.id.lv_scan_process);

        scanAdapter = new ScanItemAdapter(this);
        scanList.setAdapter(scanAdapter);
        scanList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The cover image hides only when the list is empty or its first row sits flush at
                // the top, meaning the list is not scrolled.
                if (absListView.getChildCount() == 0 || absListView.getChildAt(0).getTop() == 0) {
                    findViewById(R.id.iv_scan_item_cover).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.iv_scan_item_cover).setVisibility(View.VISIBLE);
                }
            }
        });

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.infinity_rotate_animation);

        ImageView statusIcon = (ImageView) findViewById(R.id.iv_security_scanning);
        statusIcon.startAnimation(rotateAnimation);
        // Type 1 is titled as a WiFi scan, 4 and 16 as a virus scan, 32 as a malware scan, and any
        // other value as a general security scan.
        setPageTitle(1 == scanType ? R.string.page_wifi_scan
                : 4 == scanType ? R.string.page_virus_scan
                : 32 == scanType ? R.string.page_malware_scan
                : 16 == scanType ? R.string.page_virus_scan
                : R.string.page_security_scan);
        FontHelper.setFontTypeTransation(getWindow().getDecorView(), new int[]{R.id.tvPercent, R.id.tvPercent2, R.id.tv_secure});
    }

    public void startScan() {
        // Math.random() * 9 lies in [0, 9), so after adding 90 and truncating, the target is an
        // int from 90 to 98.
        targetPercent = (int) (Math.random() * 9 + 90);
        // Cancelling the old sequence before the reset keeps a previous run's callbacks from
        // writing into the cleared results.
        if (scanner != null) {
            scanner.cancel();
        }

        displayedCount = 0;

        scanResults.clear();
        scanAdapter.notifyDataSetChanged();
        scanner = new ScanSequence(new ScanAction.ScanActionListener() {
            @Override
            public void onScanActionStart(ScanResult2 result) {
                scanResults.put(result.actionType.getType(), result);
                scanAdapter.notifyDataSetChanged();
                scanList.smoothScrollToPosition(scanResults.size() - 1);

                // The gap between the sequence's reported percentage and what is on screen sets
                // how many ticks this step owes, and the step's minDuration is spread across them.
                // For example, percentage 40, displayed 25 and minDuration 3000 give 15 ticks of
                // 200 ms.
                pendingPercent = scanner.getPercentage() - displayedCount;
                // A zero gap returns early, which also avoids dividing by zero below.
                if (pendingPercent == 0) {
                    return;
                }

                updatePercentage(result.minDuration / pendingPercent);

            }

            @Override
            public void onScanActionUpdated(ScanResult2 result) {
                scanResults.put(result.actionType.getType(), result);
                // Once more than three rows exist the cover is forced visible, no matter where the
                // list is scrolled.
                if (scanResults.size() > 3) {
                    findViewById(R.id.iv_scan_item_cover).setVisibility(View.VISIBLE);
                }

                scanAdapter.notifyDataSetChanged();
            }

            @Override
            public void onScanActionFinish(final ScanResult2 result) {
                scanResults.put(result.actionType.getType(), result);

                scanAdapter.notifyDataSetChanged();

                // The verdict and the next step are handled inside a posted UI-thread task, after
                // the row has already been stored and redrawn.
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasWarning) {
                            hasWarning = !isActionSafe(result);
                        }
                        // On the last step the counter is pushed toward 100 within about one
                        // second. For example, displayed 80 gives 20 ticks of 1000 / 20 = 50 ms,
                        // and the result appears 1200 ms later, once those ticks have run.
                        if (scanner.isLastAction()) {
                            pendingPercent = 100 - displayedCount;
                            if (pendingPercent == 0) {
                                // Forcing at least 1 keeps the 1000 / pendingPercent division
                                // valid when the display already shows 100.
                                pendingPercent = 1;
                            }

                            updatePercentage(1000 / pendingPercent);
                            TaskScheduler.scheduleTaskOnUiThread(1200, new Runnable() {
                                @Override
                                public void run() {
                                    showResult();
                                }
                            });

                        }

                        // runNextAction is called even after the last step; the result is reached
                        // through the scheduled showResult, not through the sequence.
                        scanner.runNextAction();
                    }
                });
            }

            @Override
            public void onError(final ScanResult2 result) {

                scanResults.put(result.actionType.getType(), result);

                scanAdapter.notifyDataSetChanged();
                // An error on the last step calls showResult straight away, without the 1200 ms
                // pause a normal finish gets.
                TaskScheduler.scheduleTaskOnUiThread(0, new Runnable() {
                    @Override
                    public void run() {
                        if (!hasWarning) {
                            hasWarning = !isActionSafe(result);
                        }
                        if (scanner.isLastAction()) {
                            pendingPercent = 100 - displayedCount;
                            if (pendingPercent == 0) {
                                pendingPercent = 1;
                            }

                            updatePercentage(1000 / pendingPercent);
                            showResult();

                        }

                        scanner.runNextAction();
                    }
                });

            }
        }, scanType);
        // Type 16 scans one app named by the "package_name" extra, and it must be set before init
        // and start.
        if (16 == scanType) {
            String packageName = getIntent().getStringExtra("package_name");
            scanner.setSingleAppInfo(packageName);
        }

        scanner.init();
        scanner.start();
    }

    /**
     * Any running schedule is removed first, so only one fixed-rate ticker drives the counter; its
     * period becomes the new timespan, starting without delay.
     */
    public void updatePercentage(long timespan) {
        try {
            TaskScheduler.removeScheduledTask(percentUpdater);
            TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0, timespan, percentUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    Runnable percentUpdater = new Runnable() {
        @Override
        public void run() {
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Decrementing before the check means a pendingPercent of n yields exactly n
                    // visible increments before the ticker removes itself.
                    pendingPercent--;
                    if (pendingPercent < 0) {
                        // finished update
                        TaskScheduler.removeScheduledTask(percentUpdater);
                        return;
                    }

                    // add count to value
                    displayedCount++;

                    boolean finished = scanner.isLastAction();
                    // The count is capped only when it lands exactly on targetPercent during the
                    // last step. For example, displayed 80 and target 95 on the last step: ticks
                    // reach 95 and stop, so the screen ends at 95 rather than 100. Otherwise the
                    // count stops when pendingPercent runs out.
                    if (displayedCount == targetPercent & finished) {
                        displayedCount = targetPercent;
                        TaskScheduler.removeScheduledTask(percentUpdater);
                    }
                    percentText.setText(NumberFormatUtils.formatLocaleInteger(displayedCount) + "");
                    percentSignText.setText("%");

                }
            });


        }
    };

    /**
     * The rotation is cancelled first so the 100 ms fade is not fighting the spin; the result
     * layout starts only when the fade ends.
     */
    private void fadeOutSpinner(final ArrayList<ScanResult2> results) {
        ImageView statusIcon = findViewById(ImageView.class, R.id.iv_security_scanning);
        rotateAnimation.cancel();

        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(statusIcon, "alpha", 1, 0);
        fadeOutAnimator.setDuration(100);
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                showResultLayout(results);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        fadeOutAnimator.start();
    }

    private void showResultLayout(final ArrayList<ScanResult2> results) {
        RelativeLayout layoutAction = findViewById(RelativeLayout.class, R.id.layout_scan_action);
        final ImageView imgSuccess = findViewById(ImageView.class, R.id.iv_result_accept);
        RelativeLayout layoutList = findViewById(RelativeLayout.class, R.id.layout_list_container);
        final LinearLayout layoutAccept = findViewById(LinearLayout.class, R.id.layout_result_accept);


        // All six animators run together over the set's 1500 ms: the scan area and list fade out
        // while the success image grows from 0.1 scale and fades in with its caption.
        ObjectAnimator fadeOutAnimator1 = ObjectAnimator.ofFloat(layoutAction, "alpha", 1, 0);
        ObjectAnimator fadeOutAnimator2 = ObjectAnimator.ofFloat(layoutList, "alpha", 1, 0);
        ObjectAnimator scaleAnimatorIn0 = ObjectAnimator.ofFloat(imgSuccess, "alpha", 0, 1);
        ObjectAnimator scaleAnimatorIn1 = ObjectAnimator.ofFloat(imgSuccess, "scaleX", 0.1f, 1);
        ObjectAnimator scaleAnimatorIn2 = ObjectAnimator.ofFloat(imgSuccess, "scaleY", 0.1f, 1);
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(layoutAccept, "alpha", 0.0f, 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // readyToFinish is restored right after this call but before openResultScreen's
                // 500 ms delayed task runs, so that task's onFinish call does finish the activity.
                openResultScreen(false, results);
                readyToFinish = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.play(fadeOutAnimator1).with(fadeOutAnimator2).with(scaleAnimatorIn0).with(scaleAnimatorIn1).with(scaleAnimatorIn2).with(fadeInAnimator);
        animatorSet.start();
    }

    private void beginResultAnimation(ArrayList<ScanResult2> results) {
        readyToFinish = false;
        fadeOutSpinner(results);

    }

    private void openResultScreen(boolean isSpecialResult, ArrayList<ScanResult2> results) {

        // A special result goes to SecurityScanResultActivity and a clean one to
        // SecurityResultAdActivity; both receive the full result list.
        final Intent intent = IntentHelper.createActivityStartIntent(this, isSpecialResult ? SecurityScanResultActivity.class : SecurityResultAdActivity.class);
        String postfixName = getIntent().getStringExtra("parent_type");
        intent.putExtra("scan_result", results);
        intent.putExtra("parent_type", postfixName);
        // A WiFi scan (type 1) is tagged as feature 32 for the next screen; every other scan type
        // is tagged 64.
        intent.putExtra(FeatureFillView.EXTRA_FEATURE, (1 == scanType) ? 32 : 64);
        intent.putExtra("back_to_main", shouldBackToMain());

        resultLaunched = true;
        // The screen starts after 500 ms and only if the activity is not finishing; onFinish then
        // closes this one.
        TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()){
                    startActivity(intent);
                    onFinish();
                }
            }
        });


    }

    public void showResult() {
        if (isFinishing()) {
            return;
        }

        long currentTime = System.currentTimeMillis();

        // The general scan time is always saved, and type 1 also sets the WiFi time while every
        // other type sets the virus time.
        Prefs.setLong("last_security_scan", currentTime);
        if (1 == scanType) {
            Prefs.setLong("last_wifi_scan", currentTime);
        } else {
            Prefs.setLong("last_virus_scan", currentTime);
        }

        // a non-empty result list sends the user to the detailed result screen
        boolean specialResult = false;

        final ArrayList<ScanResult2> results = new ArrayList<>();

        // SparseArray iterates in ascending key order, so the list handed on follows action-type
        // order, not the order steps ran.
        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult2 result = scanResults.valueAt(i);
            results.add(result);
            // A result with a null payload never makes the outcome special, even though it is
            // still added to the list.
            if (result.payload != null) {
                if (!isActionSafe(result)) {
                    specialResult = true;
                }
            }
        }

        // A clean scan plays the success animation before the result screen opens; any unsafe
        // result skips the animation and opens the detailed screen directly.
        if (!specialResult) {
            beginResultAnimation(results);
        } else {
            openResultScreen(true, results);
        }
        EventBus.getDefault().post(new FeatureExitEvent(false, getIntent().getIntExtra(FeatureFillView.EXTRA_FEATURE, 0)));
        // This is set here as well as in openResultScreen, so it also covers the animated path
        // while the animation is still running.
        resultLaunched = true;

    }

    private boolean isActionSafe(ScanResult2 result) {
        // WiFi encryption, SSL, ARP and DNS results always count as safe here. Root is unsafe only
        // when its problem info is not hidden, and virus and spite-app results are unsafe only
        // when their payload list is non-empty.
        switch (result.actionType) {
            case ACTION_WIFI_ENCRYPT:
                return true;
            case ACTION_SSL_SAFE:
                return true;
            case ACTION_ARP_SAFE:
                return true;
            case ACTION_DNS_SAFE:
                return true;
            case ACTION_ROOT_SAFE:
                if (result.payload == null)
                    return true;
                if (((SecurityProblemInfo) result.payload).hidden)
                    return true;
                else
                    return false;
            case ACTION_VIRUS:
                if (result.payload == null)
                    return true;
                if (null != result.payload && ((List<?>) result.payload).size() > 0)
                    return false;
                else
                    return true;
            case ACTION_SPITE_APP:
                if (result.payload == null)
                    return true;
                if (((List<?>) result.payload).size() > 0)
                    return false;
                else
                    return true;
            default:
                // Unknown action types are logged and then fall through to safe.
                Logger.error(new Exception("unhandled Action Result" + result.actionType));
                break;
        }
        return true;
    }

    /**
     * Reads scanResults directly, so callers must call notifyDataSetChanged after each change for
     * the list to follow.
     */
    class ScanItemAdapter extends BaseAdapter {


        public ScanItemAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return scanResults != null ? scanResults.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // Position maps to the index in key order, so rows appear sorted by action type value
            // rather than by arrival order.
            return scanResults.valueAt(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (null == view) {
                LayoutInflater inflater = LayoutInflater.from(SecurityScanActivity.this);
                view = inflater.inflate(R.layout.layout_security_scan_item, null);
                FontHelper.setFontType((TextView) view.findViewById(R.id.tvDesc));
            }

            ScanResult2 result = (ScanResult2) getItem(position);
            ((TextView) ViewHolder.get(view, R.id.tvDesc)).setText(result.message);
            // States 1 and 2 show the spinner, while 3 and 4 show a warn or safe icon chosen by
            // hasProblem. Any other state leaves a recycled row's widgets as they were.
            if (result.state == 1 || result.state == 2) {
                // scanning
                ((ProgressBar) ViewHolder.get(view, R.id.pb_scanning)).setVisibility(View.VISIBLE);
                ((ImageView) ViewHolder.get(view, R.id.iv_status)).setVisibility(View.GONE);
            } else if (result.state == 3 || result.state == 4) {
                // complete
                ((ProgressBar) ViewHolder.get(view, R.id.pb_scanning)).setVisibility(View.GONE);
                ((ImageView) ViewHolder.get(view, R.id.iv_status)).setBackgroundResource(result.hasProblem() ? R.drawable.ic_result_warn : R.drawable.ic_result_safe);
                ((ImageView) ViewHolder.get(view, R.id.iv_status)).setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
