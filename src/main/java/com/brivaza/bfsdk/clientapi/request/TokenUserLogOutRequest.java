/*
 * Request carrying one token. allProperties adds "token", the field's own name, after the base
 * request's names.
 */
package com.brivaza.bfsdk.clientapi.request;

import java.util.ArrayList;

public class TokenUserLogOutRequest extends BaseRequest {

    protected String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public ArrayList<String> allProperties() {
        ArrayList<String> result = super.allProperties();
        result.add("token");
        return result;
    }
}
