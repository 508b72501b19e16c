/*
 * Reply holding a site's playlists; the list is null unless set.
 */
package com.brivaza.bfsdk.clientapi.response;

import com.brivaza.bfsdk.models.api.BFPlaylist;
import java.util.ArrayList;

public class PlaylistResponse extends BaseResponse {

    protected ArrayList<BFPlaylist> playlists;

    public ArrayList<BFPlaylist> getPlaylists() {
        return playlists;
    }
}
