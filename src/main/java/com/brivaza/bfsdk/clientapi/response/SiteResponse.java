/*
 * Reply holding a list of sites and how many pages of sites there are.
 */
package com.brivaza.bfsdk.clientapi.response;

import com.brivaza.bfsdk.models.api.BFSite;
import java.util.ArrayList;

public class SiteResponse extends BaseResponse {

    protected ArrayList<BFSite> sites;
    protected int numPages;

    public ArrayList<BFSite> getSites() {
        return sites;
    }

    public int getNumPages() {
        return numPages;
    }
}
