/*
 * Configuration model for one row inside a layout: a title and a mobile title, a type, and one
 * parameter object per kind of row (broadcast search, site search, embedded app, settings, news).
 * The type can be set from the enum or parsed from a string.
 */
package com.brivaza.bfsdk.models.appconfig;

import com.brivaza.bfsdk.models.general.BFModel;

public class BFRow extends BFModel {

    public enum Type {
        Unset,
        Broadcast,
        Site,
        EmbeddedApp,
        News,
        Settings
    }

    /**
     * Kept apart from mobileTitle so the two can differ.
     */
    private String title;
    private String mobileTitle;
    private Type type;
    private BFBroadcastSearch broadcastSearchParams;
    private BFSiteSearch siteSearchParams;
    private BFEmbeddedApp embeddedAppParams;
    private BFSettings settingsParams;
    private BFNews newsParams;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Compares the lowercased text, so "News" gives News. Both "embeddedapp" and "embedded_app"
     * give EmbeddedApp, so "Embedded_App" works too. Anything else gives Unset, and null throws a
     * NullPointerException.
     */
    public void setType(String type) {
        if (type.toLowerCase().equals("broadcast"))
            this.type = Type.Broadcast;
        else if (type.toLowerCase().equals("site"))
            this.type = Type.Site;
        else if (type.toLowerCase().equals("embeddedapp") || type.toLowerCase().equals("embedded_app"))
            this.type = Type.EmbeddedApp;
        else if (type.toLowerCase().equals("news"))
            this.type = Type.News;
        else if (type.toLowerCase().equals("settings"))
            this.type = Type.Settings;
        else
            this.type = Type.Unset;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMobileTitle() {
        return mobileTitle;
    }

    public void setMobileTitle(String mobileTitle) {
        this.mobileTitle = mobileTitle;
    }

    public BFBroadcastSearch getBroadcastSearchParams() {
        return broadcastSearchParams;
    }

    public void setBroadcastSearchParams(BFBroadcastSearch broadcastSearchParams) {
        this.broadcastSearchParams = broadcastSearchParams;
    }

    public BFSiteSearch getSiteSearchParams() {
        return siteSearchParams;
    }

    public void setSiteSearchParams(BFSiteSearch siteSearchParams) {
        this.siteSearchParams = siteSearchParams;
    }

    public BFEmbeddedApp getEmbeddedAppParams() {
        return embeddedAppParams;
    }

    public void setEmbeddedAppParams(BFEmbeddedApp embeddedAppParams) {
        this.embeddedAppParams = embeddedAppParams;
    }

    public BFSettings getSettingsParams() {
        return settingsParams;
    }

    public void setSettingsParams(BFSettings settingsParams) {
        this.settingsParams = settingsParams;
    }

    public BFNews getNewsParams() {
        return newsParams;
    }

    public void setNewsParams(BFNews newsParams) {
        this.newsParams = newsParams;
    }
}
