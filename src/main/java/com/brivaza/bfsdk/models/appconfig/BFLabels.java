/*
 * Read-only holder of seven display words: singular and plural forms for sites, broadcasts and
 * sections, and only a plural for apps. Each getter returns its field unchanged, with no fallback
 * between singular and plural, so a word that was never set reads as null.
 */
package com.brivaza.bfsdk.models.appconfig;

import com.brivaza.bfsdk.models.general.BFModel;

/**
 * The words the app uses for its sites, broadcasts, sections and embedded apps.
 */
public class BFLabels extends BFModel {

    private String siteLabel;
    private String siteLabelPlural;
    private String broadcastLabel;
    private String broadcastLabelPlural;
    private String sectionLabel;
    private String sectionLabelPlural;
    private String appLabelPlural;

    public String getSiteLabel() {
        return siteLabel;
    }

    public String getSiteLabelPlural() {
        return siteLabelPlural;
    }

    public String getBroadcastLabel() {
        return broadcastLabel;
    }

    public String getBroadcastLabelPlural() {
        return broadcastLabelPlural;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    public String getSectionLabelPlural() {
        return sectionLabelPlural;
    }

    public String getAppLabelPlural() {
        return appLabelPlural;
    }
}
