/*
 * Reads a JSON settings asset bundled with the app and picks an app config URL for a given build
 * type. getConfigType always returns the fixed default. getAppConfigURL loads the asset through
 * getJsonDataFromAsset, parses it with Gson into BootStrapConfigModel, and then picks the release
 * URL, the debug URL or a redirect form of the release URL.
 */
package com.brivaza.bfcommon

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException

class BootStrapConfig {

    companion object {

        /**
         * Fixed at Release, and it is the only value getConfigType hands back.
         */
        private val defaultConfigType = ConfigType.Release

        fun getConfigType(): ConfigType {
            return defaultConfigType
        }

        fun getAppConfigURL(configType: ConfigType, context: Context): String {
            var appConfigURL = ""
            // The asset is read and parsed again on every call, and nothing is cached.
            val appConfigData = getJsonDataFromAsset(context, "bootstrapConfig.json")
            val gson = Gson()
            val bootStrapConfigModelType = object : TypeToken<BootStrapConfigModel>() {}.type
            val bootStrapConfig: BootStrapConfigModel =
                gson.fromJson(appConfigData, bootStrapConfigModelType)

            when (configType) {
                ConfigType.Release -> appConfigURL = bootStrapConfig.releaseAppConfigUrl
                ConfigType.Debug -> appConfigURL = bootStrapConfig.debugAppConfigUrl
                ConfigType.Redirect -> {
                    // Inserts "redirect" in front of the last path segment of the release URL
                    val insert = "redirect"
                    val index = bootStrapConfig.releaseAppConfigUrl.lastIndexOf("/")
                    val builder = StringBuilder(bootStrapConfig.releaseAppConfigUrl)
                    // The text goes in just after the last "/", so "a/b/c.json" becomes
                    // "a/b/redirectc.json". With no "/", it goes in at the start.
                    appConfigURL = builder.insert(index + 1, insert).toString()
                }
            }

            return appConfigURL
        }

        /**
         * Reads the whole asset as text, and use closes the stream even if reading throws. On an
         * IOException it prints the trace and returns null.
         */
        private fun getJsonDataFromAsset(context: Context, fileName: String): String? {
            val jsonString: String
            try {
                jsonString = context.assets.open(fileName).bufferedReader().use { it.readText() }
            } catch (ioException: IOException) {
                ioException.printStackTrace()
                return null
            }
            return jsonString
        }
    }

}
