/*
 * Embedded app entry with a title, a config URL, a medium thumbnail and an active flag. It can be
 * written to and read from a Parcel, and the Parcel constructor reads the four fields in the order
 * writeToParcel writes them.
 */
package com.brivaza.bfsdk.models.appconfig;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivaza.bfsdk.models.general.BFModel;

/**
 * One embedded app. srcUrl is the address of the app's own config.
 */
public class BFApp extends BFModel implements Parcelable {

    private String title;
    private String srcUrl;
    private Uri thumbnailMediumUrl;
    /**
     * A primitive, so false unless set.
     */
    private boolean active;

    public BFApp() {
    }

    protected BFApp(Parcel in) {
        title = in.readString();
        srcUrl = in.readString();
        // The thumbnail is read as a nested parcelable using Uri's class loader; a null thumbnail
        // comes back as null.
        thumbnailMediumUrl = in.readParcelable(Uri.class.getClassLoader());
        // Any nonzero byte reads as true, matching the 1 or 0 written below.
        active = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(srcUrl);
        dest.writeParcelable(thumbnailMediumUrl, flags);
        dest.writeByte((byte) (active ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild apps, and arrays of them, from a
     * parcel.
     */
    public static final Creator<BFApp> CREATOR = new Creator<BFApp>() {
        @Override
        public BFApp createFromParcel(Parcel in) {
            return new BFApp(in);
        }

        @Override
        public BFApp[] newArray(int size) {
            return new BFApp[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public Uri getThumbnailMediumUrl() {
        return thumbnailMediumUrl;
    }

    public boolean isActive() {
        return active;
    }
}
