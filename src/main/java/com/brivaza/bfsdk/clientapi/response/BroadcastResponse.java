/*
 * Reply with one page of broadcasts, the page number, the page count and the domain the broadcasts
 * were served from. setDomain copies that domain onto every broadcast in the list.
 */
package com.brivaza.bfsdk.clientapi.response;

import com.brivaza.bfsdk.models.api.BFBroadcast;

import java.util.ArrayList;

public class BroadcastResponse extends BaseResponse {

    protected ArrayList<BFBroadcast> broadcasts;
    protected int page;
    protected int numPages;
    protected String domain;

    public ArrayList<BFBroadcast> getBroadcasts() {
        return broadcasts;
    }

    public int getPage() {
        return page;
    }

    public int getNumPages() {
        return numPages;
    }

    /**
     * Stores the domain ("https://host") the broadcasts came from and gives it to each broadcast.
     */
    public void setDomain(String domain) {
        this.domain = domain;
        // Call this after the list is filled. A null list is skipped, and broadcasts added later
        // do not receive the domain.
        if (broadcasts != null) {
            for (BFBroadcast broadcast : broadcasts) {
                broadcast.setDomain(domain);
            }
        }
    }
}
