package com.brivaza.bfcommon;

/**
 * This class contains book ends for staring variables for either of the project requirements:
 * 1. Extras which are passed to activities through the Intent object (putExtra/getExtra),
 * or Bundles (which are used to pass information from the activity to the fragments).
 * 2. Request Codes which define what has initiated the onActivityResult method.
 */
public final class Extras {

    /**
     * Each fragment-type key pairs with the bundle key on the next line, for the right, left and
     * central positions. Sender and receiver must use the same constant, because a changed value
     * no longer matches extras written under the old string.
     */
    public static final String RIGHT_FRAGMENT_TYPE = "Right Fragment Type";
    public static final String RIGHT_BUNDLE = "Right Bundle";
    public static final String LEFT_FRAGMENT_TYPE = "Left Fragment Type";
    public static final String LEFT_BUNDLE = "Left Bundle";
    public static final String CENTRAL_FRAGMENT_TYPE = "Central Fragment Type";
    public static final String CENTRAL_BUNDLE = "Central Bundle";
    public static final String DEV_SUPPORT_KEY = "$upport";
    public static final String DEV_DEBUG_UI_KEY = "@PPD&BUG";
    public static final String DEV_CACHE_RESET_KEY = "C@$H&RESET";

    public static final String VIEWMODEL_KEY = "ViewModelKey";
    /**
     * Must stay distinct from REFRESH_VIEW_TYPE so a receiver can tell the two view types apart.
     */
    public static final int BROADCAST_VIEW_TYPE = 0;
    public static final int REFRESH_VIEW_TYPE = 1;

    public static final String PLAYER_ACTIVITY_INTENT_TYPE_KEY = "PLAYER_ACTIVITY_INTENT_TYPE_KEY";
    public static final String PLAYER_ACTIVITY_INTENT_TYPE_NORMAL = "NORMAL";
    public static final String PLAYER_ACTIVITY_INTENT_TYPE_FROM_NOTIFICATION = "FROM_NOTIFICATION";

    //Request codes:
    public static final int AUTHENTICATION_TO_PLAY_BROADCAST_REQUEST = 1000;

    /**
     * Request codes run upward from 1000 in steps of one. Each must stay unique so
     * onActivityResult can tell which request finished.
     */
    public static final int LOGIN_FOR_AUTHENTICATION_REQUEST = 1001;

    public static final int REDIRECT_TO_LOGIN_REQUEST = 1002;

    public static final int APP_AUTH_STATUS_REQUEST = 1003;

    public static final String BUNDLE_FRAGMENT_TYPE_KEY = "BundleFragment";
}
