/*
 * Broadcast model that can travel through a Parcel. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so adding or moving a field means changing both
 * methods together. Enums travel by constant name and are rebuilt with valueOf, the date travels
 * as its millisecond time, and the image Uris travel as nested parcelables.
 */
package com.brivaza.bfsdk.models.api;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivaza.bfsdk.models.general.BFBroadcastEnums;
import com.brivaza.bfsdk.models.general.BFModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A broadcast as the viewer API returns it. domain is not part of the JSON; the broadcast response
 * sets it after parsing. Every field travels in the parcel.
 */
public class BFBroadcast extends BFModel implements Parcelable {

    /**
     * The JSON values "no", "login" and "ppv" map to these constants. In a parcel they travel as
     * the constant names, such as "PPV", not as the JSON values.
     */
    public enum BFRequireLogin {
        @SerializedName("no")
        No,
        @SerializedName("login")
        Login,
        @SerializedName("ppv")
        PPV
    }

    private long id;
    private long siteId;
    private long sectionId;
    private String title;
    private String description;
    private BFBroadcastEnums.Status status;
    private BFRequireLogin requireLogin;
    private boolean regionBlocking;
    private Date date;
    private String vmapUrl;
    private String embedSrcUrl;
    private Uri largeImage;
    private Uri mediumImage;
    private String streamUrl;
    private String domain;

    public BFBroadcast() {
    }

    protected BFBroadcast(Parcel in) {
        id = in.readLong();
        siteId = in.readLong();
        sectionId = in.readLong();
        title = in.readString();
        description = in.readString();
        String statusName = in.readString();
        // A null name stands for a null status; a name with no matching constant makes valueOf
        // throw.
        status = statusName != null ? BFBroadcastEnums.Status.valueOf(statusName) : null;
        String requireLoginName = in.readString();
        requireLogin = requireLoginName != null ? BFRequireLogin.valueOf(requireLoginName) : null;
        // One byte, where any nonzero value reads as true, matching the 1 or 0 that writeToParcel
        // writes.
        regionBlocking = in.readByte() != 0;
        // Long.MIN_VALUE stands for a missing date
        long time = in.readLong();
        date = time != Long.MIN_VALUE ? new Date(time) : null;
        vmapUrl = in.readString();
        embedSrcUrl = in.readString();
        // Uri's class loader is passed so the nested parcelable can be rebuilt; a null Uri is
        // written and read back as null.
        largeImage = in.readParcelable(Uri.class.getClassLoader());
        mediumImage = in.readParcelable(Uri.class.getClassLoader());
        streamUrl = in.readString();
        // domain travels last, so a parceled broadcast keeps the domain the response gave it.
        domain = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(siteId);
        dest.writeLong(sectionId);
        dest.writeString(title);
        dest.writeString(description);
        // Names, not ordinals, are written, so the reading side's valueOf must see the same
        // constant names.
        dest.writeString(status != null ? status.name() : null);
        dest.writeString(requireLogin != null ? requireLogin.name() : null);
        dest.writeByte((byte) (regionBlocking ? 1 : 0));
        // Long.MIN_VALUE marks a null date, which is what the Parcel constructor checks for.
        dest.writeLong(date != null ? date.getTime() : Long.MIN_VALUE);
        dest.writeString(vmapUrl);
        dest.writeString(embedSrcUrl);
        dest.writeParcelable(largeImage, flags);
        dest.writeParcelable(mediumImage, flags);
        dest.writeString(streamUrl);
        dest.writeString(domain);
    }

    @Override
    public int describeContents() {
        // None of the fields are file descriptors, so there are no content flags to report.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild broadcasts, and arrays of them, from a
     * parcel.
     */
    public static final Creator<BFBroadcast> CREATOR = new Creator<BFBroadcast>() {
        @Override
        public BFBroadcast createFromParcel(Parcel in) {
            return new BFBroadcast(in);
        }

        @Override
        public BFBroadcast[] newArray(int size) {
            return new BFBroadcast[size];
        }
    };

    public long getId() {
        return id;
    }

    public long getSiteId() {
        return siteId;
    }

    public long getSectionId() {
        return sectionId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public BFBroadcastEnums.Status getStatus() {
        return status;
    }

    public BFRequireLogin getRequireLogin() {
        return requireLogin;
    }

    public boolean isRegionBlocking() {
        return regionBlocking;
    }

    public Date getDate() {
        return date;
    }

    public String getVmapUrl() {
        return vmapUrl;
    }

    public String getEmbedSrcUrl() {
        return embedSrcUrl;
    }

    public Uri getLargeImage() {
        return largeImage;
    }

    public Uri getMediumImage() {
        return mediumImage;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * BroadcastResponse.setDomain calls this for each broadcast it holds.
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }
}
