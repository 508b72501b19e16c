/*
 * Authenticated user, of which only the numeric id is kept.
 */
package com.brivaza.bfsdk.models.api;

import com.brivaza.bfsdk.models.general.BFModel;

public class AppAuthUser extends BFModel {

    private long id;

    public long getId() {
        return id;
    }
}
