package com.brivaza.bfsdk

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.brivaza.bfsdk.adapters.Location
import com.brivaza.bfsdk.models.api.AppAuthTokenUser
import com.brivaza.bfsdk.models.api.AppAuthUser
import com.brivaza.bfsdk.viewmodels.ContentViewModelSavedData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.util.TimeZone
import java.util.UUID

/**
 * The SDK's persisted settings, kept as Gson JSON in one SharedPreferences file. Settings that
 * belong to a domain are stored under "<domain>/<name>", so each domain keeps its own logged-in
 * users, favoured sites and seek positions, and reset(domain) drops exactly those.
 */
object SettingsManager {

    private const val PREFERENCES = "bfsdk_settings"

    private const val GUID = "guid"
    private const val NOTIFICATION_TOPICS = "notificationTopics"
    private const val USER_WARNED_ABOUT_GOOGLE_PLAY_SERVICES = "userWarnedAboutGooglePlayServices"
    private const val VIEW_MODEL_DATA = "viewModelData/"
    private const val LAST_LOCATION = "lastLocation/"
    private const val LAST_LOCATION_GEO_CODED = "lastLocationGeoCoded/"

    private const val APP_AUTH_USER = "appAuthUser"
    private const val APP_AUTH_TOKEN_USER = "appAuthTokenUser"
    private const val FAVORED_SITES = "favoredSites"
    private const val SEEK_POSITIONS = "seekPositions"

    // Saved app configs hold Uri fields (and the API's TimeZone type), which Gson cannot rebuild
    // on its own: both are written as their text.
    internal val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(Uri::class.java, object : TypeAdapter<Uri>() {
            override fun write(out: JsonWriter, value: Uri) {
                out.value(value.toString())
            }

            override fun read(reader: JsonReader): Uri = Uri.parse(reader.nextString())
        }.nullSafe())
        .registerTypeHierarchyAdapter(TimeZone::class.java, object : TypeAdapter<TimeZone>() {
            override fun write(out: JsonWriter, value: TimeZone) {
                out.value(value.id)
            }

            override fun read(reader: JsonReader): TimeZone = TimeZone.getTimeZone(reader.nextString())
        }.nullSafe())
        .create()

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    private fun domainKey(domain: String, name: String) = "$domain/$name"

    /**
     * This device's id: a random UUID made on first use and kept from then on.
     */
    fun getGUID(context: Context): String {
        val preferences = preferences(context)
        preferences.getString(GUID, null)?.let { return it }
        val guid = UUID.randomUUID().toString()
        preferences.edit().putString(GUID, guid).apply()
        return guid
    }

    /**
     * The app-auth user stored for the domain; an empty user (id 0) when none is stored.
     */
    fun fetchLoggedInAppAuthUser(context: Context, domain: String): AppAuthUser {
        val json = preferences(context).getString(domainKey(domain, APP_AUTH_USER), null) ?: "{}"
        return gson.fromJson(json, AppAuthUserTypeToken().type)
    }

    fun fetchLoggedInAppAuthTokenUser(context: Context, domain: String): AppAuthTokenUser? {
        val json = preferences(context).getString(domainKey(domain, APP_AUTH_TOKEN_USER), null) ?: return null
        return gson.fromJson(json, AppAuthTokenUser::class.java)
    }

    fun saveLoggedInAppAuthTokenUser(context: Context, user: AppAuthTokenUser, domain: String) {
        preferences(context).edit().putString(domainKey(domain, APP_AUTH_TOKEN_USER), gson.toJson(user)).apply()
    }

    fun removeLoggedInAppAuthTokenUser(context: Context, domain: String) {
        preferences(context).edit().remove(domainKey(domain, APP_AUTH_TOKEN_USER)).apply()
    }

    /**
     * View-model data is kept per key (the app-config URL it was loaded from).
     */
    fun fetchViewModelData(context: Context, key: String): ContentViewModelSavedData? {
        val json = preferences(context).getString(VIEW_MODEL_DATA + key, null) ?: return null
        return gson.fromJson(json, ContentViewModelSavedData::class.java)
    }

