/*
 * Copies each non-null location fix delivered by the platform location service into static fields
 * of MainActivity: accuracy, fix time, latitude and longitude. The provider and status callbacks
 * do nothing.
 */
package br.com.talsaria.modoviagem.listener;

import android.content.ContextWrapper;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import br.com.talsaria.modoviagem.MainActivity;

public class Localizacao implements LocationListener {

    private ContextWrapper context;


    public Localizacao(ContextWrapper context){
        this.context = context;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix is ignored, so the static fields keep the values from the last fix received.
        if(location != null){
            Log.d( "MODO VIAGEM" ,"location nao esta nulo");

            MainActivity.PRECISAO =  location.getAccuracy();
            MainActivity.DATA_HORA = location.getTime();



            MainActivity.LATITUDE = location.getLatitude();
            MainActivity.LONGITUDE = location.getLongitude();


        }
    }
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
