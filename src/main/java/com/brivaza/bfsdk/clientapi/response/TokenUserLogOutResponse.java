/*
 * Reply to a log-out, with a success flag that is false unless set.
 */
package com.brivaza.bfsdk.clientapi.response;

public class TokenUserLogOutResponse extends BaseResponse {

    protected boolean success;

    public boolean isSuccess() {
        return success;
    }
}
