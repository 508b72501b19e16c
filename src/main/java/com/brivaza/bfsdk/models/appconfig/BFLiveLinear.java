package com.brivaza.bfsdk.models.appconfig;

import com.brivaza.bfsdk.models.general.BFModel;

/**
 * A live linear layout plays the proxy broadcast, found by its id within its site. srcUrl, when
 * set, is played instead of the broadcast's own stream.
 */
public class BFLiveLinear extends BFModel {

    private long proxyBroadcastSiteId;
    private long proxyBroadcastId;
    private String srcUrl;

    public long getProxyBroadcastSiteId() {
        return proxyBroadcastSiteId;
    }

    public long getProxyBroadcastId() {
        return proxyBroadcastId;
    }

    public String getSrcUrl() {
        return srcUrl;
    }
}
