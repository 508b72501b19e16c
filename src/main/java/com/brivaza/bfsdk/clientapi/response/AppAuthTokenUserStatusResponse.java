/*
 * Reply telling whether the token user is authorized, false unless set, together with the
 * account's player limit.
 */
package com.brivaza.bfsdk.clientapi.response;

import com.brivaza.bfsdk.models.api.AppAuthLimits;

public class AppAuthTokenUserStatusResponse extends BaseResponse {

    protected boolean authorized;
    protected AppAuthLimits limit;

    public boolean isAuthorized() {
        return authorized;
    }

    public AppAuthLimits getLimit() {
        return limit;
    }
}
