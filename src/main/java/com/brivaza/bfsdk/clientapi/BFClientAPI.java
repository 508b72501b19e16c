/*
 * Wraps a remote API's viewer and client endpoints in callback methods that all target one https
 * host. The constructor and setDomain both rebuild the base Uri from the domain. Each endpoint
 * method passes that Uri, a fixed path, the response class and the caller's callback to one shared
 * InternalSendRequest. The auth and token calls add mode 1 (JSON body), and the others use the
 * default query-string mode. getAppConfig instead fetches any given URL directly and parses it
 * with its own Gson setup, and the constructor records a device-type label in a static field
 * shared by every instance.
 */
package com.brivaza.bfsdk.clientapi;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;

import com.brivaza.bfsdk.AmazonQuirks;
import com.brivaza.bfsdk.BuildConfig;
import com.brivaza.bfsdk.adapters.HTTPClient;
import com.brivaza.bfsdk.clientapi.request.AppAuthStartRequest;
import com.brivaza.bfsdk.clientapi.request.AppAuthStatusRequest;
import com.brivaza.bfsdk.clientapi.request.AppAuthTokenUserRequest;
import com.brivaza.bfsdk.clientapi.request.AppAuthTokenUserStatusRequest;
import com.brivaza.bfsdk.clientapi.request.BroadcastRequest;
import com.brivaza.bfsdk.clientapi.request.PlaylistRequest;
import com.brivaza.bfsdk.clientapi.request.SectionRequest;
import com.brivaza.bfsdk.clientapi.request.SiteRequest;
import com.brivaza.bfsdk.clientapi.request.TokenUserLogOutRequest;
import com.brivaza.bfsdk.clientapi.response.APIError;
import com.brivaza.bfsdk.clientapi.response.AppAuthStartResponse;
import com.brivaza.bfsdk.clientapi.response.AppAuthStatusResponse;
import com.brivaza.bfsdk.clientapi.response.AppAuthTokenUserResponse;
import com.brivaza.bfsdk.clientapi.response.AppAuthTokenUserStatusResponse;
import com.brivaza.bfsdk.clientapi.response.BroadcastResponse;
import com.brivaza.bfsdk.clientapi.response.PlaylistResponse;
import com.brivaza.bfsdk.clientapi.response.SectionResponse;
import com.brivaza.bfsdk.clientapi.response.SiteResponse;
import com.brivaza.bfsdk.clientapi.response.TokenUserLogOutResponse;
import com.brivaza.bfsdk.models.appconfig.BFAppConfig;
import com.brivaza.bfsdk.models.appconfig.BFLayout;
import com.brivaza.bfsdk.models.appconfig.BFRow;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * This class provides a wrapper around the API for use with the mobile clients.
 */

public class BFClientAPI {

    /**
     * Base Uri holding only scheme and authority; InternalSendRequest replaces its path per
     * endpoint, so it must always be rebuilt whenever domain changes, as both the constructor and
     * setDomain do.
     */
    private Uri uri;
    private String domain;
    private final Context context;
    private final InternalSendRequest sender;
    private final HTTPClient httpClient;

    /**
     * These build constants are public and non-final, so any code can reassign them after they are
     * copied from the library's BuildConfig.
     */
    public static int VERSION_CODE = BuildConfig.VERSION_CODE;
    public static String VERSION_NAME = BuildConfig.VERSION_NAME;
    public static String FLAVOR = BuildConfig.FLAVOR;
    public static String BUILD_TYPE = BuildConfig.BUILD_TYPE;
    public static String LIBRARY_PACKAGE_NAME = BuildConfig.LIBRARY_PACKAGE_NAME;
    /**
     * Static, so it holds "Unset" until the first instance is constructed, and each later
     * constructor call overwrites it for all instances.
     */
    public static String DEVICE_TYPE = "Unset";

    /**
     * Change the domain for interactions with the API.
     */
    public void setDomain(String domain) {
        this.domain = domain;
        this.uri = new Uri.Builder()
                .scheme("https")
                .authority(domain)
                .build();
    }

    public String getBaseURL(){
        return this.uri.toString();
    }

    /**
     * Retrieve the current domain.
     */
    public String getDomain() {
        return this.domain;
    }

