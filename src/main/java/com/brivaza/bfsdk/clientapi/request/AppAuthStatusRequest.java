/*
 * Request with a single code property, sent under the key code, since the name has no capitals; it
 * is left out while code is null.
 */
package com.brivaza.bfsdk.clientapi.request;

import java.util.ArrayList;

public class AppAuthStatusRequest extends BaseRequest {

    protected String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public ArrayList<String> allProperties() {
        ArrayList<String> result = super.allProperties();
        result.add("code");
        return result;
    }
}
