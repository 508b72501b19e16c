/*
 * Parcelable wrapper around one list of BFApp, its only state; writeToParcel and the Parcel
 * constructor move that list as a typed list.
 */
package com.brivaza.bfsdk.models.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivaza.bfsdk.models.general.BFModel;

import java.util.ArrayList;

/**
 * The apps of an embedded-app row. Configuring the layout removes the inactive ones from this
 * list.
 */
public class BFEmbeddedApp extends BFModel implements Parcelable {

    private ArrayList<BFApp> embeddedApps;

    public BFEmbeddedApp() {
    }

    protected BFEmbeddedApp(Parcel in) {
        // createTypedArrayList rebuilds each element with BFApp.CREATOR and returns null when
        // writeTypedList was given null, so the getter can yield null after a round trip.
        embeddedApps = in.createTypedArrayList(BFApp.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(embeddedApps);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BFEmbeddedApp> CREATOR = new Creator<BFEmbeddedApp>() {
        @Override
        public BFEmbeddedApp createFromParcel(Parcel in) {
            return new BFEmbeddedApp(in);
        }

        @Override
        public BFEmbeddedApp[] newArray(int size) {
            return new BFEmbeddedApp[size];
        }
    };

    public ArrayList<BFApp> getEmbeddedApps() {
        return embeddedApps;
    }
}
