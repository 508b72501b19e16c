/*
 * Broadcast status constants; with Gson, each reads from and writes to its lowercase JSON string,
 * such as "streaming" for Streaming.
 */
package com.brivaza.bfsdk.models.general;

import com.google.gson.annotations.SerializedName;

public class BFBroadcastEnums {

    public enum Status {
        @SerializedName("streaming")
        Streaming,
        @SerializedName("stopped")
        Stopped,
        @SerializedName("archived")
        Archived,
        @SerializedName("scheduled")
        Scheduled
    }
}
