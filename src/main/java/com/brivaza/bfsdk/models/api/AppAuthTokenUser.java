package com.brivaza.bfsdk.models.api;

import com.brivaza.bfsdk.models.general.BFModel;

import java.util.Date;

/**
 * The user a device is logged in as. type 1 marks an app reviewer.
 */
public class AppAuthTokenUser extends BFModel {

    private String token;
    private String name;
    private String email;
    private int type;
    private Date expires;

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public int getType() {
        return type;
    }

    public Date getExpires() {
        return expires;
    }
}