    /**
     * Setup a new instance of the API.
     */
    public BFClientAPI(final Context context, final String domain) {
        this.context = context;
        this.domain = domain;
        this.uri = new Uri.Builder()
                .scheme("https")
                .authority(domain)
                .build();
        httpClient = new HTTPClient(context);
        sender = new InternalSendRequest(context);

        // Overwrites the shared static, so with several instances the value comes from whichever
        // was constructed last.
        DEVICE_TYPE = getDeviceType(context);
    }

    /**
     * Picks a label from the current UI mode type, with a separate wording when AmazonQuirks
     * reports an Amazon device; for example, television mode gives "Android TV", or "Amazon Fire
     * TV" on an Amazon device.
     */
    private static String getDeviceType(Context context) {
        boolean is_amazon = AmazonQuirks.INSTANCE.isAmazonDevice();

        String result;

        UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Without a UiModeManager the label is lowercase "unknown" (or "unknown af"), which
        // differs in case from the "Unknown" used by the switch's default branch.
        if (manager == null) return (is_amazon) ? "unknown af" : "unknown";

        switch (manager.getCurrentModeType()) {
            case Configuration.UI_MODE_TYPE_NORMAL:
                result = (is_amazon) ? "Amazon Fire" : "Android";
                break;
            case Configuration.UI_MODE_TYPE_UNDEFINED:
                result = (is_amazon) ? "Undefined af" : "Undefined";
                break;
            case Configuration.UI_MODE_TYPE_TELEVISION:
                result = (is_amazon) ? "Amazon Fire TV" : "Android TV";
                break;
            case Configuration.UI_MODE_TYPE_WATCH:
                result = (is_amazon) ? "Watch af" : "Android Watch";
                break;
            default:
                // any other form-factor
                result = (is_amazon) ? "Unknown af" : "Unknown";
                break;
        }

        return result;
    }

    /**
     * Retrieve available sites.
     */
    public void getSites(SiteRequest request, final Callback<SiteResponse> callback) {
        // The five-argument send uses mode 0, so the request goes out as a query string; the other
        // viewer getters below work the same way.
        sender.send(request, "api/viewer/site", uri, SiteResponse.class, callback);
    }

    /**
     * Retrieve filtered broadcasts.
     */
    public void getBroadcasts(BroadcastRequest request, final Callback<BroadcastResponse> callback) {
        sender.send(request, "api/viewer/broadcast", uri, BroadcastResponse.class, callback);
    }

    /**
     * Retrieve filtered sections.
     */
    public void getSections(SectionRequest request, final Callback<SectionResponse> callback) {
        sender.send(request, "api/viewer/section", uri, SectionResponse.class, callback);
    }

    /**
     * Retrieve filtered playlists.
     */
    public void getPlaylists(PlaylistRequest request, final Callback<PlaylistResponse> callback) {
        sender.send(request, "api/viewer/playlist", uri, PlaylistResponse.class, callback);
    }

    /**
     * Start the authorization process for viewing a broadcast.
     */
    public void appAuthStart(AppAuthStartRequest request, final Callback<AppAuthStartResponse> callback) {
        // The trailing 1 makes InternalSendRequest serialize the request's dictionary as a JSON
        // body instead of a query string.
        sender.send(request, "api/client/broadcast/appauthstart", uri, AppAuthStartResponse.class, callback, 1);
    }

    /**
     * Get a broadcast's viewing authorization information.
     */
    public void appAuthStatus(AppAuthStatusRequest request, final Callback<AppAuthStatusResponse> callback) {
        // Unlike the other auth and token calls, this one uses the default query-string mode.
        sender.send(request, "api/client/broadcast/appauthstatus", uri, AppAuthStatusResponse.class, callback);
    }

    /**
     * Get the Token User.
     */
    public void getTokenUser(AppAuthTokenUserRequest request, final Callback<AppAuthTokenUserResponse> callback) {
        sender.send(request, "api/client/app/token", uri, AppAuthTokenUserResponse.class, callback, 1);
    }

    /**
     * Get the authorization status of a Token User.
     */
    public void appAuthTokenUserStatus(AppAuthTokenUserStatusRequest request, final Callback<AppAuthTokenUserStatusResponse> callback) {
        sender.send(request, "api/client/app/auth", uri, AppAuthTokenUserStatusResponse.class, callback, 1);
    }

