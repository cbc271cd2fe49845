/*
 * Lists contacts that have rows in the percurso table of the viagem database, one entry per phone
 * number, and lets the user open the map or delete that number's rows. onCreate adds a banner ad,
 * binds the views and calls listaContatos. listaContatos relies on verificaRegistro to refresh the
 * shared cursor field and report whether any row exists. Tapping a row stores its _id in ID_LISTA
 * before showing the options. Deleting goes through a yes/no confirmation to excluir, which
 * rebuilds the list.
 */
package br.com.talsaria.modoviagem.configuracoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import br.com.talsaria.modoviagem.MapaLocalizacao;
import br.com.talsaria.modoviagem.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ListaContatosLocalizacao extends Activity {

	private ListView listViewLocalizacao;
	private SimpleCursorAdapter adapter;
	private Button btnVoltar;
	private AdView adView;
	private String nomeBanco = "viagem";
	private SQLiteDatabase bancoDados = null;
	private Cursor cursor;
	private TextView txtCont;
	private String tag = "Modo viagem";
	/**
	 * Set on every tap. The map Intent is started with no extras, so the tapped row's id is left
	 * only in this public static field.
	 */
	public static long ID_LISTA;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listacontatolocalizacao);
		// Ad failures are only printed, so the list still loads without the banner.
		try {
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.SMART_BANNER);
			LinearLayout layout = (LinearLayout) findViewById(R.id.propaganda);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}

		txtCont = (TextView) findViewById(R.id.textContLocalizacao);
		listViewLocalizacao = (ListView) findViewById(R.id.listViewContLocalizacao);
		btnVoltar = (Button) findViewById(R.id.btnVoltarLoc);
		// The views must be bound before this call, since listaContatos writes to txtCont and
		// listViewLocalizacao.
		listaContatos(); // mostrar a lista de contatos
		clickLista();
		clickVoltar();
	}

	private void clickVoltar() {
		btnVoltar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void clickLista() {
		listViewLocalizacao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int posicao,
					long arg3) {
				// With a cursor adapter the item id is the row's _id, which here is the one
				// percurso row that GROUP BY kept for that phone.
				ID_LISTA = listViewLocalizacao.getItemIdAtPosition(posicao);

				final CharSequence[] itens = { "Ver localização no mapa",
						"Cancelar", "Excluir Registros" };
				AlertDialog.Builder mensagem = new AlertDialog.Builder(
						ListaContatosLocalizacao.this);

				mensagem.setItems(itens, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Options are matched by label text, so a renamed label must change in
						// both places. Any choice closes the list dialog, so Cancelar needs no
						// code.
						String opcao = (String) itens[which];
						if (opcao.equals("Ver localização no mapa")) {
							Intent myIntent = new Intent(getBaseContext(),
									MapaLocalizacao.class);
							startActivity(myIntent);
						} else if (opcao.equals("Cancelar")) {

						} else if (opcao.equals("Excluir Registros")) {
							mostraSimNao(String.valueOf(ID_LISTA));
						}
					}
				});
				mensagem.create().show();
			}

		});
	}

	public void mostraSimNao(final String idr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Deseja excluir?").setCancelable(false)
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						excluir(idr);
					}
				})
				.setNegativeButton("Não",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Deletes by phone, not by id. If rows 3, 5 and 8 share a number, they show as one entry, and
	 * picking it removes all three. An unknown id deletes nothing, and errors are only logged.
	 */
	public void excluir(String id) { // exclui o dados
		try {
			bancoDados = openOrCreateDatabase(nomeBanco, MODE_PRIVATE,
					null);
			Cursor cE = bancoDados.rawQuery(
					"SELECT * FROM percurso WHERE _id = '" + id + "'", null);
			if (cE.getCount() > 0) {
				cE.moveToFirst();
				String numero = cE.getString(cE.getColumnIndex("telefone"));
				cE.close();
				String sql = "DELETE FROM percurso WHERE telefone = ?";

				bancoDados.execSQL(sql, new Object[] { numero });
				bancoDados.close();
				// Requeries so that the removed number disappears, or the empty message shows.
				listaContatos();
			}
		} catch (Exception e) {
			Log.d(tag, "Não foi possivel excluir o registro " + e);
		} finally {
			bancoDados.close();
		}
	}

	public void listaContatos() { // busca os dados e lista
		if (verificaRegistro()) {
			txtCont.setText("Contato(s) com localização detectado");

			String[] coluna = new String[] { "nome", "telefone" };

			adapter = new SimpleCursorAdapter(getBaseContext(),
					R.layout.listalocalizacaodados, cursor, coluna,
					new int[] { R.id.textViewNome, R.id.textViewNumero });

			listViewLocalizacao.setAdapter(adapter);
		} else {
			txtCont.setText("Nenhum contato enviou sua localização");
			listViewLocalizacao.setAdapter(null);
		}
	}

	/**
	 * Returns false on an empty table or on any error, such as a missing percurso table, and the
	 * caller shows that as the no-contact text.
	 */
	private boolean verificaRegistro() {// verifica se existe dados no banco

		try {
			bancoDados = openOrCreateDatabase(nomeBanco, MODE_PRIVATE, null);

			// Closing the old cursor first keeps repeated refreshes from leaving earlier cursors
			// open.
			if (cursor != null) {
				cursor.close();
			}
			// The cursor stays in the field because the adapter keeps reading from it after this
			// method returns.
			cursor = bancoDados.rawQuery(
					"SELECT * FROM percurso GROUP BY telefone", null);
			if (cursor.getCount() == 0) {
				return false;
			}
			cursor.moveToFirst();
		} catch (Exception e) {
			Log.d(tag, "Não foi possivel verificar se existe dados no banco "
					+ e);
			return false;
		} finally {
			bancoDados.close();

		}
		return true;
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Releases the cursor the list was last built from.
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}

}
