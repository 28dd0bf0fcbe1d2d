/*
 * Serializable result of one scan action, with state, message, untyped payload and minimum
 * duration.
 */
package bark.cleaner.model.pojo;

import java.io.Serializable;

import bark.cleaner.n2.security.action.ScanAction.ScanActionType;

public class ScanResult2 implements Serializable {
    public ScanActionType actionType;
    public int state;
    public boolean ok = true;
    public String message;
    public Object payload;
    public long minDuration;

    /**
     * Since ok starts true, a fresh result has no problem until ok is set false.
     */
    public boolean hasProblem() {
        return !ok;
    }
}
