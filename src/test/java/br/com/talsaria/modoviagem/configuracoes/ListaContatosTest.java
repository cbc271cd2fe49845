/*
 * Checks that ListaContatos lists the phone-book contacts from the registered provider and that
 * choosing the first option on a long-pressed contact stores its number in contatosSel only once.
 */
package br.com.talsaria.modoviagem.configuracoes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import aparelho.ProvedorContatos;

import br.com.talsaria.modoviagem.MainActivity;
import br.com.talsaria.modoviagem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ListaContatosTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void listaAAgendaEInsereONumeroDoContatoUmaVez() {
		Robolectric.buildActivity(MainActivity.class).setup();
		Robolectric.setupContentProvider(ProvedorContatos.class, ContactsContract.AUTHORITY);
		// agenda is reused from ListaContatosSelecionadosTest to add two phone-book contacts with
		// numbers.
		ListaContatosSelecionadosTest.agenda(app, "Ana", "11911111111");
		ListaContatosSelecionadosTest.agenda(app, "Bruno", "11922222222");
		ListaContatos tela = Robolectric.buildActivity(ListaContatos.class).setup().get();
		ListView lista = (ListView) tela.findViewById(R.id.listView1);
		assertEquals(2, lista.getAdapter().getCount());

		// The same long press and option run twice on row 1; the second attempt is refused with
		// "Contato já cadastrado".
		for (int vez = 0; vez < 2; vez++) {
			lista.getOnItemLongClickListener().onItemLongClick(lista, null, 1, lista.getItemIdAtPosition(1));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals("Contato já cadastrado",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Reading contatosSel directly shows one stored row, Bruno's, so row 1 of the list is the
		// second contact added.
		Cursor selecionados = app.openOrCreateDatabase("viagem", 0, null)
				.rawQuery("SELECT nome, numero FROM contatosSel WHERE nome is not null", null);
		assertEquals(1, selecionados.getCount());
		selecionados.moveToFirst();
		assertEquals("Bruno 11922222222", selecionados.getString(0) + " " + selecionados.getString(1));
	}
}
