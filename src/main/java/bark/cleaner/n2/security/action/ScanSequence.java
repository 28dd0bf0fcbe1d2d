/*
 * Builds the list of ScanAction steps for a scan type and runs them one at a time, reporting
 * progress as a running percentage. Callers set the single-app package if needed, call init to
 * fill actions and percentages, then start; checkValid rejects an empty list. run starts only the
 * first action, each later one starts only when runNextAction is called again, and getPercentage
 * and isLastAction read the same index.
 */
package bark.cleaner.n2.security.action;

import android.widget.Toast;

import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.report.Logger;
import bark.cleaner.n2.util.NetworkUtils;
import bark.cleaner.n2.util.StringUtils;
import bark.cleaner.n2.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanSequence extends BaseTask {

    private List<ScanAction> actions = new ArrayList<>();
    /**
     * Number of actions started so far, which is also the position of the next one to start.
     */
    private int index = 0;
    /**
     * One share per action, in the same order as actions, adding up to 100.
     */
    private List<Integer> percentages = new ArrayList<>();
    private ScanAction.ScanActionListener listener;
    private int scanType;
    private String singleAppPackage;

    public ScanSequence(ScanAction.ScanActionListener listener, int scanType) {
        this.listener = listener;
        this.scanType = scanType;
    }

    public void setSingleAppInfo(String packageName) {
        this.singleAppPackage = packageName;
    }

    /**
     * Must come before start, since until it runs actions is empty and checkValid fails; for type
     * 16 setSingleAppInfo must come first because the action takes the package name when built.
     */
    public void init() {
        populateActions(this.scanType);
    }

    @Override
    protected boolean checkValid() {
        // Type 16 also needs a package name; the action itself already holds whatever name was set
        // when init ran.
        if (16 == scanType) {
            return !StringUtils.isEmpty(singleAppPackage) && actions.size() > 0;
        } else {
            return actions.size() > 0;
        }
    }

    private void populateActions(int scanType) {
        switch (scanType) {
            case 1: {
                // Connectivity is read at init time; with no connection type 1 gets no actions and
                // fails checkValid.
                if (NetworkUtils.isConnected(ApplicationEx.getInstance())) {
                    actions.add(new NetworkSecurityAction(ScanAction.ScanActionType.ACTION_DNS_SAFE, listener));
                    actions.add(new NetworkSecurityAction(ScanAction.ScanActionType.ACTION_SSL_SAFE, listener));
                    actions.add(new NetworkSecurityAction(ScanAction.ScanActionType.ACTION_ARP_SAFE, listener));
                }
                if (NetworkUtils.isConnectedWifi(ApplicationEx.getInstance())) {
                    actions.add(new NetworkSecurityAction(ScanAction.ScanActionType.ACTION_WIFI_ENCRYPT, listener));
                }
                break;
            }
            case 4: {
                // The scan type is passed on to VirusScanAction; the default branch passes 36.
                actions.add(new VirusScanAction(listener, 4));
                break;
            }
            case 8: {
                actions.add(new LegitAppScanAction(listener, false));
                break;
            }
            case 16: {
                actions.add(new SingleAppVirusScanAction(listener, singleAppPackage));
                break;
            }
            case 32: {
                actions.add(new VirusScanAction(listener, 32));
                break;
            }
            // Any other type, including 0, runs the network checks plus a type 36 virus scan.
            default: {
                if (NetworkUtils.isConnected(ApplicationEx.getInstance())) {
                    actions.add(new NetworkSecurityAction(ScanAction.ScanActionType.ACTION_DNS_SAFE, listener));
                    actions.add(new NetworkSecurityAction(ScanAction.ScanActionType.ACTION_SSL_SAFE, listener));
                    actions.add(new NetworkSecurityAction(ScanAction.ScanActionType.ACTION_ARP_SAFE, listener));
                }
                if (NetworkUtils.isConnectedWifi(ApplicationEx.getInstance())) {
                    actions.add(new NetworkSecurityAction(ScanAction.ScanActionType.ACTION_WIFI_ENCRYPT, listener));
                }
                actions.add(new VirusScanAction(listener, 36));
                break;
            }
        }

        // Every type except 1 shows the local_scan_tips toast when there is no connection.
        if (1 != scanType && !NetworkUtils.isConnected(ApplicationEx.getInstance())) {
            ToastUtils.showToast(R.string.local_scan_tips, Toast.LENGTH_LONG);
        }
        randomActionPercentage();
    }

    /**
     * Only detaches the listener from the sequence and each action; it sets no cancelled flag and
     * does not stop an action already running.
     */
    public void cancel() {
        for (ScanAction action : actions) {
            action.setCallback(null);
        }
        this.listener = null;
    }


    @Override
    public void run() {
        // Resetting the index makes a rerun start again from the first action.
        index = 0;
        runNextAction();
    }

    // The last action gets a random 30-39 percent, the rest share the remainder
    public void randomActionPercentage() {
        if (this.actions.size() >= 2) {
            int first = (int) Math.floor(30.0d + Math.random() * 10.0d);
            // Example with 4 actions and first = 33: avg = 67 / 3 = 22, last = 100 - 33 - 22 * 2 =
            // 23, giving [22, 22, 23, 33]; the division remainder goes into last.
            int avg = (100 - first) / (this.actions.size() - 1);
            int last = 100 - first - avg * (this.actions.size() - 2);
            for (int i = 0; i < this.actions.size() - 2; i++) {
                this.percentages.add(avg);
            }
            this.percentages.add(last);
            this.percentages.add(first);
        } else {
            // One action gets the full 100; with no actions a 100 is still added, but checkValid
            // stops the run.
            this.percentages.add(100);
        }
    }

    public void runNextAction() {
        // Once every action has been started further calls do nothing.
        if (this.index <= actions.size() - 1) {
            actions.get(this.index).start();
            this.index++;
            Logger.d("mIndex", this.index + "");
        }
    }

    public int getPercentage() {
        int percentage = 0;
        // Sums the shares of the actions started, counting the one now running; in the example
        // above, after the second of four starts this gives 44.
        for (int i = 0; i < this.index; i++) {
            percentage += this.percentages.get(i);
        }
        return percentage;
    }

    public boolean isLastAction() {
        // True as soon as the last action has been started, not when it has finished.
        return this.index == this.actions.size();
    }
}
