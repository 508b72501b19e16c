/*
 * Site model holding an id, a title and description, five image Uris and a playlistRows flag. Only
 * the id has no setter, so after parsing everything else can be replaced while the id still names
 * the server's site.
 */
package com.brivaza.bfsdk.models.api;

import android.net.Uri;

import com.brivaza.bfsdk.models.general.BFModel;

/**
 * A site as the viewer API returns it. The setters let the app config's site extensions
 * overwrite the server's values.
 */
public class BFSite extends BFModel {

    private long id;
    private String title;
    private String description;
    /**
     * The images are held as Uri objects, not strings, and each is null unless set.
     */
    private Uri backgroundUrl;
    private Uri iconUrl;
    private Uri largeImage;
    private Uri mediumImage;
    private Uri smallImage;
    /**
     * A primitive that is false unless set. When it is true, BFPlaylist's comment applies: the
     * site shows one broadcast row per playlist entry.
     */
    private boolean playlistRows;

    /**
     * Read-only, so the id stays the one the server sent even after the other values are
     * overwritten.
     */
    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Uri getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(Uri backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(Uri iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Uri getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(Uri largeImage) {
        this.largeImage = largeImage;
    }

    public Uri getMediumImage() {
        return mediumImage;
    }

    public void setMediumImage(Uri mediumImage) {
        this.mediumImage = mediumImage;
    }

    public Uri getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(Uri smallImage) {
        this.smallImage = smallImage;
    }

    public boolean isPlaylistRows() {
        return playlistRows;
    }

    public void setPlaylistRows(boolean playlistRows) {
        this.playlistRows = playlistRows;
    }
}
