/*
 * Robolectric tests of the main screen: which activity each button opens, how the GPS state
 * decides between the map and the location settings, and how the activation checkbox reacts with
 * and without stored contacts, including the service start and the SMS sent to each contact.
 * Helpers open the screen with its looper drained, switch both location providers at once and turn
 * the next started intent into a class.
 */
package br.com.talsaria.modoviagem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import br.com.talsaria.modoviagem.configuracoes.ListaContatosLocalizacao;
import br.com.talsaria.modoviagem.configuracoes.ListaContatosSelecionados;
import br.com.talsaria.modoviagem.servico.ServicoGps;
import br.com.talsaria.modoviagem.sql.BancoSql;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity abre() {
		MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return tela;
	}

	/**
	 * Both providers are switched together so the screen sees location as fully on or fully off.
	 */
	private void gps(boolean ligado) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, ligado);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, ligado);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only the activity
	 * started by its own click; an intent with no component, such as a settings action, yields
	 * null.
	 */
	private Class<?> abertaPor(MainActivity tela, int botao) {
		tela.findViewById(botao).performClick();
		Intent aberta = shadowOf(tela).getNextStartedActivity();
		return aberta.getComponent() == null ? null : classe(aberta);
	}

	private static Class<?> classe(Intent intent) {
		try {
			// A missing class becomes an AssertionError so the test fails instead of throwing a
			// checked exception.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void telaPrincipalAbreCadaTelaECarregaOBanner() {
		gps(true);
		MainActivity tela = abre();

		// These checks pin the state an empty database starts from: mode off, an interval of five
		// minutes, and the banner loaded into the propaganda layout.
		assertFalse(((CheckBox) tela.findViewById(R.id.checkAtiva)).isChecked());
		assertTrue(new BancoSql(tela).verificaRegistroSms());
		assertEquals(5, TempoSms.minuto);
		LinearLayout propaganda = (LinearLayout) tela.findViewById(R.id.propaganda);
		assertTrue(propaganda.getChildAt(0) instanceof AdView);

		assertEquals(ListaContatosSelecionados.class, abertaPor(tela, R.id.btnSelecionarContatos));
		assertEquals(TempoSms.class, abertaPor(tela, R.id.btnTempo));
		assertEquals(ListaContatosLocalizacao.class, abertaPor(tela, R.id.btnLocalizar));
		assertEquals(Ajuda.class, abertaPor(tela, R.id.btnAjuda));
		// On the main screen this ID belongs to the map button, which opens Mapa while GPS is on;
		// in Ajuda the same ID is the back button.
		assertEquals(Mapa.class, abertaPor(tela, R.id.btnVoltarAjuda));

		Ajuda ajuda = Robolectric.buildActivity(Ajuda.class).setup().get();
		ajuda.findViewById(R.id.btnVoltarAjuda).performClick();
		assertTrue(ajuda.isFinishing());
	}

	@Test
	public void mapaComGpsDesligadoAbreAsConfiguracoes() {
		gps(false);
		MainActivity tela = abre();

		// With providers off the same button shows a toast and fires the location settings action
		// instead of opening Mapa.
		tela.findViewById(R.id.btnVoltarAjuda).performClick();

		assertEquals("GPS desabilitado", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(tela).getNextStartedActivity().getAction());
	}

	@Test
	public void ativarSemContatoAvisaEDesmarca() {
		MainActivity tela = abre();
		CheckBox ativa = (CheckBox) tela.findViewById(R.id.checkAtiva);

		ativa.performClick();

		AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tela.getString(R.string.info_contato), shadowOf(aviso).getTitle());
		assertEquals(tela.getString(R.string.msg_contato), shadowOf(aviso).getMessage());
		// With no contact stored the click is undone: a dialog explains why, the box is unchecked
		// again and the flag stays off.
		assertFalse(ativa.isChecked());
		assertFalse(new BancoSql(tela).verificaAtivado());
	}

	@Test
	public void ativarComContatosLigaOServicoEAvisaOsContatos() {
		gps(true);
		MainActivity tela = abre();
		ListaContatosSelecionados contatos = Robolectric.buildActivity(ListaContatosSelecionados.class)
				.setup().get();
		contatos.inserir("Ana", "11911111111");
		contatos.inserir("Bruno", "11922222222");
		// Logs are cleared after the inserts so only messages from this activation are counted.
		ShadowLog.clear();

		((CheckBox) tela.findViewById(R.id.checkAtiva)).performClick();

		assertTrue(new BancoSql(tela).verificaAtivado());
		assertEquals(ServicoGps.class, classe(shadowOf(app).getNextStartedService()));
		AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog sends one SMS per contact, the last one to Bruno's number, and two
		// send logs appear.
		pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("11922222222",
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		long enviados = ShadowLog.getLogsForTag("Modo viagem").stream()
				.filter(l -> l.msg.startsWith("SMS Enviado")).count();
		assertEquals(2, enviados);

		((CheckBox) tela.findViewById(R.id.checkAtiva)).performClick();
		assertFalse(new BancoSql(tela).verificaAtivado());
	}

	@Test
	public void reabrirComModoAtivoMarcaEIniciaOServico() {
		abre();
		Robolectric.buildActivity(ListaContatosSelecionados.class).setup().get()
				.inserir("Ana", "11911111111");
		new BancoSql(app).ativar();
		// The loop drains every service start queued so far, so the checks below see only starts
		// made by reopening the screen.
		while (shadowOf(app).getNextStartedService() != null) {
		}

		MainActivity tela = abre();

		assertTrue(((CheckBox) tela.findViewById(R.id.checkAtiva)).isChecked());
		assertEquals(ServicoGps.class, classe(shadowOf(app).getNextStartedService()));
		// The RECEIVER_LOCALIZACAO broadcast reaches ReceiverLocalizacao, which starts the service again.
		assertEquals(ServicoGps.class, classe(shadowOf(app).getNextStartedService()));
	}
}
