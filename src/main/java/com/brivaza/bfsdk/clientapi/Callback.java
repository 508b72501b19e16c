package com.brivaza.bfsdk.clientapi;

/**
 * Receives the result of one client API call: exactly one of the two methods is called.
 */
public interface Callback<T> {

    void onResponse(T response);

    void onFailure(Throwable t);
}
