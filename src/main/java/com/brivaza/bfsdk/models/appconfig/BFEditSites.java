/*
 * Settings entry that adds nothing to BFSetting; its Parcel form is just the title and
 * description, read back by the constructor that its CREATOR calls.
 */
package com.brivaza.bfsdk.models.appconfig;

import android.os.Parcel;

public class BFEditSites extends BFSetting {

    public BFEditSites() {
    }

    protected BFEditSites(Parcel in) {
        super(in);
    }

    public static final Creator<BFEditSites> CREATOR = new Creator<BFEditSites>() {
        @Override
        public BFEditSites createFromParcel(Parcel in) {
            return new BFEditSites(in);
        }

        @Override
        public BFEditSites[] newArray(int size) {
            return new BFEditSites[size];
        }
    };
}
