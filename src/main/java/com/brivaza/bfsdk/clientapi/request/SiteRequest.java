/*
 * Request for sites, carrying a list of site ids and a page number. Both stay null until set, and
 * allProperties appends their two names after the base request's names.
 */
package com.brivaza.bfsdk.clientapi.request;

import java.util.ArrayList;

public class SiteRequest extends BaseRequest {

    protected ArrayList<Long> siteIds;
    protected Integer page;

    public ArrayList<Long> getSiteIds() {
        return siteIds;
    }

    public void setSiteIds(ArrayList<Long> siteIds) {
        this.siteIds = siteIds;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    @Override
    public ArrayList<String> allProperties() {
        ArrayList<String> result = super.allProperties();
        result.add("siteIds");
        result.add("page");
        return result;
    }
}
