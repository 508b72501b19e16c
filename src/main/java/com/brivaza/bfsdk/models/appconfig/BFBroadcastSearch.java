/*
 * Parcelable query of a broadcast row: site and section id lists, a playlist, a sort key, a viewer
 * status, before and after deltas and a list name. Only the id lists, the playlist and the sort
 * key have setters; the other fields are read-only here. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them. A field added or moved in one must be added or
 * moved in the other.
 */
package com.brivaza.bfsdk.models.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivaza.bfsdk.models.general.BFModel;
import com.brivaza.bfsdk.models.general.BFSortableEnums;

import java.util.ArrayList;

/**
 * What a broadcast row lists. Null id lists are filled with the vCloud ids when the layout is
 * configured. playlistId, beforeDelta and afterDelta are 0 when the config leaves them out.
 */
public class BFBroadcastSearch extends BFModel implements Parcelable {

    private ArrayList<Long> siteIds;
    private ArrayList<Long> sectionIds;
    private long playlistId;
    private BFSortableEnums.SortBy sortBy;
    private String viewerStatus;
    private long beforeDelta;
    private long afterDelta;
    private String list;

    public BFBroadcastSearch() {
    }

    @SuppressWarnings("unchecked")
    protected BFBroadcastSearch(Parcel in) {
        // The lists are read with the Long class loader; a list that writeList wrote as null comes
        // back null rather than empty.
        siteIds = in.readArrayList(Long.class.getClassLoader());
        sectionIds = in.readArrayList(Long.class.getClassLoader());
        playlistId = in.readLong();
        String sortByName = in.readString();
        // Null stays null; any other name goes through valueOf, which throws
        // IllegalArgumentException if no SortBy constant has that name.
        sortBy = sortByName != null ? BFSortableEnums.SortBy.valueOf(sortByName) : null;
        viewerStatus = in.readString();
        beforeDelta = in.readLong();
        afterDelta = in.readLong();
        list = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(siteIds);
        dest.writeList(sectionIds);
        dest.writeLong(playlistId);
        // The enum travels as its name string; null is checked first because name() would throw on
        // it.
        dest.writeString(sortBy != null ? sortBy.name() : null);
        dest.writeString(viewerStatus);
        dest.writeLong(beforeDelta);
        dest.writeLong(afterDelta);
        dest.writeString(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BFBroadcastSearch> CREATOR = new Creator<BFBroadcastSearch>() {
        @Override
        public BFBroadcastSearch createFromParcel(Parcel in) {
            return new BFBroadcastSearch(in);
        }

        @Override
        public BFBroadcastSearch[] newArray(int size) {
            return new BFBroadcastSearch[size];
        }
    };

    public ArrayList<Long> getSiteIds() {
        return siteIds;
    }

    public void setSiteIds(ArrayList<Long> siteIds) {
        this.siteIds = siteIds;
    }

    public ArrayList<Long> getSectionIds() {
        return sectionIds;
    }

    public void setSectionIds(ArrayList<Long> sectionIds) {
        this.sectionIds = sectionIds;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public BFSortableEnums.SortBy getSortBy() {
        return sortBy;
    }

    public void setSortBy(BFSortableEnums.SortBy sortBy) {
        this.sortBy = sortBy;
    }

    public String getViewerStatus() {
        return viewerStatus;
    }

    public long getBeforeDelta() {
        return beforeDelta;
    }

    public long getAfterDelta() {
        return afterDelta;
    }

    public String getList() {
        return list;
    }
}
