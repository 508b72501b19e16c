package com.brivaza.bfsdk.models.api;

import com.brivaza.bfsdk.models.general.BFModel;

/**
 * One entry of a site's playlist list. A playlist site shows one broadcast row per entry.
 */
public class BFPlaylist extends BFModel {

    private long id;
    private String title;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
