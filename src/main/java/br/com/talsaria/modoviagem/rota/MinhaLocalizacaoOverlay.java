/*
 * Draws a bitmap marker for one fixed point on a com.google.android.maps MapView and reacts to
 * taps near it. The marker is decoded from the given resource id on every draw and placed with its
 * top-left corner on the projected point. A tap within 30 pixels of that point shows a toast, and
 * any other tap goes to the base Overlay.
 */
package br.com.talsaria.modoviagem.rota;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class MinhaLocalizacaoOverlay extends Overlay {

    private Paint paint;

    private GeoPoint geoPoint;

    private int imagem;


    public MinhaLocalizacaoOverlay(GeoPoint geoPoint, int imagem) {
        this.geoPoint = geoPoint;
        this.imagem = imagem;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {

        super.draw(canvas, mapView, shadow);

        if(geoPoint != null){
            Point ponto = mapView.getProjection().toPixels(geoPoint, null);

            Bitmap desenho = BitmapFactory.decodeResource(mapView.getResources(), imagem);

            RectF recTf = new RectF(ponto.x, ponto.y, ponto.x + desenho.getWidth() , ponto.y + desenho.getHeight());

            canvas.drawBitmap(desenho, null, recTf, paint);
        }

    }

    @Override
    public boolean onTap(GeoPoint geoPoint, MapView mapView) {
        boolean retorno = true;
        try{
            Point ponto = mapView.getProjection().toPixels(this.geoPoint, null);
            // This is a 60 by 60 pixel box centred on the marker point: point (100,200) gives
            // (70,170)-(130,230). The tapped point is projected the same way and tested against
            // it.
            RectF recTf = new RectF(ponto.x - 30, ponto.y - 30, ponto.x + 30, ponto.y + 30);
            Point pontoNovo = mapView.getProjection().toPixels(geoPoint, null);

            boolean pontoClicado = recTf.contains(pontoNovo.x, pontoNovo.y);

            if(pontoClicado){
                // The coordinates shown are those of the tap in microdegrees, so 23.5 degrees
                // appears as 23500000.
                Toast.makeText(mapView.getContext(), "Sua Localização Atual \n Latitude: " + geoPoint.getLatitudeE6()
                        + "\nLongitude: " + geoPoint.getLongitudeE6(), Toast.LENGTH_LONG).show();
                return retorno;
            }
        }catch (Exception e){
            Log.d("Modo viagem", "Erro no onTap "+ e);
        }

        retorno = super.onTap(geoPoint, mapView);
        return retorno;
    }
}
