/*
 * Settings entry with no fields beyond BFSetting's title and description; its CREATOR builds it
 * from a Parcel holding just those two strings.
 */
package com.brivaza.bfsdk.models.appconfig;

import android.os.Parcel;

public class BFUserManagement extends BFSetting {

    public BFUserManagement() {
    }

    protected BFUserManagement(Parcel in) {
        super(in);
    }

    public static final Creator<BFUserManagement> CREATOR = new Creator<BFUserManagement>() {
        @Override
        public BFUserManagement createFromParcel(Parcel in) {
            return new BFUserManagement(in);
        }

        @Override
        public BFUserManagement[] newArray(int size) {
            return new BFUserManagement[size];
        }
    };
}
