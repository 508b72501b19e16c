package com.brivaza.bfsdk.models.appconfig;

import android.net.Uri;

import com.brivaza.bfsdk.models.general.BFModel;

/**
 * Per platform: the config URL to use instead of this one, and the minimum app version, as text
 * such as "3.1.14", that unlocks it. Unset entries are null.
 */
public class BFDeviceOverride extends BFModel {

    private Uri androidMobile;
    private Uri androidTV;
    private Uri amazonFireMobile;
    private Uri amazonFireTV;
    private String androidMobileMinUnlockedVersion;
    private String androidTVMinUnlockedVersion;
    private String amazonFireMobileMinUnlockedVersion;
    private String amazonFireTVMinUnlockedVersion;

    public Uri getAndroidMobile() {
        return androidMobile;
    }

    public Uri getAndroidTV() {
        return androidTV;
    }

    public Uri getAmazonFireMobile() {
        return amazonFireMobile;
    }

    public Uri getAmazonFireTV() {
        return amazonFireTV;
    }

    public String getAndroidMobileMinUnlockedVersion() {
        return androidMobileMinUnlockedVersion;
    }

    public String getAndroidTVMinUnlockedVersion() {
        return androidTVMinUnlockedVersion;
    }

    public String getAmazonFireMobileMinUnlockedVersion() {
        return amazonFireMobileMinUnlockedVersion;
    }

    public String getAmazonFireTVMinUnlockedVersion() {
        return amazonFireTVMinUnlockedVersion;
    }
}
