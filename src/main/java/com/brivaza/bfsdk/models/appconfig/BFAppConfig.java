package com.brivaza.bfsdk.models.appconfig;

import android.net.Uri;

import com.brivaza.bfsdk.models.general.BFModel;

import java.util.ArrayList;

/**
 * The app config as served as JSON; the keys are these field names. layout and siteLayout are
 * handed out as the objects themselves, so callers that edit them edit this config.
 */
public class BFAppConfig extends BFModel {

    private BFVCloud vCloud;
    private String primaryThemeColor;
    private String secondaryThemeColor;
    private boolean whiteLabeled;
    private ArrayList<BFLink> links;
    private BFLabels labels;
    private Uri authCodeUrl;
    private BFLayout layout;
    private BFLayout siteLayout;
    private ArrayList<BFSiteExtension> siteExtensions;
    private ArrayList<BFSectionExtension> sectionExtensions;
    private BFDeviceOverride deviceOverride;

    /**
     * Same as getVCloud. Kotlin reads getVCloud as the property vCloud; Java callers use this one.
     */
    public BFVCloud getvCloud() {
        return vCloud;
    }

    public BFVCloud getVCloud() {
        return vCloud;
    }

    public String getPrimaryThemeColor() {
        return primaryThemeColor;
    }

    public String getSecondaryThemeColor() {
        return secondaryThemeColor;
    }

    public boolean isWhiteLabeled() {
        return whiteLabeled;
    }

    public ArrayList<BFLink> getLinks() {
        return links;
    }

    public BFLabels getLabels() {
        return labels;
    }

    public Uri getAuthCodeUrl() {
        return authCodeUrl;
    }

    public BFLayout getLayout() {
        return layout;
    }

    public BFLayout getSiteLayout() {
        return siteLayout;
    }

    public ArrayList<BFSiteExtension> getSiteExtensions() {
        return siteExtensions;
    }

    public ArrayList<BFSectionExtension> getSectionExtensions() {
        return sectionExtensions;
    }

    public BFDeviceOverride getDeviceOverride() {
        return deviceOverride;
    }
}
