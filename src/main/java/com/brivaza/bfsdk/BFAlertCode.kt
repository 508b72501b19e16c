package com.brivaza.bfsdk

/**
 * Every alert the SDK and app can show. `code` is the short tag shown after the message and sent
 * with analytics; the letter names the group (U user/login, G geo-block, L loading, V view model,
 * D device, M misc).
 */
enum class BFAlertCode(val code: String) {
    userCurrentlyNotLoggedIn("U100"),
    loginExpired("U101"),
    tooManyUsersOnAccount("U102"),
    userAccessToAccessPassHasBeenRevoked("U103"),
    userDoesNotHaveAccessToContent("U104"),
    failedToLogin("U105"),
    failedToLoadAppAuthStatusTokenResponse("U106"),
    failedToloadGuid("U107"),

    geoBlockStatusError("G100"),
    geoBlockFailedToGetDomain("G101"),
    geoBlockFailedToGetVMap("G102"),
    geoBlockNoVmapIP("G103"),
    geoBlockUndeterminedLocation("G104"),
    geoBlockUnset("G105"),
    geoBlockDeviceDoeNotHaveRequiredPermissions("G106"),
    geoBlockDeviceDoesNotHaveRequiredFeatures("G107"),
    geoBlockIsInGeoBlockedRegion("G108"),

    failedToLoadBroadcastSet("L100"),
    failedToLoadBroadcastSet_Timeout("L101"),
    failedToLoadBroadcastSet_NoMessage("L102"),
    failedToLoadBroadcastSet_Empty("L103"),
    failedToLoadLiveLinear("L104"),
    failedToLoadLiveLinearFromResponse("L105"),
    failedToLoadAppConfig("L106"),
    failedToLoadBroadcast("L107"),
    failedToLoadSites("L108"),
    failedToLoadSections("L109"),

    viewModelFinished("V100"),
    viewModelFailedToLoadSites("V101"),
    viewModelFailedToLoadSections("V102"),
    viewModelFailedToLoadData("V103"),

    googlePlayServicesError("D100"),
    noNetworkConnectionError("D101"),

    misc("M100")
}
