/*
 * Section model with an id, a title and an icon Uri, each readable and writable through plain
 * accessors. Code can therefore build or change a section as well as read one from the API.
 */
package com.brivaza.bfsdk.models.api;

import android.net.Uri;

import com.brivaza.bfsdk.models.general.BFModel;

public class BFSection extends BFModel {

    private long id;
    private String title;
    private Uri iconUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(Uri iconUrl) {
        this.iconUrl = iconUrl;
    }
}
