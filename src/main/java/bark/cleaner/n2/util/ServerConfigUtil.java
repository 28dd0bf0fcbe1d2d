/*
 * Posts a device description to the configuration server and hands the reply to a ConfigCallback.
 * sendUpdateRequestPost allows one request at a time through the shared loading flag, which
 * ConfigResponseCallback clears on every outcome. The notify helpers turn that outcome into an
 * onDataUpdated call. The server address is the stored preference, falling back to the bundled
 * resource.
 */
package bark.cleaner.n2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import bark.cleaner.manager.Prefs;
import bark.cleaner.n2.R;
import bark.cleaner.n2.app.ApplicationEx;

import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfigUtil {

    public interface ConfigCallback {
        /**
         * foundNoData is true with null data on failure or a non-200 status; otherwise it is false
         * and data holds the response body.
         */
        void onDataUpdated(boolean foundNoData , String data);
    }
    /**
     * Set while a config request is in flight; ConfigResponseCallback resets it when the request
     * ends.
     */
    static AtomicBoolean loading = new AtomicBoolean(false);

    static void notifyNoData(ConfigCallback callback){
        if(callback != null){
            callback.onDataUpdated(true , null);
        }
    }
    static void notifyWithData(ConfigCallback callback ,String data){
        if(callback != null){
            callback.onDataUpdated(false , data);
        }
    }

    public static void sendUpdateRequestPost(ConfigCallback callback) {
        // one refresh at a time
        if (!loading.compareAndSet(false, true)) {
            return;
        }
        post("config", buildRequestBody(), new ConfigResponseCallback(callback));
    }

    /** Posts a JSON body to a path on the server; the answer (or the failure) goes to the callback. */
    public static void post(String path, JSONObject body, okhttp3.Callback callback) {
        // The base must end in "/" so that appending "config" forms the path; HttpUrl.parse
        // returns null for an address it cannot parse.
        okhttp3.HttpUrl url = okhttp3.HttpUrl.parse(getServerUrl() + path);
        if (url == null) {
            // The failure is delivered on the calling thread with a null Call; through
            // ConfigResponseCallback it still clears the loading flag.
            callback.onFailure(null, new java.io.IOException("bad server address: " + getServerUrl()));
            return;
        }
        okhttp3.Request request = new okhttp3.Request.Builder().url(url)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), body.toString()))
                .build();
        // A new client per request; enqueue runs the call on OkHttp's dispatcher threads, so
        // callbacks arrive off the main thread.
        new okhttp3.OkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * The server's base address, ending in "/": the "server_base_url" setting, else the one the
     * app ships with.
     */
    public static String getServerUrl() {
        return Prefs.getString("server_base_url", ResourceUtils.getString(R.string.server_base_url));
    }

    private static JSONObject buildRequestBody() {
        String android_sn;
        // userId, ch, sub_ch and os_version are fixed; only android_id, client_version, api_level
        // and timezone vary by device.
        String userId = "1";
        JSONObject jsonObject = new JSONObject();

        try {
            android_sn = Settings.Secure.getString(ApplicationEx.getInstance().getContentResolver(),Settings.Secure.ANDROID_ID);
            String timezone = getTimezoneId();
            String client_version = getVersionCode(ApplicationEx.getInstance());
            // A null android_id or client_version leaves that key out, because JSONObject.put with
            // a null value removes the name.
            jsonObject.put("android_id" , android_sn);
            jsonObject.put("userId" , userId);
            jsonObject.put("ch" , "test_ch");
            jsonObject.put("sub_ch" , "test_sub_ch");
            jsonObject.put("client_version" , client_version);
            jsonObject.put("os_version" , "1.1.1");
            jsonObject.put("api_level" , Build.VERSION.SDK_INT);
            jsonObject.put("timezone" , timezone);
            jsonObject.put("type" , "update_controller");
        } catch (JSONException ex) {
            // On a JSON error the object keeps the fields put so far and is still sent.
            ex.printStackTrace();
        }

        return jsonObject;
    }

    private static String getTimezoneId() {

        // A region ID such as "Europe/Berlin", not a numeric offset.
        return TimeZone.getDefault().getID();
    }


    /**
     * gets version of the app.
     */
    private static String getVersionCode(Context context) {
        // Returns the integer versionCode as text, e.g. 42 becomes "42", or null when the package
        // lookup fails.
        String appVer = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo p = packageManager.getPackageInfo(context.getPackageName(), 0);
            appVer = "" + p.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVer;
    }



}
