/*
 * Lists the ISO countries with display names in the default locale, sorted by name. It also stores
 * the user's default country code in default shared preferences under "default_country". When
 * nothing is stored, the device locale's country is used.
 */
package org.altaren.android.buienalarm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class CountryHelper {

    public static List<Country> getAllCountries() {
        String[] countries = Locale.getISOCountries();
        List<String> countryList = Arrays.asList(countries);

        // Codes are sorted first. Because Collections.sort is stable, countries whose display
        // names are equal stay in code order after the sort by name.
        Collections.sort(countryList);
        List<Country> result = new ArrayList<>();
        for (String country : countryList) {
            // A locale with only a country gives that country's name in the default locale. For
            // example, "NL" gives "Netherlands" for an English device.
            result.add(new Country(new Locale("", country).getDisplayCountry(), country));
        }

        Collections.sort(result, (country1, country2) -> compareByName(country1, country2));

        return result;
    }

    private static int compareByName(Country country1, Country country2) {
        return country1.name.compareTo(country2.name);
    }

    public static Country getDefaultCountry(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String countryCode = preferences.getString("default_country", Locale.getDefault().getCountry());
        // This device-country fallback is returned only if building the locale from the stored
        // code throws. In that case the exception is recorded in Crashlytics with the code
        // attached as a custom key.
        Country country = new Country(Locale.getDefault().getDisplayCountry(), countryCode);
        try {
            country = new Country(new Locale("", countryCode).getDisplayCountry(), countryCode);
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().setCustomKey("countryCode", countryCode);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return country;
    }

    /**
     * Passing null removes the stored code so that getDefaultCountry falls back to the device
     * locale. commit writes synchronously.
     */
    public static void setDefaultCountry(Context context, String countryCode) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (countryCode == null) {
            editor.remove("default_country");
        } else {
            editor.putString("default_country", countryCode);
        }
        editor.commit();
        if (countryCode != null) {
            Timber.d("Default country: %s", countryCode);
        } else {
            Timber.d("Default country unset");
        }


    }

    public static class Country {
        public String name;
        public String code;

        public Country(String name, String code) {
            this.name = name;
            this.code = code;
        }
    }
}
