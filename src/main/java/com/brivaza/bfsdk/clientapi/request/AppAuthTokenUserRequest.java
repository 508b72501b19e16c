/*
 * Request with one deviceGuid property, sent by BaseRequest under the key device_guid and omitted
 * while the field is null.
 */
package com.brivaza.bfsdk.clientapi.request;

import java.util.ArrayList;

public class AppAuthTokenUserRequest extends BaseRequest {

    protected String deviceGuid;

    public String getDeviceGuid() {
        return deviceGuid;
    }

    public void setDeviceGuid(String deviceGuid) {
        this.deviceGuid = deviceGuid;
    }

    @Override
    public ArrayList<String> allProperties() {
        ArrayList<String> result = super.allProperties();
        result.add("deviceGuid");
        return result;
    }
}
