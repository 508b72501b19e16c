package com.brivaza.bfsdk.models.appconfig;

import com.brivaza.bfsdk.models.general.BFModel;

import java.util.ArrayList;

/**
 * The settings entries of a settings row, one field per kind.
 */
public class BFSettings extends BFModel {

    private BFSearch search;
    private BFEditSites editSites;
    private BFEditNotifications editNotifications;
    private BFAbout about;
    private BFUserManagement userManagement;

    public BFSearch getSearch() {
        return search;
    }

    public void setSearch(BFSearch search) {
        this.search = search;
    }

    public BFEditNotifications getEditNotifications() {
        return editNotifications;
    }

    public void setEditNotifications(BFEditNotifications editNotifications) {
        this.editNotifications = editNotifications;
    }

    /**
     * Built on each call from the fields that are set, in the order search, editSites,
     * editNotifications, about, userManagement, so changes to the fields show at once.
     */
    public ArrayList<BFSetting> getItems() {
        ArrayList<BFSetting> items = new ArrayList<>();
        if (search != null)
            items.add(search);
        if (editSites != null)
            items.add(editSites);
        if (editNotifications != null)
            items.add(editNotifications);
        if (about != null)
            items.add(about);
        if (userManagement != null)
            items.add(userManagement);
        return items;
    }
}
