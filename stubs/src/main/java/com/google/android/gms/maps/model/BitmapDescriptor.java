// Stand-in for the Google Maps SDK (a renderer that needs Play services): the members this app calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Holds the image itself, or the resource it is to be loaded from. */
public final class BitmapDescriptor {
    public final Bitmap bitmap;
    public final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
