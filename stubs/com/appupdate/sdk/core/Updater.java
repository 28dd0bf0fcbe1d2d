/*
 * Stand-in for the app-update SDK (not served here): asks the update server, at the address it
 * is given, for the newest version ("GET <server>update?package=<package>", answered with JSON:
 * version_code, title, description, url, google_play), and opens its page.
 */
package com.appupdate.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Updater {
    private final Context context;
    private final String serverUrl;
    private UpdateInfo updateInfo;

    public Updater(Context context, String serverUrl) {
        this.context = context;
        this.serverUrl = serverUrl;
    }

    /** Asks the server (blocking); null when it cannot be reached or answers badly. */
    public synchronized UpdateInfo checkForUpdate() {
        Request request = new Request.Builder()
                .url(serverUrl + "update?package=" + context.getPackageName()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JSONObject json = new JSONObject(response.body().string());
            updateInfo = new UpdateInfo(json.optInt("version_code"), json.optString("title", null),
                    json.optString("description", null), json.optString("url"), json.optBoolean("google_play"));
        } catch (IOException | org.json.JSONException e) {
            return null;
        }
        return updateInfo;
    }

    /** The answer of the last check. */
    public synchronized UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    /** Opens the new version's page. */
    public void update() {
        if (updateInfo != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.getUrl()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
