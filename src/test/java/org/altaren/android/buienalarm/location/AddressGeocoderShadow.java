package org.altaren.android.buienalarm.location;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's Geocoder for tests: every Geocoder answers with the addresses a test sets. */
@Implements(Geocoder.class)
public class AddressGeocoderShadow {
    public static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }
}
