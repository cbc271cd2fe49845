/*
 * Robolectric tests, with native graphics, of two map screens: MapaLocalizacao placing one marker
 * per received position of a chosen contact and showing a dialog for a clicked marker, and Mapa
 * drawing the phone's own position and answering a tap on it with a toast.
 */
package br.com.talsaria.modoviagem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.talsaria.modoviagem.configuracoes.ListaContatosLocalizacao;
import br.com.talsaria.modoviagem.sql.BancoSql;

import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapasTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void mapaLocalizacaoMarcaCadaPosicaoDoNumeroEMostraOTituloClicado() {
		// The database is created before insereLocalizacao writes the three positions, two of them
		// from the same number.
		new BancoSql(app).criaBanco();
		ControleLocalizacao controle = new ControleLocalizacao();
		controle.insereLocalizacao(app, "Ana", "-23.55", "-46.63", "+5511911111111", "10:5", "17/12/2026");
		controle.insereLocalizacao(app, "Bruno", "-22.9", "-43.17", "+5511922222222", "10:7", "17/12/2026");
		controle.insereLocalizacao(app, "Ana", "-23.56", "-46.64", "+5511911111111", "10:10", "17/12/2026");
		// The static ID_LISTA is set before the activity is built; with it the screen shows Ana's
		// two positions.
		ListaContatosLocalizacao.ID_LISTA = 1;

		MapaLocalizacao tela = Robolectric.buildActivity(MapaLocalizacao.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup mapa = (ViewGroup) tela.getSupportFragmentManager().findFragmentById(R.id.mapaGeral).getView();
		assertEquals(3, mapa.getChildCount());
		// The fragment's view holds a camera description, centred on the latest position at zoom
		// 15, followed by one view per marker; child 2 is the 10:10 position.
		assertEquals("-23.56, -46.64 zoom 15.0", ((TextView) mapa.getChildAt(0)).getText().toString());
		mapa.getChildAt(2).performClick();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Info", shadowOf(info).getTitle().toString());
		assertEquals("Data: 17/12/2026 - Hora: 10:10 Latitude: -23.56 Longitude: -46.64",
				shadowOf(info).getMessage().toString());
	}

	/**
	 * A down and an up at the same point and time make the map see a tap.
	 */
	private void toca(MapView mapa, float x, float y) {
		long agora = SystemClock.uptimeMillis();
		mapa.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_DOWN, x, y, 0));
		mapa.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void mapaDesenhaMinhaPosicaoEOToqueNelaMostraAsCoordenadas() {
		// The static coordinates are set before Mapa is built, since its onCreate reads them to
		// centre the map and place the overlay.
		MainActivity.LATITUDE = -23.5505;
		MainActivity.LONGITUDE = -46.6333;

		Mapa tela = Robolectric.buildActivity(Mapa.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MapView mapa = (MapView) ((ViewGroup) tela.findViewById(android.R.id.content)).getChildAt(0);
		int cx = mapa.getWidth() / 2;
		int cy = mapa.getHeight() / 2;

		Bitmap imagem = Bitmap.createBitmap(mapa.getWidth(), mapa.getHeight(), Bitmap.Config.ARGB_8888);
		mapa.draw(new Canvas(imagem));
		// One pixel near the centre, where the overlay's drawable is drawn, and one further out
		// must have these two colours.
		assertEquals(Color.rgb(220, 30, 30), imagem.getPixel(cx + 16, cy + 16));
		assertEquals(Color.rgb(225, 232, 215), imagem.getPixel(cx - 40, cy - 40));

		// A tap 100 px off on each axis misses, so no toast; one 10 px off hits, and the toast
		// text starts with the latitude in microdegrees, -23550500 for -23.5505.
		toca(mapa, cx + 100, cy + 100);
		assertNull(ShadowToast.getLatestToast());

		toca(mapa, cx + 10, cy + 10);
		assertTrue(ShadowToast.getTextOfLatestToast(),
				ShadowToast.getTextOfLatestToast().startsWith("Sua Localização Atual \n Latitude: -23550"));
	}
}
