/*
 * Search settings entry: BFSetting's title and description plus the showSites flag, the only field
 * this class parcels itself.
 */
package com.brivaza.bfsdk.models.appconfig;

import android.os.Parcel;

/**
 * showSites adds a site results row before the broadcast results.
 */
public class BFSearch extends BFSetting {

    private boolean showSites;

    public BFSearch() {
    }

    protected BFSearch(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes it after the parent's two strings; any
        // nonzero byte is true, matching the 1 or 0 that is written.
        showSites = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (showSites ? 1 : 0));
    }

    public static final Creator<BFSearch> CREATOR = new Creator<BFSearch>() {
        @Override
        public BFSearch createFromParcel(Parcel in) {
            return new BFSearch(in);
        }

        @Override
        public BFSearch[] newArray(int size) {
            return new BFSearch[size];
        }
    };

    public boolean isShowSites() {
        return showSites;
    }

    /**
     * Same as isShowSites; Kotlin needs this form to assign showSites.
     */
    public boolean getShowSites() {
        return showSites;
    }

    public void setShowSites(boolean showSites) {
        this.showSites = showSites;
    }
}
