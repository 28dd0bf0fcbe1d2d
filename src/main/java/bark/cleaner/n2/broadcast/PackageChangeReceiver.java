package bark.cleaner.n2.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bark.cleaner.manager.AppInfoManager;
import bark.cleaner.manager.NotificationHelper;
import bark.cleaner.n2.model.event.PackageRemovedEvent;
import bark.cleaner.n2.model.event.PackageAddedEvent;
import de.greenrobot.event.EventBus;

/**
 * Keeps the AppInfoManager package cache in step with installs and removals, then posts the
 * package name on the EventBus; a new app is offered its security check.
 */
public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
            // The data string has the form "package:<name>", so the part after the colon is the
            // name.
            String packageName = intent.getDataString().split(":")[1];
            AppInfoManager.getInstance().removePackageInfo(packageName);
            final PackageRemovedEvent removed = new PackageRemovedEvent();
            removed.packageName = packageName;
            EventBus.getDefault().post(removed);
        }

        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
            String packageName = intent.getDataString().split(":")[1];
            final PackageAddedEvent added = new PackageAddedEvent();
            added.packageName = packageName;
            // The cache changes before the event is posted, so subscribers that read it see the
            // update.
            AppInfoManager.getInstance().addPackageInfo(context, added.packageName);
            EventBus.getDefault().post(added);
            // the new app is offered its own security check
            NotificationHelper.getInstance().sendInstalledAppSecurityCheckNotification(packageName);
        }
    }
}
