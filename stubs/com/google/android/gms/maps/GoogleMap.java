/*
 * Stand-in for Google Maps v2's map, a map renderer that is not rebuilt here. No tiles are
 * drawn: the view shows where the camera was moved to, then each marker as a plain text view
 * with its title; clicking one hands that marker to the click listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    final LinearLayout vista;
    private final TextView camera;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(Context context) {
        vista = new LinearLayout(context);
        vista.setOrientation(LinearLayout.VERTICAL);
        camera = new TextView(context);
        vista.addView(camera);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        TextView marcador = new TextView(vista.getContext());
        marcador.setText(marker.getTitle());
        marcador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        vista.addView(marcador);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        CameraPosition posicao = update.cameraPosition;
        camera.setText(posicao.target.latitude + ", " + posicao.target.longitude + " zoom " + posicao.zoom);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
