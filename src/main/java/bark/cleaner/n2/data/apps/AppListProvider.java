/*
 * Builds static package-name lists once, when the class is initialized. The sources are installed
 * system packages not named in ExcludedPackages, the AppListData known list, and the AppListData
 * encoded entries passed through StringDecoder. allPackages and userAndDecodedPackages merge these
 * sources through a HashSet, so duplicates collapse and order is not kept. Each builder queries or
 * decodes its sources afresh rather than reading the other fields.
 */
package bark.cleaner.n2.data.apps;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import bark.cleaner.manager.AppInfoManager;
import bark.cleaner.n2.data.StringDecoder;
import bark.cleaner.report.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppListProvider {
	/**
	 * Union of the non-excluded installed system packages, the known list and the decoded list; a
	 * name found in both the known and decoded lists appears once.
	 */
	public static final List<String> allPackages = buildAllPackages();
	public static final List<String> userAndDecodedPackages = buildUserAndDecodedPackages();
	
	public static final List<String> userPackages = computeUserPackages();
	public static final List<String> knownPackageList = Arrays.asList(AppListData.knownPackages);
	public static final List<String> decodedPackages = decodeKnownPackages();
	@Deprecated
	public static final List<String> deprecatedSystemPackages = Arrays.asList(AppListData.systemPackages);
	public static final List<String> excludedPackages = Arrays.asList(ExcludedPackages.names);
	
	
	private static List<String> buildAllPackages(){
		Set<String> packageSet = new HashSet<>();
		packageSet.addAll(computeUserPackages());
		packageSet.addAll(Arrays.asList(AppListData.knownPackages));
		packageSet.addAll(decodeKnownPackages());
		return new ArrayList<>(packageSet);
	}
	
	private static List<String> buildUserAndDecodedPackages(){
		Set<String> packageSet = new HashSet<>();
		packageSet.addAll(computeUserPackages());
		packageSet.addAll(decodeKnownPackages());
		return new ArrayList<>(packageSet);
	}
	
	/**
	 * Queries the installed packages.
	 * @return the installed system packages that are not in the excluded list
	 */
	private static List<String> computeUserPackages(){
		Set<String> packageSet = new HashSet<>();
		
		try{
			List<PackageInfo> packageInfoList = AppInfoManager.getInstance().getPackageInfoList(false);
			int size = packageInfoList.size();
			List<String> excludedList = Arrays.asList(ExcludedPackages.names);	// excluded packages
			for(int i = 0; i < size; i ++){
				ApplicationInfo appInfo = packageInfoList.get(i).applicationInfo;
				// Packages without FLAG_SYSTEM are skipped, so only system apps reach the
				// excluded-name check.
				if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
					continue; // Not a system application, skip it
				
				if(!excludedList.contains(appInfo.packageName)){
					packageSet.add(appInfo.packageName);
				}
			}
		}catch(Exception e){}
		finally{
			// Returning from finally hides any exception, so callers get the names gathered before
			// a failure, which may be an empty list.
			return new ArrayList<>(packageSet);
		}		
	}
	
	private static List<String> decodeKnownPackages(){
		List<String> packageList = new ArrayList<String>();
		try{
			for(String encodedPackage : AppListData.encodedPackages){
				//	decoded package string
				String decodedPackage = new String(StringDecoder.decode(encodedPackage.getBytes()));
				packageList.add(decodedPackage);
			}
		}catch(Exception e){
			Logger.error(e);
		}finally{
			// When decoding throws, the error is logged and the entries decoded before it are
			// still returned.
			return packageList;
		}	
	}

}
