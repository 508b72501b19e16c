package com.brivaza.bfsdk.models.api;

import com.brivaza.bfsdk.models.general.BFModel;

/**
 * The account's concurrent-player limit. It travels between screens as snake_case JSON, and the
 * same JSON, with playerFingerprint set to this device, is what concurrencyUrl receives.
 */
public class AppAuthLimits extends BFModel {

    private String accountId;
    private int limit;
    private String concurrencyUrl;
    private String playerFingerprint;

    public String getAccountId() {
        return accountId;
    }

    public int getLimit() {
        return limit;
    }

    public String getConcurrencyUrl() {
        return concurrencyUrl;
    }

    public String getPlayerFingerprint() {
        return playerFingerprint;
    }

    public void setPlayerFingerprint(String playerFingerprint) {
        this.playerFingerprint = playerFingerprint;
    }
}
