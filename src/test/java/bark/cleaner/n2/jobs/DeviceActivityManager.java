/*
 * A Robolectric shadow of ActivityManager that answers process memory queries from the text table
 * named by the DEVICE_PROCESSES environment variable. Each requested pid gets a fresh MemoryInfo.
 * A row whose second column equals that pid sets otherPss from the row's fourth column, which
 * holds the RSS in KB as Jobs.process writes it.
 */
package bark.cleaner.n2.jobs;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/** The device's memory figure of a process: its RSS in the process table that stubs/device/ps lists. */
@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws Exception {
        // If the variable is unset or the file is absent, the table is empty and every pid gets an
        // untouched MemoryInfo.
        String table = System.getenv("DEVICE_PROCESSES");
        List<String> lines = table != null && Files.exists(Paths.get(table))
                ? Files.readAllLines(Paths.get(table)) : Collections.<String>emptyList();
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            for (String line : lines) {
                String[] columns = line.trim().split("\\s+");
                // Rows with fewer than five columns are skipped, and when several rows match, the
                // last one wins. For example, "u0_a1 100 5 20480 com.example.a" gives pid 100 an
                // otherPss of 20480.
                if (columns.length >= 5 && columns[1].equals(String.valueOf(pids[i]))) {
                    infos[i].otherPss = Integer.parseInt(columns[3]);
                }
            }
        }
        return infos;
    }
}
