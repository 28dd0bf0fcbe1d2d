/*
 * Looks up the volume-list method once in the constructor, then invokes it on the storage manager
 * at each getVolumeList call and returns the array it gives.
 */
package bark.cleaner.n2.util;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Retrieves the list of storage volumes by calling StorageManager#getVolumeList through reflection.
 *
 * StorageVolumeReader reader = new StorageVolumeReader(context);
 * Object[] volumes = reader.getVolumeList();
 */
public class StorageVolumeReader {

    private Context context;
    private Method volumeListMethod;
    private StorageManager storageManager;

    public StorageVolumeReader(Context context) {
        // With a null context nothing is looked up, so both fields stay null and getVolumeList
        // returns null.
        this.context = context;
        if(this.context != null) {
            storageManager = (StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE);
            try {
                // A failed lookup leaves volumeListMethod null, and getVolumeList turns that into
                // a null result.
                volumeListMethod = storageManager.getClass().getMethod("getVolumeList");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null on any failure, including a method the constructor could not find, so callers
     * must check for null before use.
     */
    public Object[] getVolumeList() {
        Object[] list = null;
        try {
            list = (Object[]) volumeListMethod.invoke(storageManager);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }
}
