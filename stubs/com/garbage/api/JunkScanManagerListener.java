/* Stand-in for the junk-clean library (not served here): scan progress, called on the main thread. */
package com.garbage.api;

public interface JunkScanManagerListener {
    void onScanStart(int scanVersion);

    void onSucScanOnePath(int scanVersion, String path);

    void onJunkDataUpdate(int scanVersion, int sectionId);

    void onScanSectionEnd(int scanVersion, int sectionId);

    void onScanEnd(int scanVersion);

    void onScanInterrupted(int scanVersion);
}
