/*
 * Carries the release record fetched from the backend: numeric version code, display name, update
 * notes and download link, read through getters only.
 */
package com.dorrivik.mptcstore.been;

/**
 * The newest app release the backend offers.
 */
public class Version {

    private int versionCode;
    private String versionName;
    private String notes;//更新说明
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getNotes() {
        return notes;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
