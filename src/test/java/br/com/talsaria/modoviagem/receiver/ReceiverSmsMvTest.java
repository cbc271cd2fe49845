/*
 * Checks that an incoming SMS beginning with MV is stored in the percurso table of the viagem
 * database. Setup creates the app's database and registers a contacts provider that holds Ana.
 * recebe builds a raw GSM PDU and broadcasts it as SMS_RECEIVED, then runs the main looper so the
 * receiver has handled it before the call returns. percurso reads the stored rows back in
 * insertion order. recebe is public and static so ServicoGpsTest can feed a text the service sent
 * back into the receiver.
 */
package br.com.talsaria.modoviagem.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import aparelho.ProvedorContatos;

import br.com.talsaria.modoviagem.sql.BancoSql;

import com.android.internal.telephony.GsmAlphabet;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverSmsMvTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void agendaComAna() {
		new BancoSql(app).criaBanco();
		Robolectric.setupContentProvider(ProvedorContatos.class, ContactsContract.AUTHORITY);
		ContentValues contato = new ContentValues();
		contato.put(ContactsContract.Contacts.DISPLAY_NAME, "Ana");
		Uri ana = app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contato);
		ContentValues numero = new ContentValues();
		// insert returns the contact's URI with its new id as the last path segment, so this links
		// the number to that row.
		numero.put(Phone.CONTACT_ID, ana.getLastPathSegment());
		// Stored without +55, yet the first test expects texts from +5511911111111 to be named
		// Ana, so the receiver's lookup has to match the number despite the country code.
		numero.put(Phone.NUMBER, "11911111111");
		numero.put(Phone.TYPE, Phone.TYPE_MOBILE);
		app.getContentResolver().insert(Phone.CONTENT_URI, numero);
	}

	/** An SMS-DELIVER PDU in GSM 7-bit, as a phone's radio hands it on. */
	public static void recebe(Application app, String remetente, String texto) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// SMSC address length of zero, so no service-centre address follows.
		pdu.write(0);
		pdu.write(0x04);
		// The sender length counts digits, not bytes, so the + is dropped before counting:
		// +5511911111111 gives 13.
		pdu.write(remetente.replace("+", "").length());
		// Gives the type-of-address byte, international for a leading +, followed by the digits in
		// BCD.
		pdu.write(PhoneNumberUtils.networkPortionToCalledPartyBCD(remetente));
		// Protocol identifier and data coding scheme, both zero (GSM 7-bit), then a fixed
		// seven-byte timestamp.
		pdu.write(new byte[] { 0, 0, 0x62, 0x21, 0x71, 0x01, 0x00, 0x00, 0x00 });
		// The packed array starts with the septet count, which serves as the user data length.
		pdu.write(GsmAlphabet.stringToGsm7BitPacked(texto));
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp");
		app.sendOrderedBroadcast(sms, null);
		// The ordered broadcast is delivered on the paused main looper, so without idling no
		// receiver would run before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> percurso() {
		SQLiteDatabase banco = app.openOrCreateDatabase("viagem", 0, null);
		// Ordering by _id gives the rows in the order they were inserted.
		Cursor c = banco.rawQuery("SELECT nome, telefone, latitude, longitude, dataRecebimento, hora"
				+ " FROM percurso ORDER BY _id", null);
		List<String> linhas = new ArrayList<String>();
		while (c.moveToNext()) {
			linhas.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3)
					+ "|" + c.getString(4) + "|" + c.getString(5));
		}
		c.close();
		banco.close();
		return linhas;
	}

	@Test
	public void guardaAPosicaoSobONomeDoContatoEAtualizaAHora() throws Exception {
		recebe(app, "+5511911111111", "MV -23.5505 -46.6333 17/12/2026 10:5");
		recebe(app, "+5511911111111", "MV -23.5505 -46.6333 17/12/2026 10:10");
		recebe(app, "+5511933333333", "MV -22.9068 -43.1729 17/12/2026 11:0");

		// Two texts from Ana leave one row carrying the later hour, so a repeat sender updates its
		// row instead of adding one. A number not in the contacts is stored as Desconhecido, with
		// the sender in its + form.
		assertEquals(List.of(
				"Ana|+5511911111111|-23.5505|-46.6333|17/12/2026|10:10",
				"Desconhecido|+5511933333333|-22.9068|-43.1729|17/12/2026|11:0"), percurso());
	}

	@Test
	public void semPosicaoOuOutroTextoNadaEGuardado() throws Exception {
		// 0 0 is what the service sends before it has a fix, and the receiver skips it; a text not
		// starting with MV is ignored too.
		recebe(app, "+5511911111111", "MV 0 0 17/12/2026 10:5");
		recebe(app, "+5511911111111", "Oi, chego amanha");

		assertEquals(List.of(), percurso());
	}
}
