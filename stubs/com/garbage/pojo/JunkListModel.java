/* Stand-in for the junk-clean library (not served here): what one junk entry holds. */
package com.garbage.pojo;

import java.util.ArrayList;
import java.util.List;

public class JunkListModel {
    public int mJunkType;
    public String appName;
    public String packageName;
    public long size;
    /** The files or folders that make up the entry. */
    public List<String> paths = new ArrayList<String>();
    /** Section 5 only: the running apps. */
    public List<JunkRunningAppInfo> memoryJunkList;
}
