package com.brivaza.bfsdk.models.appconfig;

import android.net.Uri;

import com.brivaza.bfsdk.models.general.BFModel;

/**
 * Config values that replace those of the loaded section with the same sectionId.
 */
public class BFSectionExtension extends BFModel {

    private long sectionId;
    private Uri iconUrl;

    public long getSectionId() {
        return sectionId;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }
}
