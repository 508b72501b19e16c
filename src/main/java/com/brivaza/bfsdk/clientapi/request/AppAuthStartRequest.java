/*
 * Request model for starting app authorization: a broadcast id, a device GUID and a list of users,
 * all set and read through plain accessors. allProperties adds three names to the base list, and
 * userIds has no field of its own; its values come from getJSONObjectForUserIds.
 */
package com.brivaza.bfsdk.clientapi.request;

import com.brivaza.bfsdk.models.api.AppAuthUser;

import java.util.ArrayList;

public class AppAuthStartRequest extends BaseRequest {

    protected long broadcastId;
    protected String deviceGuid;
    protected ArrayList<AppAuthUser> users;

    public long getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(long broadcastId) {
        this.broadcastId = broadcastId;
    }

    public String getDeviceGuid() {
        return deviceGuid;
    }

    public void setDeviceGuid(String deviceGuid) {
        this.deviceGuid = deviceGuid;
    }

    public ArrayList<AppAuthUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<AppAuthUser> users) {
        this.users = users;
    }

    /**
     * Copies each user's id in list order, so users with ids 4 and 9 give [4, 9]. It fails with a
     * NullPointerException if users was never set.
     */
    public ArrayList<Long> getJSONObjectForUserIds() {
        ArrayList<Long> userIds = new ArrayList<>();
        for (int i = 0; i < this.users.size(); i++)
            userIds.add(this.users.get(i).getId());
        return userIds;
    }


    @Override
    public ArrayList<String> allProperties() {
        ArrayList<String> result = super.allProperties();
        result.add("broadcastId");
        result.add("deviceGuid");
        result.add("userIds");
        return result;
    }
}
