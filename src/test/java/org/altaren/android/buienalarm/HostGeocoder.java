package org.altaren.android.buienalarm;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder backend: every Geocoder answers with the addresses a test sets. */
@Implements(Geocoder.class)
public class HostGeocoder {
    public static List<Address> addresses = Collections.emptyList();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }
}
