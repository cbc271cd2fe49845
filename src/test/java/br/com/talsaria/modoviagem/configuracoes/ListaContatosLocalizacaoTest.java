/*
 * Tests the list of contacts who sent their location: the empty message, one row per sending
 * number, and the options a row offers: open the map, leave the list as it is without opening
 * anything, or delete that number's records after confirming.
 */
package br.com.talsaria.modoviagem.configuracoes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import br.com.talsaria.modoviagem.ControleLocalizacao;
import br.com.talsaria.modoviagem.MapaLocalizacao;
import br.com.talsaria.modoviagem.R;
import br.com.talsaria.modoviagem.sql.BancoSql;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ListaContatosLocalizacaoTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Clicks a row, picks an item from the options dialog it opens, and runs the resulting
	 * main-looper work.
	 */
	private void toca(ListView lista, int linha, int item) {
		lista.performItemClick(null, linha, lista.getItemIdAtPosition(linha));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listaUmaLinhaPorNumeroAbreOMapaEExcluiOsRegistros() {
		new BancoSql(app).criaBanco();
		ListaContatosLocalizacao vazia = Robolectric.buildActivity(ListaContatosLocalizacao.class).setup().get();
		assertEquals("Nenhum contato enviou sua localização",
				((TextView) vazia.findViewById(R.id.textContLocalizacao)).getText().toString());

		ControleLocalizacao controle = new ControleLocalizacao();
		controle.insereLocalizacao(app, "Ana", "-23.55", "-46.63", "+5511911111111", "10:5", "17/12/2026");
		controle.insereLocalizacao(app, "Ana", "-23.56", "-46.64", "+5511911111111", "10:10", "17/12/2026");
		controle.insereLocalizacao(app, "Bruno", "-22.90", "-43.17", "+5511922222222", "11:0", "17/12/2026");
		ListaContatosLocalizacao tela = Robolectric.buildActivity(ListaContatosLocalizacao.class).setup().get();
		ListView lista = (ListView) tela.findViewById(R.id.listViewContLocalizacao);
		// Three records from two numbers give two rows, so rows are grouped by number.
		assertEquals(2, lista.getAdapter().getCount());

		toca(lista, 0, 0);
		assertEquals(MapaLocalizacao.class.getName(),
				shadowOf(tela).getNextStartedActivity().getComponent().getClassName());

		toca(lista, 1, 1);
		// The second option opens no activity and removes nothing.
		assertNull(shadowOf(tela).getNextStartedActivity());
		assertEquals(2, lista.getAdapter().getCount());

		toca(lista, 0, 2);
		// Deleting needs the confirmation dialog's positive button; afterwards every record of the
		// first row's number is gone and only Bruno's row is left.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lista.getAdapter().getCount());
		Cursor restante = (Cursor) lista.getAdapter().getItem(0);
		assertEquals("Bruno", restante.getString(restante.getColumnIndex("nome")));
	}
}