    /**
     * Logs out a Token User.
     */
    public void logOutTokenUser(TokenUserLogOutRequest request, final Callback<TokenUserLogOutResponse> callback) {
        sender.send(request, "api/client/app/logout", uri, TokenUserLogOutResponse.class, callback, 1);
    }

    public String appAuthTokenLoginURL(String deviceGUID, String redirect) {
        String qs = "?device_guid=" + deviceGUID + "&redirect=" + redirect + "://";
        return uri + "/auth/app" + qs;
    }

    public String appAuthTokenLoginURL(String deviceGUID, String redirect, String postfix) {
        return appAuthTokenLoginURL(deviceGUID,redirect) + postfix;
    }

    /**
     * Retrieves the AppConfig from the given URL.
     */
    public void getAppConfig(final String appconfigURL, final Callback<BFAppConfig> callback) {
        // Uses a new HTTPClient and the URL exactly as passed, so the configured domain plays no
        // part in this request.
        HTTPClient client = new HTTPClient(context);
        HTTPClient.Request request = new HTTPClient.Request(appconfigURL);
        client.send(request, new HTTPClient.Callback() {
            @Override
            public void onSuccess(HTTPClient.Response response) {
                // No field naming policy is set here, so JSON keys must match BFAppConfig's Java
                // field names, unlike InternalSendRequest, which maps lower_case_with_underscores
                // keys.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Uri.class, new UriDeserializer())
                        .registerTypeAdapter(BFLayout.Type.class, new BFLayoutTypeDeserializer())
                        .registerTypeAdapter(BFRow.Type.class, new BFRowTypeDeserializer())
                        .create();
                BFAppConfig appConfig;
                try {
                    // Gson returns null rather than throwing for an empty body, which is why the
                    // null check below is needed as well as this catch.
                    appConfig = gson.fromJson(response.getBody(), BFAppConfig.class);
                } catch (JsonParseException e) {
                    callback.onFailure(new APIError(-1, "Could no de-serialize AppConfig"));
                    return;
                }

                if (appConfig == null) {
                    callback.onFailure(new APIError(-1, "Could no de-serialize AppConfig"));
                } else {
                    callback.onResponse(appConfig);
                }
            }

            @Override
            public void onError(HTTPClient.Error error) {
                // Transport failures reach the caller with code -1 and the HTTP client's message,
                // the same code used for parse failures.
                callback.onFailure(new APIError(-1, error.getMessage()));
            }
        });
    }

    /**
     * Turns a JSON string into an android Uri so BFAppConfig fields typed as Uri can be filled.
     */
    private class UriDeserializer implements JsonDeserializer<Uri> {
        @Override
        public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Uri.parse(json.getAsString());
        }
    }

    private class BFLayoutTypeDeserializer implements JsonDeserializer<BFLayout.Type> {
        @Override
        public BFLayout.Type deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Lowercasing makes the match case-insensitive, so "SimulatedLive" and "simulatedlive"
            // both give SimulatedLive, while any unrecognized value maps to Unset instead of
            // failing the whole config.
            String value = json.getAsString().toLowerCase();
            if (value.equals("rows")) {
                return BFLayout.Type.Rows;
            } else if (value.equals("image")) {
                return BFLayout.Type.Image;
            } else if (value.equals("simulatedlive")) {
                return BFLayout.Type.SimulatedLive;
            } else if (value.equals("livelinear")) {
                return BFLayout.Type.LiveLinear;
            }
            return BFLayout.Type.Unset;
        }
    }

    private class BFRowTypeDeserializer implements  JsonDeserializer<BFRow.Type> {
        @Override
        public BFRow.Type deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Same case-insensitive scheme as the layout type, falling back to Unset for unknown
            // values.
            String value = json.getAsString().toLowerCase();
            if (value.equals("broadcast")) {
                return BFRow.Type.Broadcast;
            } else if (value.equals("site")) {
                return BFRow.Type.Site;
            } else if (value.equals("embeddedapp") || value.equals("embedded_app")) {
                return BFRow.Type.EmbeddedApp;
            } else if (value.equals("news")) {
                return BFRow.Type.News;
            } else if (value.equals("settings")) {
                return BFRow.Type.Settings;
            }
            return BFRow.Type.Unset;
        }

    }
}
