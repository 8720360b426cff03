// Stand-in for the Google Maps SDK (a renderer that needs Play services): the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {}

    /** Nothing to load here; answers SUCCESS (0). */
    public static synchronized int initialize(Context context) { return 0; }
}
