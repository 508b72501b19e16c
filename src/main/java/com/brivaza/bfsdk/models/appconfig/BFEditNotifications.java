/*
 * Settings entry with no fields of its own: it parcels only BFSetting's title and description, and
 * its CREATOR rebuilds it through the Parcel constructor, which defers to BFSetting.
 */
package com.brivaza.bfsdk.models.appconfig;

import android.os.Parcel;

public class BFEditNotifications extends BFSetting {

    public BFEditNotifications() {
    }

    protected BFEditNotifications(Parcel in) {
        super(in);
    }

    public static final Creator<BFEditNotifications> CREATOR = new Creator<BFEditNotifications>() {
        @Override
        public BFEditNotifications createFromParcel(Parcel in) {
            return new BFEditNotifications(in);
        }

        @Override
        public BFEditNotifications[] newArray(int size) {
            return new BFEditNotifications[size];
        }
    };
}
