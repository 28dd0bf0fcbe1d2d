/* Stand-in for the junk-clean library (not served here): deletes the chosen junk. */
package com.garbage.api;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garbage.pojo.ItemNode;
import com.garbage.pojo.JunkListModel;
import com.garbage.pojo.JunkRunningAppInfo;

import java.io.File;

public class JunkCleanManager {
    private static JunkCleanManager instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    private JunkCleanManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized JunkCleanManager getInstance(Context context) {
        if (instance == null) {
            instance = new JunkCleanManager(context);
        }
        return instance;
    }

    /**
     * Deletes the entry's files, or for the memory entry stops the ticked apps, on a worker
     * thread; reports each path and then the end of the entry.
     */
    public void doJunkClean(final ItemNode<JunkListModel> node, final int scanVersion, boolean notify, final JunkCleanListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JunkListModel model = node.getContent();
                if (model.memoryJunkList != null) {
                    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    for (JunkRunningAppInfo app : model.memoryJunkList) {
                        if (app.hasSelect) {
                            am.killBackgroundProcesses(app.packageName);
                            report(listener, scanVersion, app.packageName);
                        }
                    }
                } else {
                    for (String path : model.paths) {
                        delete(new File(path));
                        report(listener, scanVersion, path);
                    }
                }
                JunkScanManager.getInstance(context).forget(node);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onJunkCleanItemEnd(scanVersion);
                    }
                });
            }
        }, "junk-clean").start();
    }

    private void report(final JunkCleanListener listener, final int scanVersion, final String path) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onJunkDeletePath(scanVersion, path);
            }
        });
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
