/*
 * Request sending broadcast_id, then token, after any base properties. broadcastId is an int, so
 * its getter never returns null: it is always sent, as 0 when unset, while a null token is left
 * out.
 */
package com.brivaza.bfsdk.clientapi.request;

import java.util.ArrayList;

public class AppAuthTokenUserStatusRequest extends BaseRequest {

    protected int broadcastId;
    protected String token;

    public int getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(int broadcastId) {
        this.broadcastId = broadcastId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public ArrayList<String> allProperties() {
        ArrayList<String> result = super.allProperties();
        result.add("broadcastId");
        result.add("token");
        return result;
    }
}
