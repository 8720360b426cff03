// Stand-in for the Google Maps SDK (a renderer that needs Play services): the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
    private GoogleMap map;

    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        if (map != null) deliver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(inflater.getContext());
        map = new GoogleMap(view);
        view.map = map;
        deliver();
        return view;
    }

    private void deliver() {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<OnMapReadyCallback> pending = new ArrayList<>(callbacks);
            callbacks.clear();
            for (OnMapReadyCallback c : pending) c.onMapReady(map);
        });
    }

    static final class MapView extends View {
        GoogleMap map;

        MapView(Context context) { super(context); }

        @Override
        protected void onDraw(Canvas canvas) {
            if (map != null) map.draw(canvas);
        }
    }
}
