/*
 * Drives ServicoGps on Robolectric's paused main looper. Setup selects three contacts and switches
 * the mode on. passa advances the clock so the service's timer fires, while ShadowSmsManager and
 * ShadowLog show what was sent. The first test covers the five-minute interval, the 0 0 text sent
 * before any GPS fix, the coordinates sent after one, the round trip through
 * ReceiverSmsMvTest.recebe, and the service stopping and dropping its location listener once the
 * mode is off. The second test saves a two-minute interval through TempoSms and checks that the
 * service uses it.
 */
package br.com.talsaria.modoviagem.servico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.widget.TimePicker;

import aparelho.ProvedorContatos;

import br.com.talsaria.modoviagem.MainActivity;
import br.com.talsaria.modoviagem.R;
import br.com.talsaria.modoviagem.TempoSms;
import br.com.talsaria.modoviagem.configuracoes.ListaContatosSelecionados;
import br.com.talsaria.modoviagem.receiver.ReceiverSmsMvTest;
import br.com.talsaria.modoviagem.sql.BancoSql;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class ServicoGpsTest {

	/**
	 * Hour and minute take one or two digits because the app writes times such as 10:5.
	 */
	private static final String DATA_HORA = " \\d{2}/\\d{2}/\\d{4} \\d{1,2}:\\d{1,2}";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

	@Before
	public void contatosComModoAtivo() {
		// These statics outlive a test, so a fix from an earlier test would otherwise turn the
		// expected 0 0 into real coordinates.
		MainActivity.LATITUDE = null;
		MainActivity.LONGITUDE = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		ListaContatosSelecionados contatos = Robolectric.buildActivity(ListaContatosSelecionados.class)
				.setup().get();
		// A contact saved with an empty number must not keep the others from getting the texts.
		contatos.inserir("Sem numero", "");
		contatos.inserir("Ana", "11911111111");
		contatos.inserir("Bruno", "11922222222");
		new BancoSql(app).ativar();
		// Runs the work setup left on the main looper, then clears the SMS and log records so the
		// tests see only what the service sends.
		shadowOf(Looper.getMainLooper()).idle();
		sms.clearLastSentTextMessageParams();
		ShadowLog.clear();
	}

	private void passa(int minutos) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutos));
	}

	private String ultimoSms() {
		return sms.getLastSentTextMessageParams() == null ? null
				: sms.getLastSentTextMessageParams().getText();
	}

	@Test
	public void enviaAPosicaoACadaIntervaloEParaQuandoDesativado() throws Exception {
		ServiceController<ServicoGps> servico = Robolectric.buildService(ServicoGps.class).create()
				.startCommand(0, 1);
		// A second start of the same service; counting Ana's texts below shows that it did not
		// schedule a second sender.
		servico.startCommand(0, 2);

		// Nothing at minute 4, then the first text at minute 5, which matches the five minutes
		// TempoSms shows by default.
		passa(4);
		assertNull(ultimoSms());
		passa(1);
		assertTrue(ultimoSms(), ultimoSms().matches("MV 0 0" + DATA_HORA));
		// The shadow keeps only the last text, so Bruno, the last contact selected, is the one
		// checked here; Ana's copy is counted from the log instead.
		assertEquals("11922222222", sms.getLastSentTextMessageParams().getDestinationAddress());
		long enviados = ShadowLog.getLogsForTag("Modo viagem").stream()
				.filter(l -> l.msg.startsWith("Localização enviada 11911111111 MV")).count();
		// Exactly one log line for Ana after both startCommand calls, so the duplicate start did
		// not double the sends.
		assertEquals(1, enviados);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-23.5505);
		fix.setLongitude(-46.6333);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		// The next tick, at minute 10, carries the simulated fix.
		passa(5);
		assertTrue(ultimoSms(), ultimoSms().matches("MV -23.5505 -46.6333" + DATA_HORA));
		// The phone at the other end reads it back with ReceiverSmsMv.
		Robolectric.setupContentProvider(ProvedorContatos.class, ContactsContract.AUTHORITY);
		// The sender number is Bruno's, given in + form the way the network delivers it.
		ReceiverSmsMvTest.recebe(app, "+5511922222222", ultimoSms());
		Cursor percurso = app.openOrCreateDatabase("viagem", 0, null)
				.rawQuery("SELECT latitude, longitude FROM percurso", null);
		assertTrue(percurso.moveToFirst());
		assertEquals("-23.5505 -46.6333", percurso.getString(0) + " " + percurso.getString(1));

		new BancoSql(app).desativar();
		sms.clearLastSentTextMessageParams();
		// Counted before stopping so the final check can demand that exactly one listener, the
		// service's own, is removed.
		int ouvintes = shadowOf(lm).getLocationUpdateListeners().size();
		// Ten minutes with the mode off send nothing, and by then the service has stopped itself.
		passa(10);
		assertNull(ultimoSms());
		assertTrue(shadowOf(servico.get()).isStoppedBySelf());
		servico.destroy();
		assertEquals(ouvintes - 1, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void intervaloSalvoMudaQuandoOServicoEnvia() {
		TempoSms tela = Robolectric.buildActivity(TempoSms.class).setup().get();
		TimePicker tempo = (TimePicker) tela.findViewById(R.id.timePickerHora);
		// The picker's minute starts at 5, the interval the first test relies on.
		assertEquals(5, (int) tempo.getCurrentMinute());

		tempo.setCurrentMinute(2);
		tela.findViewById(R.id.btnSalvaHora).performClick();
		assertTrue(tela.isFinishing());

		Robolectric.buildService(ServicoGps.class).create().startCommand(0, 1);
		// One minute sends nothing and two minutes send the first text, so the service reads the
		// saved interval when it starts.
		passa(1);
		assertNull(ultimoSms());
		passa(1);
		assertTrue(ultimoSms(), ultimoSms().startsWith("MV 0 0"));
	}
}
