/* Stand-in for the junk-clean library (not served here): a running app and the memory it holds. */
package com.garbage.pojo;

public class JunkRunningAppInfo {
    public String packageName;
    public long memorySize;
    public boolean hasSelect = true;
}
