/* Stand-in for the app-update SDK (not served here): the newest version the update server offers. */
package com.appupdate.sdk.core;

public class UpdateInfo {
    private final int versionCode;
    private final String title;
    private final String description;
    private final String url;
    private final boolean googlePlay;

    public UpdateInfo(int versionCode, String title, String description, String url, boolean googlePlay) {
        this.versionCode = versionCode;
        this.title = title;
        this.description = description;
        this.url = url;
        this.googlePlay = googlePlay;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public boolean isGooglePlay() {
        return googlePlay;
    }
}
