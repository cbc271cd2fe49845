/*
 * Draws one map marker bitmap at a geographic point and shows its coordinates, date and hour in a
 * dialog when a tap lands near that point. The map calls draw on every redraw, converting the
 * GeoPoint to screen pixels through the current projection, and calls onTap with the tapped point,
 * which is converted the same way and tested against a square around the marker. Hour and date are
 * stored only for display in that dialog.
 */
package br.com.talsaria.modoviagem;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

public class LocalOverlay extends Overlay {

	private Paint paint;
	private GeoPoint geoPoint;
	private Context context;
	private int imagem;
	private String hora, data;
	/**
	 * Static list shared by every instance and by any other class; nothing in this class reads or
	 * fills it.
	 */
	public static List<GeoPoint> listaGeoPoint = new ArrayList<GeoPoint>();

	public LocalOverlay(GeoPoint geoPoint, int imagem, Context context,
			String hora, String data) {
		this.geoPoint = geoPoint;
		this.imagem = imagem;
		this.context = context;
		this.data = data;
		this.hora = hora;
		this.paint = new Paint();
		// This paint is passed to drawBitmap, where the color and stroke width have no visible
		// effect on the bitmap itself.
		this.paint.setColor(Color.BLUE);
		this.paint.setStrokeWidth(5);

		Log.d("Modo viagem", "HORA RECEBIDA OVERLAY: "+this.hora);
	}


	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		// A null point draws nothing but still calls the base draw above.
		if (geoPoint != null) {
			Point ponto = mapView.getProjection().toPixels(geoPoint, null);
			// The resource is decoded again on every redraw.
			Bitmap desenho = BitmapFactory.decodeResource(mapView.getResources(), imagem);
			// The bitmap's top-left corner sits on the point: a 32x32 image at pixel (100, 200)
			// fills 100..132 by 200..232.
			RectF recTf = new RectF(ponto.x, ponto.y, ponto.x + desenho.getWidth(), ponto.y + desenho.getHeight());
			canvas.drawBitmap(desenho, null, recTf, paint);
		}

	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		boolean resultado = false;
		Point ponto = mapView.getProjection().toPixels(this.geoPoint, null);
		// The hit box is a 60-pixel square centred on the marker point, not on the drawn bitmap:
		// for a marker at (100, 200) it spans 70..130 by 170..230, so a tap at (125, 190) hits.
		RectF recTf = new RectF(ponto.x - 30, ponto.y - 30, ponto.x + 30,
				ponto.y + 30);
		Point pontoNovo = mapView.getProjection().toPixels(geoPoint, null);
		boolean pontoClicado = recTf.contains(pontoNovo.x, pontoNovo.y);
		if (pontoClicado) {
			Log.d("Modo viagem", "HORA QUE OVERLAY VAI EXIBIR: "+ this.hora);
			mostraMensagem(mapView.getContext(), 
					"LOCALIZAÇÃO", "Latitude: "
							+ this.geoPoint.getLatitudeE6() 
							+ "\nLongitude: " + this.geoPoint.getLongitudeE6()
							+ "\nData: "
							+ this.data
							+ "\nHora: "
							+ this.hora);
			
			resultado = true;
		} else {
			// A miss is passed to the base Overlay, so other overlays can still handle the tap.
			resultado = super.onTap(geoPoint, mapView);
		}

		return resultado;
	}

	public void mostraMensagem(Context context, String titulo, String msg) {
		AlertDialog.Builder mensagem = new AlertDialog.Builder(context);
		mensagem.setTitle(titulo);
		mensagem.setMessage(msg);
		mensagem.setNeutralButton("OK", null);
		mensagem.show();
	}

}
