/*
 * Robolectric tests that call public methods of several classes directly: the connectivity check,
 * the custom toast, activation in the database, the SMS interval picker, table removal, the
 * coordinate observable and the map overlay's tap test. They work against the application's
 * "viagem" database and the shadows' recorded toasts and dialogs.
 */
package br.com.talsaria.modoviagem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import br.com.talsaria.modoviagem.configuracoes.ListaContatosSelecionados;
import br.com.talsaria.modoviagem.observer.CoordenadasObserver;
import br.com.talsaria.modoviagem.sql.BancoSql;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Public calls that nothing in the app calls yet. */
@RunWith(RobolectricTestRunner.class)
public class ChamadasPublicasTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A NetworkInfo of the given type in the DISCONNECTED state, marked available, used to take
	 * one network down at a time.
	 */
	private static NetworkInfo desconectada(int tipo) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, tipo, 0, true,
				NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void conectadoSoComRedeMovelOuWifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With only Wi-Fi disconnected the shadow's mobile network still counts, so the check
		// passes; disconnecting mobile as well makes it fail.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, desconectada(ConnectivityManager.TYPE_WIFI));
		assertTrue(MainActivity.Conectado(app));

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, desconectada(ConnectivityManager.TYPE_MOBILE));
		assertFalse(MainActivity.Conectado(app));
	}

	@Test
	public void telasEBanco() {
		MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
		Toast toast = tela.getToastCustomizado("Modo viagem ativo", Toast.LENGTH_LONG);
		assertEquals("Modo viagem ativo",
				((TextView) toast.getView().findViewById(R.id.textoToast)).getText().toString());

		ListaContatosSelecionados contatos = Robolectric.buildActivity(ListaContatosSelecionados.class)
				.setup().get();
		// A stored contact alone does not turn the mode on; only ativar sets the flag
		// verificaAtivado reads.
		contatos.inserir("Ana", "11911111111");
		assertFalse(new BancoSql(app).verificaAtivado());
		contatos.ativar();
		assertTrue(new BancoSql(app).verificaAtivado());

		TempoSms tempo = Robolectric.buildActivity(TempoSms.class).setup().get();
		tempo.getHora();
		((TimePicker) tempo.findViewById(R.id.timePickerHora)).setCurrentMinute(20);
		assertEquals(20, TempoSms.minuto);
		assertEquals("0:20", ShadowToast.getTextOfLatestToast());

		// Both tables are dropped; the dialog text checked is the latest one, and the
		// sqlite_master query confirms neither percurso nor contatosSel is left.
		new BancoSql(tela).excluiTabela();
		new BancoSql(tela).excluiTabelaContatos();
		assertEquals("Tabela Excluida com sucesso",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Cursor tabelas = app.openOrCreateDatabase("viagem", 0, null)
				.rawQuery("SELECT name FROM sqlite_master WHERE name IN ('percurso', 'contatosSel')", null);
		assertEquals(0, tabelas.getCount());
	}

	@Test
	public void coordenadasObserverAvisaOsObservadores() {
		CoordenadasObserver coordenadas = new CoordenadasObserver();
		List<Object> avisos = new ArrayList<Object>();
		coordenadas.addObserver((origem, arg) -> avisos.add(((CoordenadasObserver) origem).getCoordenadas()));
		LatLng ponto = new LatLng(-23.55, -46.63);

		coordenadas.setCoordenadas(ponto);

		assertEquals(1, avisos.size());
		// assertSame shows the observer receives the very LatLng instance passed in, with exactly
		// one notice per call.
		assertSame(ponto, avisos.get(0));
	}

	@Test
	public void localOverlayMostraOPontoSoAoToqueProximo() {
		GeoPoint ponto = new GeoPoint(-23550500, -46633300);
		MapView mapa = new MapView(Robolectric.buildActivity(Mapa.class).setup().get(), "API_KEY");
		// The map needs a size and a camera before its projection can turn GeoPoints into pixels
		// for the overlay's hit test.
		mapa.layout(0, 0, 400, 400);
		mapa.getController().setZoom(17);
		mapa.getController().setCenter(ponto);
		LocalOverlay overlay = new LocalOverlay(ponto, R.drawable.minha_localizacao, app, "10:5", "17/12/2026");

		// GeoPoints are microdegrees: this tap is 1000 units (0.001°) north of the point and
		// misses at zoom 17, while the next is 100 units off on each axis and hits, opening a
		// dialog with the raw integers, the date and the hour.
		assertFalse(overlay.onTap(new GeoPoint(-23549500, -46633300), mapa));
		assertTrue(overlay.onTap(new GeoPoint(-23550600, -46633200), mapa));
		assertEquals("Latitude: -23550500\nLongitude: -46633300\nData: 17/12/2026\nHora: 10:5",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
