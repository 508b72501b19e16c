/*
 * Reply holding a success flag, which is false unless set, and the token user the call returns.
 */
package com.brivaza.bfsdk.clientapi.response;

import com.brivaza.bfsdk.models.api.AppAuthTokenUser;

public class AppAuthTokenUserResponse extends BaseResponse {

    protected boolean success;
    protected AppAuthTokenUser user;

    public boolean isSuccess() {
        return success;
    }

    public AppAuthTokenUser getUser() {
        return user;
    }
}
