/*
 * Tests the screen of selected contacts that receive the location: adding through a dialog with
 * checks for empty and repeated entries, editing and deleting by long press, picking from the
 * phone book, and returning from ListaContatos. MainActivity is built and the contacts provider
 * registered before each test, and the list is read back as "name number;" strings from the
 * adapter's cursor rows.
 */
package br.com.talsaria.modoviagem.configuracoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;

import aparelho.ProvedorContatos;

import br.com.talsaria.modoviagem.MainActivity;
import br.com.talsaria.modoviagem.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListaContatosSelecionadosTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ListaContatosSelecionados tela;
	private ListView lista;

	@Before
	public void abre() {
		Robolectric.buildActivity(MainActivity.class).setup();
		Robolectric.setupContentProvider(ProvedorContatos.class, ContactsContract.AUTHORITY);
		tela = Robolectric.buildActivity(ListaContatosSelecionados.class).setup().get();
		lista = (ListView) tela.findViewById(R.id.listContatosSelecionados);
	}

	/** Adds a contact to the phone's contacts, with a number when one is given. */
	static Uri agenda(Application app, String nome, String numero) {
		ContentValues contato = new ContentValues();
		contato.put(ContactsContract.Contacts.DISPLAY_NAME, nome);
		Uri uri = app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contato);
		if (numero != null) {
			ContentValues telefone = new ContentValues();
			// The phone row links to the contact through the ID at the end of the URI the first
			// insert returned.
			telefone.put(Phone.CONTACT_ID, uri.getLastPathSegment());
			telefone.put(Phone.NUMBER, numero);
			telefone.put(Phone.TYPE, Phone.TYPE_MOBILE);
			app.getContentResolver().insert(Phone.CONTENT_URI, telefone);
		}
		return uri;
	}

	private String linhas() {
		StringBuilder texto = new StringBuilder();
		// The adapter check makes an unset adapter read as an empty string rather than throwing.
		for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
			Cursor c = (Cursor) lista.getAdapter().getItem(i);
			texto.append(c.getString(c.getColumnIndex("nome"))).append(' ')
					.append(c.getString(c.getColumnIndex("numero"))).append(';');
		}
		return texto.toString();
	}

	private void preenche(Dialog dialogo, String nome, String telefone) {
		((EditText) dialogo.findViewById(R.id.editNome)).setText(nome);
		((EditText) dialogo.findViewById(R.id.editTelefone)).setText(telefone);
		dialogo.findViewById(R.id.btnInserir).performClick();
	}

	private String tituloDoAviso() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/**
	 * Long-presses row 0 and picks an option from the dialog; by the tests below, 0 edits and 1
	 * deletes.
	 */
	private void opcao(int item) {
		lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, lista.getItemIdAtPosition(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void novoContatoRecusaCampoVazioERepetido() {
		tela.findViewById(R.id.btnNovo).performClick();
		Dialog novo = ShadowDialog.getLatestDialog();
		// An empty number is refused with an alert, and the same dialog object is reused for the
		// valid entry right after.
		preenche(novo, "Ana", "");
		assertEquals("Dados inválidos", tituloDoAviso());

		preenche(novo, "Ana", "11911111111");
		assertEquals("Ana 11911111111;", linhas());

		tela.findViewById(R.id.btnNovo).performClick();
		preenche(novo, "Ana", "11911111111");
		assertEquals("Contato já cadastrado", tituloDoAviso());
		assertEquals("Ana 11911111111;", linhas());
	}

	@Test
	public void alterarEExcluirPeloToqueLongo() {
		tela.findViewById(R.id.btnNovo).performClick();
		Dialog novo = ShadowDialog.getLatestDialog();
		preenche(novo, "Ana", "11911111111");

		opcao(0);
		// The edit dialog is a fresh one, found as the latest dialog, and saving replaces both
		// fields of the row.
		preenche(ShadowDialog.getLatestDialog(), "Ana Maria", "11900000000");
		assertEquals("Ana Maria 11900000000;", linhas());

		// The new-entry dialog, shown again after an edit, still saves what is typed in it.
		tela.findViewById(R.id.btnNovo).performClick();
		preenche(novo, "Bruno", "11922222222");
		assertEquals("Ana Maria 11900000000;Bruno 11922222222;", linhas());

		opcao(1);
		// Deleting asks for confirmation; the positive button removes row 0, leaving Bruno.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bruno 11922222222;", linhas());
	}

	@Test
	public void escolherDaAgendaGuardaOPrimeiroNumeroSemTracoEEspaco() {
		// Spaces and the dash are stripped from the phone-book number: "11 98765-4321" is stored
		// as "11987654321".
		Uri carla = agenda(app, "Carla", "11 98765-4321");
		Uri semNumero = agenda(app, "Davi", null);

		tela.findViewById(R.id.btnBuscaContatos).performClick();
		IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
		// The picker is started for result with request code 9, and the reply carries the chosen
		// contact's URI as data.
		assertEquals(9, pedido.requestCode);
		shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(carla));
		assertEquals("Carla 11987654321;", linhas());

		// A contact without a phone number gets the sem_numero message and adds nothing.
		shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(semNumero));
		assertEquals(tela.getString(R.string.sem_numero),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("Carla 11987654321;", linhas());
	}

	@Test
	public void botaoDaAgendaAbreListaContatosERecarregaNaVolta() {
		tela.findViewById(R.id.btnListaContatos).performClick();
		IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
		assertEquals(ListaContatos.class.getName(), pedido.intent.getComponent().getClassName());

		ListaContatos agenda = Robolectric.buildActivity(ListaContatos.class).setup().get();
		agenda.inserir("Eva", "11955555555");
		// The list reloads on return even though the result is RESULT_CANCELED with no data, so
		// Eva, stored by ListaContatos.inserir, appears.
		shadowOf(tela).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);

		assertEquals("Eva 11955555555;", linhas());

		tela.findViewById(R.id.btnVoltarContatos).performClick();
		assertTrue(tela.isFinishing());
	}
}
