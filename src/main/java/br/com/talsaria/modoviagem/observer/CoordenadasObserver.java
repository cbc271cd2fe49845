/*
 * Holds the latest coordinates and notifies registered java.util.Observer instances on every set.
 */
package br.com.talsaria.modoviagem.observer;

import com.google.android.gms.maps.model.LatLng;

import java.util.Observable;

public class CoordenadasObserver extends Observable {

    private LatLng coordenadas;

    public LatLng getCoordenadas() {
        return coordenadas;
    }

    public void setCoordenadas(LatLng coordenadas) {
        this.coordenadas = coordenadas;

        // Without setChanged, notifyObservers would return without calling any observer.
        setChanged();
        notifyObservers();

    }
}
