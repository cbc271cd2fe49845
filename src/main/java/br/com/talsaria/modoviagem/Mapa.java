/*
 * Opens a map centred on the last coordinates MainActivity holds and adds an overlay for that
 * point, at the zoom level stored in MapaLocalizacao.
 */
package br.com.talsaria.modoviagem;

import android.os.Bundle;

import br.com.talsaria.modoviagem.rota.MinhaLocalizacaoOverlay;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

/**
 * Mostra no mapa a localização atual do celular. Sem localização ainda, o overlay recebe null e
 * não desenha nada.
 */
public class Mapa extends MapActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MapView mapa = new MapView(this, "API_KEY");
		mapa.setClickable(true);

		GeoPoint minhaLocalizacao = null;
		if (MainActivity.LATITUDE != null && MainActivity.LONGITUDE != null) {
			// Degrees become the integer microdegrees GeoPoint takes: -23.5505 gives -23550500.
			minhaLocalizacao = new GeoPoint((int) (MainActivity.LATITUDE * 1E6),
					(int) (MainActivity.LONGITUDE * 1E6));
			mapa.getController().setCenter(minhaLocalizacao);
		}
		// The zoom is set even when no location is known, so the map still opens at that level.
		mapa.getController().setZoom(MapaLocalizacao.zoom);
		mapa.getOverlays().add(
				new MinhaLocalizacaoOverlay(minhaLocalizacao, R.drawable.minha_localizacao));

		setContentView(mapa);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
