/*
 * Request whose only own parameter is a list of site ids; allProperties appends "siteIds" after
 * the base request's names.
 */
package com.brivaza.bfsdk.clientapi.request;

import java.util.ArrayList;

public class PlaylistRequest extends BaseRequest {

    /**
     * Null until setSiteIds is called.
     */
    protected ArrayList<Long> siteIds;

    public ArrayList<Long> getSiteIds() {
        return siteIds;
    }

    public void setSiteIds(ArrayList<Long> siteIds) {
        this.siteIds = siteIds;
    }

    @Override
    public ArrayList<String> allProperties() {
        ArrayList<String> result = super.allProperties();
        result.add("siteIds");
        return result;
    }
}
