/*
 * Parcelable holder of one feed URL, which is its only state and has no setter.
 */
package com.brivaza.bfsdk.models.appconfig;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivaza.bfsdk.models.general.BFModel;

/**
 * A news row: the RSS feed it shows.
 */
public class BFNews extends BFModel implements Parcelable {

    private Uri networkRssUrl;

    public BFNews() {
    }

    protected BFNews(Parcel in) {
        // readParcelable with Uri's class loader undoes writeParcelable in writeToParcel; a null
        // URL written there is read back as null.
        networkRssUrl = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(networkRssUrl, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BFNews> CREATOR = new Creator<BFNews>() {
        @Override
        public BFNews createFromParcel(Parcel in) {
            return new BFNews(in);
        }

        @Override
        public BFNews[] newArray(int size) {
            return new BFNews[size];
        }
    };

    public Uri getNetworkRssUrl() {
        return networkRssUrl;
    }
}
