/*
 * Read-only per-site values keyed by siteId: title, description, background, three thumbnail
 * sizes, icon and the playlistRows flag. There are no setters, so an object keeps the values it
 * was built with. Unset Uri and String fields read as null, and playlistRows reads as false.
 */
package com.brivaza.bfsdk.models.appconfig;

import android.net.Uri;

import com.brivaza.bfsdk.models.general.BFModel;

/**
 * Config values that replace those of the loaded site with the same siteId.
 */
public class BFSiteExtension extends BFModel {

    private long siteId;
    private String title;
    private String description;
    private Uri backgroundUrl;
    private Uri thumbnailLargeUrl;
    private Uri thumbnailMediumUrl;
    private Uri thumbnailSmallUrl;
    private Uri iconUrl;
    private boolean playlistRows;

    public long getSiteId() {
        return siteId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Uri getBackgroundUrl() {
        return backgroundUrl;
    }

    public Uri getThumbnailLargeUrl() {
        return thumbnailLargeUrl;
    }

    public Uri getThumbnailMediumUrl() {
        return thumbnailMediumUrl;
    }

    public Uri getThumbnailSmallUrl() {
        return thumbnailSmallUrl;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    public boolean isPlaylistRows() {
        return playlistRows;
    }
}
