/* Stand-in for the junk-clean library (not served here): its set-up and the packages it leaves alone. */
package com.garbage.api;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JunkCleanApi {
    private static JunkCleanApi instance;
    final Context context;
    private final Set<String> whiteList = new HashSet<String>();

    private JunkCleanApi(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized JunkCleanApi getInstance(Context context) {
        if (instance == null) {
            instance = new JunkCleanApi(context);
        }
        return instance;
    }

    public void doInitWork() {
        JunkScanManager.getInstance(context);
        JunkCleanManager.getInstance(context);
    }

    /** Packages whose cache and processes are never offered for cleaning. */
    public synchronized void setWhiteList(List<String> packages) {
        whiteList.clear();
        if (packages != null) {
            whiteList.addAll(packages);
        }
    }

    synchronized boolean isWhiteListed(String packageName) {
        return whiteList.contains(packageName) || context.getPackageName().equals(packageName);
    }

    /** Stops what is running; the results found stay. */
    public void close() {
        JunkScanManager.getInstance(context).stopAllJob();
    }
}
