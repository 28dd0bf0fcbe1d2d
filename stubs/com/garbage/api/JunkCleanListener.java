/* Stand-in for the junk-clean library (not served here): clean progress, called on the main thread. */
package com.garbage.api;

public interface JunkCleanListener {
    void onJunkDeletePath(int scanVersion, String path);

    void onJunkCleanItemEnd(int scanVersion);
}
