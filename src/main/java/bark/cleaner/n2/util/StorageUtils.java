/*
 * Finds removable storage volumes and measures them. On API levels above 10, the volume objects
 * come from StorageVolumeReader, and getPath and isRemovable are called on each by reflection.
 * Only removable volumes are kept. On older levels the primary external storage directory is used
 * instead. Failures are swallowed: a reflection error gives an empty path or false, a size error
 * gives 0, and the public methods return whatever was gathered before the error.
 */
package bark.cleaner.n2.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import bark.cleaner.report.Logger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

    /**
     * Any failure, including a null volume, leaves the empty string as the result.
     */
    public static String getStorageVolumePath(Object volume) {
        String path = "";

        try {
            Method getPathMethod = volume.getClass().getMethod("getPath");
            path = (String) getPathMethod.invoke(volume);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }

    public static boolean getStorageVolumeRemovable(Object volume) {
        boolean removable = false;

        try {
            Method isRemovableMethod = volume.getClass().getMethod("isRemovable");
            // A null result fails on unboxing and, like every other error here, gives false.
            removable = (Boolean) isRemovableMethod.invoke(volume);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return removable;
    }

    /**
     * Size in bytes is the block count times the block size, both held as long: 1,000,000 blocks
     * of 4096 bytes give 4,096,000,000. Any StatFs error gives 0.
     */
    private static long getPathTotalSize(String path) {
        long totalSize = 0;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            long totalBlockCount = statFs.getBlockCount();
            totalSize = totalBlockCount * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSize;
    }

    /**
     * Adds up the sizes of removable volumes only. Errors for a single volume are caught inside
     * the helpers, so the loop moves on to the next volume, and a null or empty volume list gives
     * 0.
     */
    public static long getExternalStorageTotalSize(Context context) {
        long totalSize = 0;

        try {
            try {
                if (Build.VERSION.SDK_INT > 10) {
                    StorageVolumeReader reader = new StorageVolumeReader(context);
                    Object[] volumes = reader.getVolumeList();

                    // getVolumeList returns null on any reflection failure, so that case is
                    // checked here.
                    if(volumes != null && volumes.length > 0) {
                        for (Object volume : volumes) {
                            boolean removable = getStorageVolumeRemovable(volume);

                            if (removable) {
                                String path = getStorageVolumePath(volume);
                                totalSize += getPathTotalSize(path);
                            }
                        }
                    }
                } else {
                    File rootFile = Environment.getExternalStorageDirectory();
                    // On API 10 and below, the total is just the size of the primary external
                    // storage.
                    totalSize = getPathTotalSize(rootFile.getPath());
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        } catch (Throwable e) {
            // any error, including one raised while logging, is ignored
        }

        return totalSize;
    }

    /**
     * Walks the same volumes as above, but keeps a removable volume's path only if it exists as a
     * directory; the list may be empty but is never null.
     */
    public static List<String> getExternalStoragePaths(Context context) {
        List<String> externalStoragePaths = new ArrayList<>();

        try {
            try {
                if (Build.VERSION.SDK_INT > 10) {
                    StorageVolumeReader reader = new StorageVolumeReader(context);
                    Object[] volumes = reader.getVolumeList();

                    if (volumes != null && volumes.length > 0) {
                        for (Object volume : volumes) {
                            boolean removable = getStorageVolumeRemovable(volume);

                            if (removable) {
                                String path = getStorageVolumePath(volume);
                                File rootFile = new File(path);

                                if (rootFile.exists() && rootFile.isDirectory()) {
                                    externalStoragePaths.add(path);
                                }
                            }
                        }
                    }
                } else {
                    File rootFile = Environment.getExternalStorageDirectory();

                    // On older API levels the primary external storage directory is added as an
                    // absolute path.
                    if (rootFile.exists() && rootFile.isDirectory())
                        externalStoragePaths.add(rootFile.getAbsolutePath());
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        } catch (Throwable e) {
            // any error, including one raised while logging, is ignored
        }

        return externalStoragePaths;
    }
}
