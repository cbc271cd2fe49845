/*
 * Manages the contatosSel table of the viagem database. Rows can be added from the system contact
 * picker or through a typed name-and-number dialog, then edited or deleted through a long-press
 * menu. Each database method opens the database, runs its statement and closes it in finally.
 * After every change, carregaDados requeries through verificaRegistro, which replaces the shared
 * cursor field, and builds a new adapter from it. The add dialog is a managed dialog created once
 * by onCreateDialog and reused. The edit dialog is built fresh for each row.
 */
package br.com.talsaria.modoviagem.configuracoes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import br.com.talsaria.modoviagem.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ListaContatosSelecionados extends ActionBarActivity {
	/**
	 * Used as column names in the adapter mapping, so they must match the contatosSel columns nome
	 * and numero.
	 */
	public static String KEY_NOME = "nome";
	public static String KEY_TELEFONE = "numero";
	/**
	 * Request code for chamaTelaNovo. onActivityResult has no case for it, so that result only
	 * refreshes the list.
	 */
	public static int KEY_RESULT = 1;
	private ListView lista;
	private EditText txtTelefone;
	private EditText txtNome;
	private Button btnNovoNumero;
	private Button btnContatos;
	private Button btnSalvar;
	private Button btnCancelar;
	private Button btnVoltar;
	private String nomeBanco = "viagem";
	private SQLiteDatabase bancoDados = null;
	private Cursor cursor;
	private SimpleCursorAdapter listaAdapter;
	/**
	 * Id of the managed add dialog. onCreateDialog builds it on the first showDialog only, and
	 * later calls reuse the same views.
	 */
	private static final int DIALOG_TEXT_ENTRY = 7;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listacontatosselecionados);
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

		lista = (ListView) findViewById(R.id.listContatosSelecionados);
		btnNovoNumero = (Button) findViewById(R.id.btnNovo);
		btnContatos = (Button) findViewById(R.id.btnBuscaContatos);
		btnVoltar = (Button) findViewById(R.id.btnVoltarContatos);
		// Runs before the listeners are attached, so the list shows the stored rows at once.
		carregaDados();
		clickContatos();
		exibeOpcoes();
		clickNovo();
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

	public void clickNovo() {
		btnNovoNumero.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_TEXT_ENTRY);
			}
		});
	}

	private void carregaDados() { // preenche a lista
		if (verificaRegistro()) {
			String[] coluna = new String[] { KEY_NOME, KEY_TELEFONE };
			listaAdapter = new SimpleCursorAdapter(this,
					R.layout.listacuidador, cursor, coluna, new int[] {
							R.id.txtNome, R.id.txtTelefone });
			lista.setAdapter(listaAdapter);
		} else {
			lista.setAdapter(null);
		}
	}

	/**
	 * True only when at least one row has a non-null nome. On an error it shows a message dialog
	 * and returns false, which empties the list.
	 */
	private boolean verificaRegistro() {// verifica se existe dados no banco
		try {
			bancoDados = openOrCreateDatabase(nomeBanco, MODE_PRIVATE, null);

			if (cursor != null) {
				cursor.close();
			}
			// Kept open in the field because the adapter reads it after this method returns.
			cursor = bancoDados.rawQuery(
					"SELECT * FROM contatosSel WHERE nome is not null", null);
			if (cursor.getCount() == 0) {
				return false;
			}
			cursor.moveToFirst();

		} catch (Exception e) {
			mostraMensagem("Erro no Banco de Dados",
					"Não foi possivel verificar se existe dados no banco " + e);
			return false;
		} finally {
			bancoDados.close();
		}
		return true;
	}

	public void clickContatos() {
		btnContatos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
				// Request code 9 must match the case in onActivityResult.
				startActivityForResult(intent, 9);
			}
		});
	}

	public void chamaTelaNovo(View v) {
		Intent myIntent = new Intent(v.getContext(), ListaContatos.class);
		startActivityForResult(myIntent, KEY_RESULT);
	}

	/**
	 * Runs carregaDados after every result, including a cancelled pick or any other request code.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case (9):
			if (resultCode == RESULT_OK) {
				try {
					Uri contactData = data.getData();
					CursorLoader cLoader = new CursorLoader(this, contactData,
							null, null, null, null);
					// Reads the picked contact's id, display name and HAS_PHONE_NUMBER flag from
					// its own URI. Only a flag of "1" leads to a phone lookup.
					Cursor c = cLoader.loadInBackground();
					if (c.moveToFirst()) {
						String id = c.getString(c
								.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
						String nome = c
								.getString(c
										.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						String has_phone = c
								.getString(c
										.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						if (has_phone.equalsIgnoreCase("1")) {
							try {
								// Takes only the first phone row of that contact.
								Cursor phones = getContentResolver().query(
										ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = " + id, null, null);
								phones.moveToFirst();
								String numero = phones
										.getString(phones
												.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DATA));
								// Strips hyphens and spaces only. For example, "(11) 9876-5432"
								// becomes "(11)98765432", and the parentheses stay.
								numero = numero.replace("-", "");
								numero = numero.replace(" ", "");
								phones.close();
								inserir(nome, numero);
							} catch (Exception e) {
								e.printStackTrace();
								mostraMensagem(getString(R.string.aviso),
										getString(R.string.erro_numero));
							}
						} else {
							mostraMensagem(getString(R.string.aviso),
									getString(R.string.sem_numero));
						}
					}
					c.close();
				} catch (Exception e) {
					mostraMensagem(getString(R.string.aviso),
							getString(R.string.erro_numero));
				}
			}
			break;
		default:
			break;
		}
		carregaDados();
	}

	public void ativar() { // ativa os contatos adicionados
		try {
			bancoDados = openOrCreateDatabase(nomeBanco, MODE_PRIVATE, null);
			// Has no WHERE clause, so every row in contatosSel is marked Ativado.
			String sql = "UPDATE contatosSel SET ativo = 'Ativado' ";
			bancoDados.execSQL(sql);
		} catch (Exception e) {
			mostraMensagem("Erro no Banco de Dados",
					"Não foi possivel ativar o registro " + e);
		} finally {
			bancoDados.close();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TEXT_ENTRY:
			dialog = new Dialog(this);
			dialog.setTitle("Contato");
			dialog.setContentView(R.layout.novo);

			txtNome = (EditText) dialog.findViewById(R.id.editNome);
			txtTelefone = (EditText) dialog.findViewById(R.id.editTelefone);
			btnSalvar = (Button) dialog.findViewById(R.id.btnInserir);
			btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);

			// The listeners are set once here. Since the dialog is reused, its fields keep their
			// text unless cleared after a save.
			btnSalvar.setOnClickListener(inserir);
			btnCancelar.setOnClickListener(cancelar);
			break;

		default:
			break;
		}
		return dialog;
	}

	private View.OnClickListener inserir = new View.OnClickListener() { // prepara para
																// inserir os
																// dados
		@Override
		public void onClick(View arg0) {
			// Only exact empty strings are rejected, so a name of a single space passes.
			if (!txtNome.getText().toString().equals("")
					&& !txtTelefone.getText().toString().equals("")) {
				inserir(txtNome.getText().toString(), txtTelefone.getText()
						.toString());
				// Clears the fields because the same dialog instance is shown again on the next
				// new-contact tap.
				txtNome.setText("");
				txtTelefone.setText("");
				dismissDialog(DIALOG_TEXT_ENTRY);
			} else {
				mostraMensagem("Dados inválidos",
						"O nome e o telefone são obrigatórios");
			}
		}
	};

	private View.OnClickListener cancelar = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			dismissDialog(DIALOG_TEXT_ENTRY);
		}
	};

	public void inserir(String nome, String telefone) { // insere os dados
		// A duplicate needs both name and number to match. The same name with another number is
		// inserted as a new row.
		if (verificaSeExiste(nome, telefone)) { // verifica se existe o dados de
												// inserção
			mostraMensagem("Contato já cadastrado", "O " + nome
					+ " já foi inserido na lista de contatos!");
		} else {
			try {
				bancoDados = openOrCreateDatabase(nomeBanco, MODE_PRIVATE, null);
				// New rows start as Ativado.
				String sql = "INSERT INTO contatosSel (nome, numero, ativo) VALUES (?, ?, 'Ativado') ";
				bancoDados.execSQL(sql, new Object[] { nome, telefone });
			} catch (Exception e) {
				mostraMensagem("Erro no Banco de Dados",
						"Não foi possivel gravar o registro " + e);
				// The finally block still closes the database and refreshes the list before this
				// return, but the success toast is skipped.
				return;
			} finally {
				bancoDados.close();
				carregaDados();
			}
			Toast.makeText(ListaContatosSelecionados.this,
					"Contato inserido com sucesso!", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean verificaSeExiste(String nome, String numero) {// verifica se
																	// já
																	// existe
																	// na lista
		try {
			bancoDados = openOrCreateDatabase(nomeBanco, MODE_PRIVATE, null);
			Cursor c = bancoDados.rawQuery(
					"SELECT * FROM contatosSel WHERE nome = ? AND numero = ?",
					new String[] { nome, numero });
			if (c.getCount() == 0) {
				c.close();
				return false;
			}
			c.close();
			return true;
		} catch (Exception e) {
			mostraMensagem("Erro no Banco de Dados",
					"Não foi possivel verificar se existe dados no banco " + e);
			// On an error, reports no match, so inserir still tries to insert.
			return false;
		} finally {
			bancoDados.close();
		}
	}

	public void excluir(String id) { // exclui da lista
		try {
			bancoDados = openOrCreateDatabase(nomeBanco, MODE_PRIVATE, null);
			// Deletes the one row with that _id. The finally block refreshes the list even if the
			// delete fails.
			String sql = "DELETE FROM contatosSel WHERE _id = '" + id + "' ";
			bancoDados.execSQL(sql);
		} catch (Exception e) {
			mostraMensagem("Erro no Banco de Dados",
					"Não foi possivel gravar o registro " + e);
		} finally {
			bancoDados.close();
			carregaDados();
		}
	}

	/**
	 * Cancel is disabled, so the dialog closes only through Sim or Não.
	 */
	public void mostraSimNao(final String idr) { // mostra a dialog de
													// confirmacao da exclusao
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

	public void exibeOpcoes() { // mostra as opcoes de acao para o registro da
								// lista
		lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int posicao, long arg3) {
				AlertDialog.Builder mensagem = new AlertDialog.Builder(
						ListaContatosSelecionados.this);

				// This is the row's _id from the cursor, which the edit and delete paths use as
				// their key.
				final Long id = lista.getItemIdAtPosition(posicao);

				final CharSequence[] items = { "Alterar", "Excluir", "Cancelar" };

				mensagem.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						String opcao = (String) items[item];
						// Options are matched by label text, so a renamed label must change here
						// too.
						if (opcao.equals("Alterar")) {
							mostraDialogValor(id.toString());
						} else if (opcao.equals("Excluir")) {
							mostraSimNao(id.toString());
						} else if (opcao.equals("Cancelar")) {
							dialog.cancel();
						}
					}
				});
				mensagem.setTitle("Opções");
				AlertDialog alert = mensagem.create();
				alert.show();
				// Returns false, so the long press is reported as not consumed.
				return false;
			}
		});

	}

	/**
	 * If no row matches, the cursor stays before the first row and the getString calls throw. The
	 * error is logged, and no dialog appears.
	 */
	public void mostraDialogValor(final String id) {
		try {
			bancoDados = openOrCreateDatabase(nomeBanco, MODE_PRIVATE, null);
			Cursor c = bancoDados.rawQuery(
					"SELECT * FROM contatosSel WHERE _id = '" + id + "'", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
			}

			final Dialog dialog = new Dialog(this);
			dialog.setTitle("Contato");
			dialog.setContentView(R.layout.novo);

			// These locals shadow the fields, so the reused add dialog keeps its own text. The
			// button fields, however, now point to this dialog's buttons.
			final EditText txtNome = (EditText) dialog.findViewById(R.id.editNome);
			txtNome.setText(c.getString(c.getColumnIndex("nome")));
			final EditText txtTelefone = (EditText) dialog.findViewById(R.id.editTelefone);
			txtTelefone.setText(c.getString(c.getColumnIndex("numero")));
			c.close();
			btnSalvar = (Button) dialog.findViewById(R.id.btnInserir);
			btnCancelar = (Button) dialog.findViewById(R.id.btnCancelar);

			btnSalvar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Saves without the empty-field check that new contacts get.
					alterarContato(id, txtNome.getText().toString(),
							txtTelefone.getText().toString());
					dialog.cancel();
				}
			});

			btnCancelar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.show();

		} catch (Exception e) {
			Log.i("Configuração", "Erro " + e);
		} finally {
			bancoDados.close();
		}
	}

	public void alterarContato(String id, String nome, String telefone) { // altera
																			// o
																			// registro
		try {
			bancoDados = openOrCreateDatabase(nomeBanco, MODE_PRIVATE, null);
			// Name and number are bound as parameters, and the row is chosen by the _id string.
			// The list is refreshed in finally.
			String sql = "UPDATE contatosSel SET nome = ?, numero = ? WHERE _id = '" + id
					+ "' ";
			bancoDados.execSQL(sql, new Object[] { nome, telefone });
		} catch (Exception e) {
			mostraMensagem("Erro no Banco de Dados",
					"Não foi possivel atualizar o registro " + e);
		} finally {
			bancoDados.close();
			carregaDados();
		}
	}

	public void mostraMensagem(String titulo, String msg) { // mostra a dialog
															// com as mensagens
		AlertDialog.Builder mensagem = new AlertDialog.Builder(this);
		mensagem.setTitle(titulo);
		mensagem.setMessage(msg);
		// A null listener makes OK simply close the message.
		mensagem.setNeutralButton("OK", null);
		mensagem.show();
	}

	@Override
	public void finish() {
		// The list cursor is closed on leaving, since onDestroy here does not close it.
		cursor.close();
		super.finish();
	}

	@Override
	public void onPause() {
		// The null check covers ad setup failing before adView was assigned.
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
		super.onDestroy();
	}
}
