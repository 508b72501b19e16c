/*
 * Reply to an auth status check: whether access is authorized, as a Boolean that is null unless
 * set, and the user it concerns.
 */
package com.brivaza.bfsdk.clientapi.response;

import com.brivaza.bfsdk.models.api.AppAuthUser;

public class AppAuthStatusResponse extends BaseResponse {

    protected Boolean authorized;
    protected AppAuthUser user;

    public Boolean isAuthorized() {
        return authorized;
    }

    public AppAuthUser getUser() {
        return user;
    }
}
