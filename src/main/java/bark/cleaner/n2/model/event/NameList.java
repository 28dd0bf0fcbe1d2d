/*
 * Pairs a list of names with an enabled flag, which is true unless the two-argument constructor
 * sets it; the list is kept by reference.
 */
package bark.cleaner.n2.model.event;

import java.util.ArrayList;

/**
 * 名称列表
 */

public class NameList {
    public ArrayList<String> names;
    public boolean enabled;

    public NameList(ArrayList<String> nms) {
        this.names = nms;
        this.enabled = true;
    }

    public NameList(ArrayList<String> nms, boolean enable) {
        this.names = nms;
        this.enabled = enable;
    }
}
