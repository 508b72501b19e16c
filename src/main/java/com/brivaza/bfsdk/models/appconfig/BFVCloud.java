package com.brivaza.bfsdk.models.appconfig;

import com.brivaza.bfsdk.models.general.BFModel;

import java.util.ArrayList;

/**
 * The server domain and the site and section ids this app shows.
 */
public class BFVCloud extends BFModel {

    private String domain;
    private ArrayList<Long> siteIds;
    private ArrayList<Long> sectionIds;

    public String getDomain() {
        return domain;
    }

    public ArrayList<Long> getSiteIds() {
        return siteIds;
    }

    public ArrayList<Long> getSectionIds() {
        return sectionIds;
    }
}
