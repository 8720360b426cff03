// Stand-in for the Google Maps SDK (a renderer that needs Play services): the members this app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
