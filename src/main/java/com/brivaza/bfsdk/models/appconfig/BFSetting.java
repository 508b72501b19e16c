package com.brivaza.bfsdk.models.appconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivaza.bfsdk.models.general.BFModel;

/**
 * A settings entry. Each kind is its own subclass with its own CREATOR; they parcel these fields
 * first and their own after.
 */
public abstract class BFSetting extends BFModel implements Parcelable {

    private String title;
    private String description;

    public BFSetting() {
    }

    protected BFSetting(Parcel in) {
        title = in.readString();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
