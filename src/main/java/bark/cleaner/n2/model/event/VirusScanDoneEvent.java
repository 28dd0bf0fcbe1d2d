package bark.cleaner.n2.model.event;

import com.scan.sdk.model.PkgInfo;
import com.scan.sdk.engine.ScanEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * scannedApps is static, while scanType and source belong to each instance.
 */
public class VirusScanDoneEvent
{
  public static List<PkgInfo> scannedApps = new ArrayList<PkgInfo>();
  public int scanType;
  public ScanEngine source;
  
  public VirusScanDoneEvent(int scanType, List<PkgInfo> items, ScanEngine source)
  {
    this.scanType = scanType;
    scannedApps = items;
    this.source = source;
  }
}
