/*
 * Runs the shell commands ps and top, parses their whitespace-separated text output into pids,
 * process names, CPU percentages and memory sizes, and also finds the calling process's name
 * through ActivityManager. Each shell-based method starts the command, closes its stdin, waits for
 * it to exit and then reads its stdout line by line. Columns are found by collapsing runs of
 * whitespace into a single space and splitting on it. Errors are swallowed, so callers get -1, an
 * empty list, null or an empty string instead of an exception. getRealTimeCpuInfoWithFilter adds
 * up the CPU column returned by getRealTimeCpuUsageList.
 */
package bark.cleaner.n2.util;

import android.app.ActivityManager;
import android.content.Context;

import bark.cleaner.n2.app.ApplicationEx;
import bark.cleaner.model.pojo.AppItem;
import bark.cleaner.model.pojo.ScanItem;
import bark.cleaner.report.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProcessUtils {

	/**
	 * Returns the pid of the first ps row whose text ends with processName, or -1 when no row
	 * matches or the second column is not an integer. Because the test is endsWith, "app" also
	 * matches a row ending in "com.example.app".
	 */
	public static int getPid(String processName) {
		Process process = null;
		int id = -1;
		DataOutputStream os = null;
		BufferedReader reader = null;
		String result = null;
		try {
			process = Runtime.getRuntime().exec("ps");
			os = new DataOutputStream(process.getOutputStream());
			reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			os.flush();
			process.waitFor();
		} catch (Throwable e) {
		} finally {
			try {
				if (null != os) {
					os.close();
				}
				// Reading happens in finally, so it runs even if waitFor threw; if exec itself
				// failed, reader is null and the resulting exception is caught below, leaving
				// result null.
				String line = null;
				// 取第一个匹配的进程
				while (null != (line = reader.readLine())) {
					if (line.endsWith(processName)) {
						result = line;
						break;
					}
				}
				process.destroy();
			} catch (Throwable e) {
			}
		}
		try {
			if (!StringUtils.isEmpty(result)) {
				result = result.replaceAll("\\s+", " ");
				// Column 1 is taken as the pid: "u0_a12   1234   300 ..." collapses to "u0_a12
				// 1234 300 ...", so index 1 gives 1234.
				id = Integer.valueOf(result.split(" ")[1]);
			}
		} catch (Throwable e) {
		}
		return id;
	}

	/**
	 * Builds one ScanItem per ps row, with the last column as name, the second as pid and
	 * memorySize looked up by pid. When miniMumUserAppIsU0 is false the header row is parsed too,
	 * and its non-numeric pid column throws and is skipped by the per-row catch.
	 */
	public static ArrayList<ScanItem> getRunningAppList(
			boolean miniMumUserAppIsU0) {
		DataOutputStream os = null;
		Process process = null;
		BufferedReader reader = null;
		ApplicationEx ctx = ApplicationEx.getInstance();
		ArrayList<ScanItem> list = new ArrayList<ScanItem>();
		String line = null;
		try {
			process = Runtime.getRuntime().exec("ps");
			os = new DataOutputStream(process.getOutputStream());
			reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			os.flush();
			process.waitFor();
		} catch (Throwable e) {
		} finally {
			try {
				if (null != os) {
					os.close();
				}

				while (null != (line = reader.readLine())) {
					// The per-row try lets one malformed row be skipped without ending the loop.
					try {
						// 只取u0开头的进程，并排除ps命令本身
						if (miniMumUserAppIsU0
								&& (!line.toLowerCase().startsWith("u0") || line
										.endsWith(" ps"))) {
							continue;
						}
						String[] names = line.replaceAll("\\s+", " ").split(
								" ");
						ScanItem runningAppProcessInfo = new ScanItem();
						runningAppProcessInfo.name = names[names.length - 1];

						runningAppProcessInfo.pid = Integer
								.valueOf(names[1]);
						runningAppProcessInfo.memorySize = MemoryUtils
								.getMemorySizebyPid(ctx,
										runningAppProcessInfo.pid);
						list.add(runningAppProcessInfo);
					} catch (Exception e) {
					}
				}
				process.destroy();
			} catch (Throwable e) {
			}
		}
		return list;
	}

	/**
	 * Compares this process's pid with ActivityManager's running-process list and returns "" when
	 * the service is missing or no entry matches.
	 */
	public static String getCurrentProcessName(Context context) {
		String currentProcName = "";
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (mActivityManager != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
					.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					currentProcName = appProcess.processName;
					break;
				}
			}
		}
		return currentProcName;
	}

	/**
	 * Sums the integer CPU percentages (stored in versionCode) of at most 15 top rows, excluding
	 * this app and top itself; for example, rows of 12, 5 and 3 give 20.
	 */
	public static int getRealTimeCpuInfoWithFilter() {
		int cpuUsage = 0;
		List<AppItem> appInfos = ProcessUtils.getRealTimeCpuUsageList(
				15, true);
		for (AppItem item : appInfos) {
			cpuUsage += item.versionCode;
		}
		return cpuUsage;
	}

	/**
	 * 根据进程名获取该进程的CPU相关信息
	 */
	public static AppItem getRealTimeCpuInfoForName(String processName) {
		Process process = null;

		DataOutputStream os = null;
		BufferedReader reader = null;
		String line = null;
		AppItem result = null;
		try {
			process = Runtime.getRuntime().exec(
					"top -d 1 -n 1 -s cpu -m 20");
			os = new DataOutputStream(process.getOutputStream());
			reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			os.flush();
			process.waitFor();
		} catch (Throwable e) {
		}
		try {
			if (null != os) {
				os.close();
			}

			// Despite its name, nameIndex holds the PID column index; its value is stored in uid.
			int nameIndex = -1;
			int cpuUsageIndex = -1;
			boolean processTitle = false;
			while (null != (line = reader.readLine())) {
				// toLowerCase uses the default locale, and under a Turkish locale "PID" becomes
				// "pıd" with a dotless i, so both spellings are checked.
				line = line.toLowerCase();
				if ((line.contains("pid") || line.contains("pıd")) && line.contains("name")) {
					// 表头行：记录PID列和CPU列的位置
					processTitle = true;
					line = line.replaceAll("\\s+", " ");
					if (line.startsWith(" ")) {
						line = line.substring(1);
					}
					String[] names = line.split(" ");

					// Columns are matched by prefix so "cpu%" counts as the CPU column; the header
					// "pid pr cpu% s #thr vss rss pcy uid name" gives nameIndex 0 and
					// cpuUsageIndex 2.
					for (int i = 0; i < names.length; i++) {
						if (names[i].startsWith("pid") || names[i].startsWith("pıd")) {
							nameIndex = i;
						} else if (names[i].startsWith("cpu")) {
							cpuUsageIndex = i;
						}
					}
				} else if (processTitle) {
					line = line.replaceAll("\\s+", " ");
					if (line.startsWith(" ")) {
						line = line.substring(1);
					}
					String[] processInfo = line.split(" ");
					String processName1 = processInfo[processInfo.length - 1];

					// A ":suffix" is stripped, so a row for "com.pkg:remote" matches the name
					// "com.pkg".
					if (processName1.contains(":")) {
						processName1 = processName1.split(":")[0];
					}
					// the row was lower-cased, so the name is too
					if (processName1.equals(processName.toLowerCase())) {
						result = new AppItem();
						result.uid = Integer
								.valueOf(processInfo[nameIndex]);
						// A value such as "7%" becomes 7.
						result.versionCode = Integer
								.valueOf(processInfo[cpuUsageIndex]
										.replace("%", ""));

						result.appName = processName1;
						// Only the first matching row is returned, even if several sub-processes
						// share the name.
						return result;
					}
				}
			}
		} catch (Exception e) {
			// Exceptions, such as a parse failure on the matching row or a null reader after a
			// failed exec, are logged and null is returned; other Throwables are dropped silently.
			Logger.error(e);
		} catch (Throwable e) {
		}

		return result;
	}

	/**
	 * topTime is passed as -m to limit the number of rows. Each row after the header becomes an
	 * AppItem with uid set to the pid, versionCode to the CPU percent and appName to the last
	 * column without any ":suffix". userFilter drops rows for this app's package and for top
	 * itself.
	 */
	public static List<AppItem> getRealTimeCpuUsageList(int topTime,
			boolean userFilter) {
		Process process = null;
		DataOutputStream os = null;
		BufferedReader reader = null;
		String line = null;
		List<AppItem> result = new ArrayList<AppItem>();
		String command = "top -d 1 -n 1 -s cpu "
				+ "-m " + topTime;
		try {
			process = Runtime.getRuntime().exec(command);
			os = new DataOutputStream(process.getOutputStream());
			reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			os.flush();
			process.waitFor();
		} catch (Throwable e) {
		}
		try {
			if (null != os) {
				os.close();
			}

			int cpuUsageIndex = -1;
			int pidIndex = -1;
			boolean processTitle = false;
			while (null != (line = reader.readLine())) {
				line = line.toLowerCase();
				if ((line.contains("pid") || line.contains("pıd"))
						&& line.contains("name")) {
					// 表头行：记录PID列和CPU列的位置
					processTitle = true;
					line = line.replaceAll("\\s+", " ");
					if (line.startsWith(" ")) {
						line = line.substring(1);
					}
					String[] processNames = line.split(" ");
					for (int i = 0; i < processNames.length; i++) {
						if (processNames[i].startsWith("pid") || processNames[i].startsWith("pıd")) {
							pidIndex = i;
						} else if (processNames[i].startsWith("cpu")) {
							cpuUsageIndex = i;
						}
					}
				} else if (processTitle) {
					// 一行进程信息
					line = line.replaceAll("\\s+", " ");
					if (line.startsWith(" ")) {
						line = line.substring(1);
					}
					AppItem cpuInfo = null;
					// No per-row catch here: a row that fails to parse ends the loop, and the list
					// collected so far is returned.
					String[] processInfo = line.split(" ");
					cpuInfo = new AppItem();
					cpuInfo.uid = Integer
							.valueOf(processInfo[pidIndex]);
					cpuInfo.versionCode = Integer
							.valueOf(processInfo[cpuUsageIndex].replace(
									"%", ""));
					cpuInfo.appName = processInfo[processInfo.length - 1];
					if (cpuInfo.appName.contains(":")) {
						cpuInfo.appName = cpuInfo.appName.split(":")[0];
					}

					if (userFilter) {

						if (cpuInfo.appName.equals(ApplicationEx.getInstance()
								.getPackageName())
								|| cpuInfo.appName.equals("top")) {
							continue;
						}
					}

					result.add(cpuInfo);
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return result;
	}

}
