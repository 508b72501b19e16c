/*
 * Converts an address-lookup HTTP response into a Location.Info built on the uncoded point's
 * latitude, longitude and source, saves it through SettingsManager, then passes it to the wrapped
 * callback. Address fields are taken from the first result's address components. A missing input
 * coordinate or source, an HTTP error, and unparsable JSON each end in an onFailure call instead
 * of a result.
 */
package com.brivaza.bfsdk.adapters

import android.content.Context

import com.brivaza.bfsdk.SettingsManager

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class PaidCodingCallback internal constructor(
    private val uncoded: Location.Info,
    private val callback: Location.LocationInfoCallback,
    private val applicationContext: Context
) : HTTPClient.Callback() {
    override fun onSuccess(response: HTTPClient.Response) {
        try {
            val latitude = uncoded.latitude
            val longitude = uncoded.longitude
            val source = uncoded.source

            // Without all three inputs the builder cannot be seeded, so it reports GeoCodingFailed
            // even though the HTTP call succeeded.
            if (latitude == null || longitude == null || source == null) {
                callback.onFailure(Location.LocationFailure.GeoCodingFailed)
                return
            }

            val builder = Location.Info.InfoBuilder()
                .withLatitude(latitude)
                .withLongitude(longitude)
                .withSource(source)

            val results = JSONObject(response.body).getJSONArray("results")
            // An empty results array is not an error: the location is still built, saved and
            // returned with only coordinates and source.
            if (results.length() >= 1) {
                val addressComponents = results.getJSONObject(0).getJSONArray("address_components")

                for (i in 0 until addressComponents.length()) {
                    val component = addressComponents.getJSONObject(i)
                    // Only the first entry of each component's types picks the field, and
                    // components of any other type are ignored. For county, "Travis County"
                    // becomes "travis".
                    val typeName = component.getJSONArray("types").getString(0)

                    when (typeName) {
                        "postal_code" -> builder.withPostalCode(component.getString("long_name"))
                        "country" -> builder.withCountryCode(component.getString("short_name"))
                        "locality" -> builder.withCity(component.getString("short_name"))
                        "administrative_area_level_1" -> builder.withRegionName(component.getString("short_name"))
                        "administrative_area_level_2" -> builder.withCounty(
                            component.getString("long_name").lowercase(Locale.ENGLISH).replace(" county", ""))
                    }
                }
            }

            // Saving happens before the callback, so the stored location matches what the caller
            // receives.
            val finalLocation = builder.build()
            SettingsManager.saveLastLocationForSource(applicationContext, finalLocation, true)
            callback.onSuccess(finalLocation)
        } catch (e: JSONException) {
            callback.onFailure(Location.LocationFailure.GeoCodingFailedDeserialize)
        }
    }

    override fun onError(error: HTTPClient.Error) {
        callback.onFailure(Location.LocationFailure.GeoCodingFailed)
    }
}
