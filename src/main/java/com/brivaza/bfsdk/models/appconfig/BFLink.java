/*
 * A label with its URL; both are read-only here and null when never set.
 */
package com.brivaza.bfsdk.models.appconfig;

import android.net.Uri;

import com.brivaza.bfsdk.models.general.BFModel;

public class BFLink extends BFModel {

    private String label;
    private Uri url;

    public String getLabel() {
        return label;
    }

    public Uri getUrl() {
        return url;
    }
}
