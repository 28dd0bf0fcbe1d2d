/*
 * Reads Wi-Fi connection details and runs a few network checks. The constructor keeps one snapshot
 * of the connection info for getBSSID, while getSSID and getEncryptionType query the WifiManager
 * again on each call. checkDns converts the DHCP DNS address to a big-endian int and tests it
 * against fixed ranges, using ipToBytes and bytesToInt. checkArp, getEncryptionType and
 * checkHttpsHook block the calling thread, by sleeping or by network calls.
 */
package bark.cleaner.n2.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WifiHelper {
    private WifiManager wifiManager;
    private WifiInfo mInfo;
    private Context context;

    public WifiHelper(Context c) {
        wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
        // Read once here, so getBSSID keeps reporting this snapshot even if the connection
        // changes.
        mInfo = wifiManager.getConnectionInfo();
        context=c;
    }

    public String getBSSID() {
        if (mInfo == null) {
            // A null snapshot gives the literal text NULL, not a null reference.
            return "NULL";
        }
        return mInfo.getBSSID();
    }

    public String getSSID() {
        String SSID = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();

        return SSID;
    }

    /**
     * Parses dotted IPv4 text into four bytes, first part first. Fewer than four parts or a
     * non-number throws IllegalArgumentException. Parts after the fourth are ignored, and each
     * part is masked to 8 bits, so 300 becomes 44.
     */
    public static byte[] ipToBytes(String address){
        final byte[] bytes=new byte[4];
        try{
            final String[] addressParts=address.split("\\.");
            bytes[0]=(byte)(Integer.parseInt(addressParts[0])&0xFF);
            bytes[1]=(byte)(Integer.parseInt(addressParts[1])&0xFF);
            bytes[2]=(byte)(Integer.parseInt(addressParts[2])&0xFF);
            bytes[3]=(byte)(Integer.parseInt(addressParts[3])&0xFF);
        }
        catch(final Exception e){
            throw new IllegalArgumentException(address+" is invalid IP");
        }
        return bytes;
    }

    public static int bytesToInt(final byte[] bytes){
        // Packs four bytes big-endian with bytes[0] highest, so {10, 0, 0, 1} gives 0x0A000001.
        // The masks drop the sign extension of bytes above 127, which would otherwise set the
        // higher bits.
        return (bytes[3]&0xFF)|((bytes[2]<<8)&0xFF00)|((bytes[1]<<16)&0xFF0000)|((bytes[0]<<24)&0xFF000000);
    }

    @SuppressWarnings("SameReturnValue")
    public boolean checkArp() {
        // ARP is not actually checked
        SystemClock.sleep(500);
        // Always false, after a half-second pause.
        return false;
    }

    public boolean checkDns() {
        DhcpInfo info = wifiManager.getDhcpInfo();
        if (info != null) {
            // DhcpInfo keeps the address's first byte lowest, the ranges below keep it highest
            final int gateway = Integer.reverseBytes(info.dns1);
            String[][] ranges = new String[][]{
                    new String[]{"85.255.112.0", "85.255.127.255"},
                    new String[]{"67.210.0.0", "67.210.15.255"},
                    new String[]{"93.188.160.0", "93.188.167.255"},
                    new String[]{"77.67.83.0", "77.67.83.255"},
                    new String[]{"213.109.64.0", "213.109.79.255"},
                    new String[]{"64.28.176.0", "64.28.191.255"},
            };
            for (String[] range : ranges) {
                final int start = bytesToInt(ipToBytes(range[0]));
                final int end = bytesToInt(ipToBytes(range[1]));
                // Returns false when the DNS address lies strictly between a range's bounds. When
                // there is no DHCP info, or no range matches, the result is true.
                if (start < gateway && gateway < end) {
                    return false;
                }
            }
            return true;
        }

        return true;
    }

    /**
     * Returns 3 for WPA2, 2 for WPA, 1 for WEP and 0 for any other capability text, taken from the
     * scan entry whose BSSID matches the current connection. WPA2 is tested first because its text
     * also contains WPA. The result is -1 for no connection info, a failing or null scan list, or
     * no match after ten tries half a second apart (about five seconds).
     */
    public int getEncryptionType()
    {
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo == null) {
            return -1;
        }
        String bssid = connectionInfo.getBSSID();
        for (int i = 0; i<10; i++)
        {
            List<ScanResult> scanResults;
            try {
                scanResults = wifiManager.getScanResults();
            } catch (Exception e){
                return -1;
            }
            if (scanResults == null) {
                break;
            }
            String capability = null;
            for (int a = 0; a<scanResults.size(); a++) {
                ScanResult scanResult = scanResults.get(a);
                if (scanResult.BSSID.equals(bssid)) {
                    capability = scanResult.capabilities;
                    break;
                }
            }
            if (capability != null) {
                if (capability.contains("WPA2")) {
                    return 3;
                } else if (capability.contains("WPA")) {
                    return 2;
                }
                else if (capability.contains("WEP")) {
                    return 1;
                }
                return 0;
            } else {
                SystemClock.sleep(500);
            }
        }
        return -1;
    }

    /**
     * Requests three HTTPS sites in order, with a 2 s connect timeout and 3 s read and write
     * timeouts. A request that succeeds but takes over 3000 ms returns false at once, while a
     * quick success moves on to the next site. An SSLException on any request returns true. Any
     * other exception is skipped, except on the last site, where the result is whether it was an
     * SSLException. Three quick successes give false.
     */
    public boolean checkHttpsHook() {
        String[] urls = new String[]{ "https://www.yahoo.com", "https://www.wikipedia.org/", "https://www.amazon.com"};

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.readTimeout(3, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(2, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(3, TimeUnit.SECONDS);

        OkHttpClient httpClient = clientBuilder.build();
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];
            Request request = new Request.Builder().url(url).build();
            long startTime = System.currentTimeMillis();
            try {
                // The body is closed without being read, so only whether the request connects and
                // how long it takes matter.
                httpClient.newCall(request).execute().body().close();
                long elapsedTime= System.currentTimeMillis() - startTime;
                if (elapsedTime > 3000) {
                    return false;
                }
            } catch (Exception e) {
                if (i == urls.length -1) {
                    return e instanceof SSLException;
                } else {
                    if (e instanceof SSLException) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Strips every double quote, then maps a few placeholder values to an empty string:
     * "\"MyWifi\"" gives MyWifi, and a quoted <unknown ssid> also ends up empty because the quotes
     * go first. Null or empty input gives an empty string.
     */
    public static String convertValidString( String str ) {
        if(TextUtils.isEmpty(str)) {
            return "";
        }
        else {
            str = str.replace("\"","");
            if(str.equals("<unknown ssid>") || str.equals("0x") || str.equals("0x16")) {
                str = "";
            }
            return str;
        }
    }
}
