package com.brivaza.bfsdk.models.general;

/**
 * The constant names are also the values the app config uses, e.g. "sortBy": "title".
 */
public class BFSortableEnums {

    public enum SortBy {
        id,
        title,
        playlist
    }

    public enum SortDir {
        asc,
        desc
    }
}
