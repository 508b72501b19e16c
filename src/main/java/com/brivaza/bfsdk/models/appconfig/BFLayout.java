/*
 * Configuration model for one layout: a titled screen with a type, background, mobile background
 * and logo URIs, optional simulated-live and live-linear parameter objects, and an ordered list of
 * BFRow entries. The type can be set directly or parsed from a string.
 */
package com.brivaza.bfsdk.models.appconfig;

import android.net.Uri;

import com.brivaza.bfsdk.models.general.BFModel;

import java.util.ArrayList;

public class BFLayout extends BFModel {

    /**
     * Unset is the fallback for any unrecognised type string.
     */
    public enum Type {
        Unset,
        Rows,
        Image,
        SimulatedLive,
        LiveLinear,
        Search
    }

    private String mobileTitle;
    private Type type;
    private Uri backgroundUrl;
    private Uri mobileBackgroundUrl;
    private Uri logoUrl;
    private BFSimulatedLive simulatedLiveParams;
    private BFLiveLinear liveLinearParams;
    private ArrayList<BFRow> rows;

    public String getMobileTitle() {
        return mobileTitle;
    }

    public void setMobileTitle(String mobileTitle) {
        this.mobileTitle = mobileTitle;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Matches case-insensitively, so "SimulatedLive" and "simulatedlive" both give SimulatedLive,
     * and any other text gives Unset. No string maps to Search; that value can only be set through
     * the enum overload. A null argument throws a NullPointerException.
     */
    public void setType(String type) {
        if (type.toLowerCase().equals("rows"))
            this.type = Type.Rows;
        else if (type.toLowerCase().equals("image"))
            this.type = Type.Image;
        else if (type.toLowerCase().equals("simulatedlive"))
            this.type = Type.SimulatedLive;
        else if (type.toLowerCase().equals("livelinear"))
            this.type = Type.LiveLinear;
        else
            this.type = Type.Unset;
    }

    public Uri getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(Uri backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public Uri getMobileBackgroundUrl() {
        return mobileBackgroundUrl;
    }

    public void setMobileBackgroundUrl(Uri mobileBackgroundUrl) {
        this.mobileBackgroundUrl = mobileBackgroundUrl;
    }

    public Uri getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(Uri logoUrl) {
        this.logoUrl = logoUrl;
    }

    public BFSimulatedLive getSimulatedLiveParams() {
        return simulatedLiveParams;
    }

    public void setSimulatedLiveParams(BFSimulatedLive simulatedLiveParams) {
        this.simulatedLiveParams = simulatedLiveParams;
    }

    public BFLiveLinear getLiveLinearParams() {
        return liveLinearParams;
    }

    public void setLiveLinearParams(BFLiveLinear liveLinearParams) {
        this.liveLinearParams = liveLinearParams;
    }

    /**
     * Returns the stored list itself, so changes made through it change this layout.
     */
    public ArrayList<BFRow> getRows() {
        return rows;
    }

    public void setRows(ArrayList<BFRow> rows) {
        this.rows = rows;
    }
}
