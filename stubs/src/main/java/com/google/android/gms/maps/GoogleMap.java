// Stand-in for the Google Maps SDK (a renderer that needs Play services): the members this app calls.
// It keeps camera, projection, overlays, markers, type and style, and draws the ground overlays over
// a plain background whose colour tells the map type.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraIdleListener { void onCameraIdle(); }

    public interface OnMapLoadedCallback { void onMapLoaded(); }

    public interface SnapshotReadyCallback { void onSnapshotReady(Bitmap snapshot); }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Object> overlays = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap(View view) { this.view = view; }

    /**
     * Before layout the view size is taken as 1080 pixels, so a bounds move still gives a camera,
     * where the real map throws IllegalStateException for newLatLngBounds on a map with no size
     * yet.
     */
    private int width() { return view.getWidth() > 0 ? view.getWidth() : 1080; }

    private int height() { return view.getHeight() > 0 ? view.getHeight() : 1080; }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) { onCameraIdleListener = listener; }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        // The callback is posted at once, not after the map has finished rendering as in the real
        // SDK.
        if (callback != null) handler.post(callback::onMapLoaded);
    }

    public CameraPosition getCameraPosition() { return cameraPosition; }

    public Projection getProjection() { return new Projection(cameraPosition.target, cameraPosition.zoom, width(), height()); }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            cameraPosition = update.position;
        } else {
            LatLngBounds b = update.bounds;
            double east = b.northeast.longitude < b.southwest.longitude ? b.northeast.longitude + 360 : b.northeast.longitude;
            double dx = Projection.worldX(east, 256) - Projection.worldX(b.southwest.longitude, 256);
            double dy = Projection.worldY(b.southwest.latitude, 256) - Projection.worldY(b.northeast.latitude, 256);
            double fit = Math.min((width() - 2.0 * update.padding) / Math.max(dx, 1e-9), (height() - 2.0 * update.padding) / Math.max(dy, 1e-9));
            float zoom = (float) Math.max(0, Math.min(21, Math.log(fit) / Math.log(2)));
            double midY = (Projection.worldY(b.southwest.latitude, 256) + Projection.worldY(b.northeast.latitude, 256)) / 2;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * midY / 256))));
            cameraPosition = new CameraPosition(new LatLng(lat, b.getCenter().longitude), zoom);
        }
        view.invalidate();
        if (onCameraIdleListener != null) handler.post(onCameraIdleListener::onCameraIdle);
    }

    public void setMapType(int type) { mapType = type; view.invalidate(); }

    public int getMapType() { return mapType; }

    /**
     * The style is kept but never applied, and true comes back even for a style the real map would
     * fail to parse and answer false.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return true;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) { return add(new GroundOverlay(overlays, options)); }

    public Polygon addPolygon(PolygonOptions options) { return add(new Polygon(overlays, options)); }

    public Marker addMarker(MarkerOptions options) { return add(new Marker(overlays, options)); }

    private <T> T add(T overlay) {
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    public List<Object> getOverlays() { return overlays; }

    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        handler.post(() -> callback.onSnapshotReady(bitmap));
    }

    void draw(Canvas canvas) {
        // Only ground overlays are painted, over one flat colour per map type; markers and
        // polygons are kept but never drawn, unlike the real map.
        canvas.drawColor(mapType == MAP_TYPE_HYBRID || mapType == MAP_TYPE_SATELLITE ? Color.rgb(60, 90, 60) : Color.rgb(222, 232, 214));
        Projection projection = getProjection();
        for (Object o : new ArrayList<>(overlays)) {
            if (!(o instanceof GroundOverlay)) continue;
            GroundOverlay g = (GroundOverlay) o;
            BitmapDescriptor d = g.getImage();
            Bitmap image = d == null ? null : d.bitmap != null ? d.bitmap
                    : BitmapFactory.decodeResource(view.getResources(), d.resourceId);
            if (image == null || g.getBounds() == null) continue;
            Point nw = projection.toScreenLocation(new LatLng(g.getBounds().northeast.latitude, g.getBounds().southwest.longitude));
            Point se = projection.toScreenLocation(new LatLng(g.getBounds().southwest.latitude, g.getBounds().northeast.longitude));
            Paint paint = new Paint();
            paint.setAlpha(Math.round((1 - g.getTransparency()) * 255));
            canvas.drawBitmap(image, null, new Rect(nw.x, nw.y, se.x, se.y), paint);
        }
    }
}
