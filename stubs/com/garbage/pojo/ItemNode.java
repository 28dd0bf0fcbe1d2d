/* Stand-in for the junk-clean library (not served here): one found junk entry and its tick. */
package com.garbage.pojo;

public class ItemNode<T> {
    public boolean checkStatus = true;
    private final T content;

    public ItemNode(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }

    public void setCheckStatus(boolean checked) {
        checkStatus = checked;
    }
}
