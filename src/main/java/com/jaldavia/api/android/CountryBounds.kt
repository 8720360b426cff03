/*
 * Finds the map bounds of the locale's country by reading two bundled JSON resources on each call.
 * The first, keyed by two-letter code, holds plain number lists. It is searched first. The second,
 * keyed by three-letter code and holding Corners objects, is read only on a miss. A locale found
 * in neither gives null.
 */
package com.jaldavia.api.android

import android.content.Context
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.InputStreamReader
import java.util.Locale
import java.util.MissingResourceException

class CountryBounds {
	companion object {
		/**
		 * Runs on the caller's thread and reads the raw resources every time, with no caching.
		 */
		fun lookupCountryBounds(context: Context, locale: Locale): LatLngBounds? {
			val iso2FH = context.resources.openRawResource(R.raw.countries_iso2)
			val iso2InputStream = InputStreamReader(iso2FH, Charsets.UTF_8)
			val iso2Json: String = iso2InputStream.buffered(8*1024).use { it.readText() }

			val iso2Type = object : TypeToken<Map<String, List<Double>>>() {}.type
			val iso2CornersMap =
					Gson().fromJson<Any>(iso2Json, iso2Type) as Map<String, List<Double>>
			if (iso2CornersMap[locale.country] != null) {
				// Each list is read as [west, south, east, north]: [4.0, 50.0, 7.0, 53.0] gives
				// south-west (50.0, 4.0) and north-east (53.0, 7.0).
				val sw = LatLng(iso2CornersMap[locale.country]!![1], iso2CornersMap[locale.country]!![0])
				val ne = LatLng(iso2CornersMap[locale.country]!![3], iso2CornersMap[locale.country]!![2])
				return LatLngBounds(sw, ne)
			}

			// Reached only when the two-letter table has no entry for the country.
			val iso3FH = context.resources.openRawResource(R.raw.countries_iso3)
			val iso3InputStream = InputStreamReader(iso3FH, Charsets.UTF_8)
			val iso3Json: String = iso3InputStream.buffered(8*1024).use { it.readText() }

			val iso3Type = object : TypeToken<Map<String, Corners>>() {}.type
			val iso3CornersMap = Gson().fromJson<Any>(iso3Json, iso3Type) as Map<String, Corners>
			// getISO3Country() throws MissingResourceException when the country has no
			// three-letter code; such a locale gets null.
			val corners: Corners? = try {
				iso3CornersMap[locale.getISO3Country()]
			} catch (e: MissingResourceException) {
				null
			}
			return corners?.toLatLngBounds()
		}
	}
}
