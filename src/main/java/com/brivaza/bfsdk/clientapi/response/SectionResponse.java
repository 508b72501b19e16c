/*
 * Reply holding a list of sections and how many pages of sections there are.
 */
package com.brivaza.bfsdk.clientapi.response;

import com.brivaza.bfsdk.models.api.BFSection;
import java.util.ArrayList;

public class SectionResponse extends BaseResponse {

    protected ArrayList<BFSection> sections;
    protected int numPages;

    public ArrayList<BFSection> getSections() {
        return sections;
    }

    public int getNumPages() {
        return numPages;
    }
}
