/*
 * Holds the query for a broadcast list call: filters by id, sites, sections, playlist, title and
 * date window, plus paging, sort, viewer status and list. Every field is a boxed type or a
 * reference and stays null until it is set, either through the setters or by the second
 * constructor copying a row's search params. allProperties lists these fields' names after the
 * base request's names, spelled exactly as the fields are.
 */
package com.brivaza.bfsdk.clientapi.request;

import com.brivaza.bfsdk.models.appconfig.BFBroadcastSearch;
import com.brivaza.bfsdk.models.general.BFSortableEnums;

import java.util.ArrayList;
import java.util.Date;

public class BroadcastRequest extends BaseRequest {

    /**
     * Null unless setId is called; neither constructor fills it.
     */
    protected Long id;
    protected ArrayList<Long> siteIds;
    protected ArrayList<Long> sectionIds;
    protected Long playlistId;
    protected String title;
    /**
     * after and before are absolute Date bounds, unlike the beforeDelta and afterDelta longs;
     * neither constructor sets them.
     */
    protected Date after;
    protected Date before;
    protected Integer page;
    protected Integer perPage;
    /**
     * A Boolean rather than a boolean, so it stays null until set, and "not set" can differ from
     * false.
     */
    protected Boolean includeUnavailable;
    protected BFSortableEnums.SortBy sortBy;
    protected String viewerStatus;
    /**
     * When built from a search, this holds a nonzero value or null, because 0 there becomes null
     * here.
     */
    protected Long beforeDelta;
    protected Long afterDelta;
    protected String list;

    /**
     * Leaves every field null, so a request built this way carries only what the setters put in.
     */
    public BroadcastRequest() {
    }

    /**
     * Starts from a row's search params. Their playlistId and deltas are 0 when the config leaves
     * them out, and are then not sent.
     */
    public BroadcastRequest(BFBroadcastSearch search) {
        // The assignment makes no copy of the list the search returns; both objects refer to the
        // same list.
        siteIds = search.getSiteIds();
        sectionIds = search.getSectionIds();
        // The 0 check maps "none" to null. For example, a search playlistId of 5 gives 5, and one
        // of 0 gives null.
        playlistId = search.getPlaylistId() != 0 ? search.getPlaylistId() : null;
        // sortBy, viewerStatus and list are taken exactly as the search gives them, null included.
        sortBy = search.getSortBy();
        viewerStatus = search.getViewerStatus();
        // Same mapping as playlistId: a beforeDelta of 3600 stays 3600, and 0 becomes null.
        // afterDelta on the next line follows the same rule.
        beforeDelta = search.getBeforeDelta() != 0 ? search.getBeforeDelta() : null;
        afterDelta = search.getAfterDelta() != 0 ? search.getAfterDelta() : null;
        list = search.getList();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ArrayList<Long> getSiteIds() {
        return siteIds;
    }

    public void setSiteIds(ArrayList<Long> siteIds) {
        this.siteIds = siteIds;
    }

    public ArrayList<Long> getSectionIds() {
        return sectionIds;
    }

    public void setSectionIds(ArrayList<Long> sectionIds) {
        this.sectionIds = sectionIds;
    }

    public Long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(Long playlistId) {
        this.playlistId = playlistId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getAfter() {
        return after;
    }

    public void setAfter(Date after) {
        this.after = after;
    }

    public Date getBefore() {
        return before;
    }

    public void setBefore(Date before) {
        this.before = before;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getPerPage() {
        return perPage;
    }

    public void setPerPage(Integer perPage) {
        this.perPage = perPage;
    }

    public Boolean getIncludeUnavailable() {
        return includeUnavailable;
    }

    public void setIncludeUnavailable(Boolean includeUnavailable) {
        this.includeUnavailable = includeUnavailable;
    }

    public BFSortableEnums.SortBy getSortBy() {
        return sortBy;
    }

    public void setSortBy(BFSortableEnums.SortBy sortBy) {
        this.sortBy = sortBy;
    }

    public String getViewerStatus() {
        return viewerStatus;
    }

    public void setViewerStatus(String viewerStatus) {
        this.viewerStatus = viewerStatus;
    }

    public Long getBeforeDelta() {
        return beforeDelta;
    }

    public void setBeforeDelta(Long beforeDelta) {
        this.beforeDelta = beforeDelta;
    }

    public Long getAfterDelta() {
        return afterDelta;
    }

    public void setAfterDelta(Long afterDelta) {
        this.afterDelta = afterDelta;
    }

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    @Override
    public ArrayList<String> allProperties() {
        // Starts from the base request's names and appends this class's fifteen field names in
        // field order, then returns that same list.
        ArrayList<String> result = super.allProperties();
        result.add("id");
        result.add("siteIds");
        result.add("sectionIds");
        result.add("playlistId");
        result.add("title");
        result.add("after");
        result.add("before");
        result.add("page");
        result.add("perPage");
        result.add("includeUnavailable");
        result.add("sortBy");
        result.add("viewerStatus");
        result.add("beforeDelta");
        result.add("afterDelta");
        result.add("list");
        return result;
    }
}
