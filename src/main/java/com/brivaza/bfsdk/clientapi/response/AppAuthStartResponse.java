/*
 * Response model for an app-auth start call, holding a code string, an authorized flag and an
 * AppAuthLimits value, filled and read only through accessors.
 */
package com.brivaza.bfsdk.clientapi.response;

import com.brivaza.bfsdk.models.api.AppAuthLimits;

public class AppAuthStartResponse extends BaseResponse {

    protected String code;
    /**
     * Stays false until setAuthorized is called.
     */
    protected boolean authorized;
    protected AppAuthLimits limit;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }

    public AppAuthLimits getLimit() {
        return limit;
    }

    public void setLimit(AppAuthLimits limit) {
        this.limit = limit;
    }
}
