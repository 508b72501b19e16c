/*
 * Parcelable ordering rules of a site row: a sort key and direction, default site ids, and whether
 * favorite sites are appended. In a Parcel the fields go in a fixed order: the sortBy name, the
 * sortDir name, the id list, then one flag byte. The constructor must read them in that same
 * order.
 */
package com.brivaza.bfsdk.models.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivaza.bfsdk.models.general.BFModel;
import com.brivaza.bfsdk.models.general.BFSortableEnums;

import java.util.ArrayList;

/**
 * How a site row orders its sites.
 */
public class BFSiteSearch extends BFModel implements Parcelable {

    private BFSortableEnums.SortBy sortBy;
    private BFSortableEnums.SortDir sortDir;
    private ArrayList<Long> defaultSiteIds;
    private boolean appendFavoriteSites;

    public BFSiteSearch() {
    }

    @SuppressWarnings("unchecked")
    protected BFSiteSearch(Parcel in) {
        String sortByName = in.readString();
        // A null name stays null; otherwise valueOf maps the name back and throws
        // IllegalArgumentException if no constant has it, and sortDir is handled the same way.
        sortBy = sortByName != null ? BFSortableEnums.SortBy.valueOf(sortByName) : null;
        String sortDirName = in.readString();
        sortDir = sortDirName != null ? BFSortableEnums.SortDir.valueOf(sortDirName) : null;
        // readArrayList returns a raw list, hence the unchecked annotation; a null that writeList
        // wrote is read back as null.
        defaultSiteIds = in.readArrayList(Long.class.getClassLoader());
        // Any nonzero byte is true, pairing with the 1 or 0 written in writeToParcel.
        appendFavoriteSites = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sortBy != null ? sortBy.name() : null);
        dest.writeString(sortDir != null ? sortDir.name() : null);
        dest.writeList(defaultSiteIds);
        dest.writeByte((byte) (appendFavoriteSites ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BFSiteSearch> CREATOR = new Creator<BFSiteSearch>() {
        @Override
        public BFSiteSearch createFromParcel(Parcel in) {
            return new BFSiteSearch(in);
        }

        @Override
        public BFSiteSearch[] newArray(int size) {
            return new BFSiteSearch[size];
        }
    };

    public BFSortableEnums.SortBy getSortBy() {
        return sortBy;
    }

    public BFSortableEnums.SortDir getSortDir() {
        return sortDir;
    }

    public ArrayList<Long> getDefaultSiteIds() {
        return defaultSiteIds;
    }

    public void setDefaultSiteIds(ArrayList<Long> defaultSiteIds) {
        this.defaultSiteIds = defaultSiteIds;
    }

    public boolean getAppendFavoriteSites() {
        return appendFavoriteSites;
    }

    public void setAppendFavoriteSites(boolean appendFavoriteSites) {
        this.appendFavoriteSites = appendFavoriteSites;
    }
}