    fun saveViewModelData(context: Context, key: String, data: ContentViewModelSavedData) {
        preferences(context).edit().putString(VIEW_MODEL_DATA + key, gson.toJson(data)).apply()
    }

    /**
     * Keeps the latest location of each source, and whether it was geocoded.
     */
    fun saveLastLocationForSource(context: Context, location: Location.Info, geoCoded: Boolean) {
        val source = "${location.source}"
        preferences(context).edit()
            .putString(LAST_LOCATION + source, gson.toJson(location))
            .putBoolean(LAST_LOCATION_GEO_CODED + source, geoCoded)
            .apply()
    }

    fun fetchUserWarnedAboutGooglePlayServices(context: Context): Boolean =
        preferences(context).getBoolean(USER_WARNED_ABOUT_GOOGLE_PLAY_SERVICES, false)

    fun saveUserWarnedAboutGooglePlayServices(context: Context, warned: Boolean) {
        preferences(context).edit().putBoolean(USER_WARNED_ABOUT_GOOGLE_PLAY_SERVICES, warned).apply()
    }

    /**
     * The Firebase topics subscribed to; each topic names its domain itself.
     */
    fun fetchNotificationTopics(context: Context): ArrayList<String> {
        val json = preferences(context).getString(NOTIFICATION_TOPICS, null) ?: return ArrayList()
        return gson.fromJson(json, object : TypeToken<ArrayList<String>>() {}.type)
    }

    fun saveNotificationTopics(context: Context, topics: ArrayList<String>) {
        preferences(context).edit().putString(NOTIFICATION_TOPICS, gson.toJson(topics)).apply()
    }

    fun fetchFavoredSites(context: Context, domain: String): ArrayList<Long> {
        val json = preferences(context).getString(domainKey(domain, FAVORED_SITES), null) ?: return ArrayList()
        return gson.fromJson(json, object : TypeToken<ArrayList<Long>>() {}.type)
    }

    fun saveFavoredSites(context: Context, siteIds: ArrayList<Long>, domain: String) {
        preferences(context).edit().putString(domainKey(domain, FAVORED_SITES), gson.toJson(siteIds)).apply()
    }

    fun saveFavoredSite(context: Context, siteId: Long, domain: String) {
        val siteIds = fetchFavoredSites(context, domain)
        if (!siteIds.contains(siteId)) {
            siteIds.add(siteId)
            saveFavoredSites(context, siteIds, domain)
        }
    }

    fun removeFavoredSite(context: Context, siteId: Long, domain: String) {
        val siteIds = fetchFavoredSites(context, domain)
        if (siteIds.removeAll { it == siteId }) {
            saveFavoredSites(context, siteIds, domain)
        }
    }

    /**
     * Seek positions of one domain are one JSON object, broadcast id -> position in ms.
     */
    fun saveBroadcastSeekPosition(context: Context, positionMs: Long, broadcastId: Long, domain: String) {
        val positions = fetchSeekPositions(context, domain)
        positions[broadcastId.toString()] = positionMs
        preferences(context).edit().putString(domainKey(domain, SEEK_POSITIONS), gson.toJson(positions)).apply()
    }

    /**
     * The saved position in ms, 0 when none is saved.
     */
    fun fetchBroadcastSeekPosition(context: Context, broadcastId: Long, domain: String): Long =
        (fetchSeekPositions(context, domain)[broadcastId.toString()] as? Number)?.toLong() ?: 0L

    private fun fetchSeekPositions(context: Context, domain: String): MutableMap<String, Any> {
        val json = preferences(context).getString(domainKey(domain, SEEK_POSITIONS), null) ?: return HashMap()
        return gson.fromJson(json, LoadGSONDataTypeToken().type)
    }

    /**
     * Drops every setting stored for the domain: its logged-in users, favoured sites and seek
     * positions. Device-wide settings stay.
     */
    fun reset(context: Context, domain: String) {
        val preferences = preferences(context)
        val editor = preferences.edit()
        for (key in preferences.all.keys) {
            if (key.startsWith(domainKey(domain, ""))) {
                editor.remove(key)
            }
        }
        editor.apply()
    }
}
