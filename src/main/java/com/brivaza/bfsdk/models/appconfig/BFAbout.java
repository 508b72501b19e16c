package com.brivaza.bfsdk.models.appconfig;

import android.os.Parcel;

/**
 * The About entry. Each contact value may be null or empty, and then its row is not shown.
 */
public class BFAbout extends BFSetting {

    private String contactUrl;
    private String contactPhone;
    private String contactEmail;
    private String copyright;

    public BFAbout() {
    }

    protected BFAbout(Parcel in) {
        // super(in) must run first, because writeToParcel puts the superclass's fields ahead of
        // these four.
        super(in);
        contactUrl = in.readString();
        contactPhone = in.readString();
        contactEmail = in.readString();
        copyright = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(contactUrl);
        dest.writeString(contactPhone);
        dest.writeString(contactEmail);
        dest.writeString(copyright);
    }

    /**
     * Android finds this field by name when it rebuilds a BFAbout, or an array of them, from a
     * parcel.
     */
    public static final Creator<BFAbout> CREATOR = new Creator<BFAbout>() {
        @Override
        public BFAbout createFromParcel(Parcel in) {
            return new BFAbout(in);
        }

        @Override
        public BFAbout[] newArray(int size) {
            return new BFAbout[size];
        }
    };

    public String getContactUrl() {
        return contactUrl;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getCopyright() {
        return copyright;
    }
}
