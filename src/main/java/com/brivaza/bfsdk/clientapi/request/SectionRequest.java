/*
 * Request for sections, carrying a list of section ids and a page number. Both stay null until
 * set, and allProperties appends their two names after the base request's names.
 */
package com.brivaza.bfsdk.clientapi.request;

import java.util.ArrayList;

public class SectionRequest extends BaseRequest {

    protected ArrayList<Long> sectionIds;
    protected Integer page;

    public ArrayList<Long> getSectionIds() {
        return sectionIds;
    }

    public void setSectionIds(ArrayList<Long> sectionIds) {
        this.sectionIds = sectionIds;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    @Override
    public ArrayList<String> allProperties() {
        ArrayList<String> result = super.allProperties();
        result.add("sectionIds");
        result.add("page");
        return result;
    }
}
