/*
 * Stores received locations in the "percurso" table of the private "viagem" SQLite database, keyed
 * by latitude and longitude. insereLocalizacao first asks verificaRegistro whether that exact
 * coordinate pair is already stored; if so it only rewrites the hour, otherwise it inserts a full
 * row with name, phone and receive date. Each step opens and closes its own connection through the
 * shared bancoDados field, so calls from more than one thread would share that field. Failures are
 * logged and swallowed, so callers get no signal that a write failed.
 */
package br.com.talsaria.modoviagem;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ControleLocalizacao {

	/**
	 * Database and table names are fixed; the table and its columns must already exist, or every
	 * statement fails into the catch blocks.
	 */
	private String nomeBanco = "viagem";
	private SQLiteDatabase bancoDados = null;
	private Cursor cursor;
	private String tag = "Modo viagem";


	public void insereLocalizacao(Context ctx, String nomeUsuario,
			String latitude, String longitude, String telefone, String hora,
			String dataRecebimento) {

		try {
			Log.d(tag, "Hora Que vai pro Banco " + hora);

			// Only the exact strings "0" and "0" are skipped; a value such as "0.0" is stored like
			// any other coordinate.
			if (latitude.equals("0") && longitude.equals("0")) {
				Log.d(tag, "Latitude e longitude está zero ");
			} else {

				// verificaRegistro closes the connection it opened, so each branch below opens a
				// fresh one before writing.
				if (verificaRegistro(ctx, latitude, longitude)) {

					try {

						this.bancoDados = ctx.openOrCreateDatabase(nomeBanco,
								Context.MODE_PRIVATE, null);
						// Coordinates are matched as stored text, so "-23.5" and "-23.50" count as
						// different places and produce two rows.
						String sql = "UPDATE percurso SET hora = ? WHERE latitude = ? AND longitude = ? ";

						bancoDados.execSQL(sql, new Object[] { hora, latitude,
								longitude });

						Log.d(tag, "Hora atualizada com sucesso! ");

					} catch (Exception e) {

						Log.d(tag, "Não foi possivel atualizar a hora " + e);

					} finally {

						if (bancoDados != null) {
							bancoDados.close();
						}

					}

					Log.d(tag, "Localização ja existe e foi atualizada");

				} else {

					bancoDados = ctx.openOrCreateDatabase(nomeBanco,
							Context.MODE_PRIVATE, null);
					String sql = "INSERT INTO percurso (nome, telefone, dataRecebimento, latitude, longitude, hora) VALUES (?, ?, ?, ?, ?, ?)";

					bancoDados.execSQL(sql, new Object[] { nomeUsuario,
							telefone, dataRecebimento, latitude, longitude,
							hora });

				}

			}

		} catch (Exception e) {
			Log.d(tag, "Erro ao tentar inserir no banco percurso" + e);
		} finally {
			// Also closes the connection opened by the insert branch; for the update branch the
			// connection was already closed by the inner finally.
			if (bancoDados != null) {
				bancoDados.close();
			}
		}
	}

	/**
	 * Returns true only when at least one row has exactly these latitude and longitude strings; an
	 * empty result or any exception returns false, which makes the caller insert a new row.
	 */
	private boolean verificaRegistro(Context ctx, String latitude,
			String longitude) {
		boolean resultado = true;
		try {
			this.bancoDados = ctx.openOrCreateDatabase(nomeBanco,
					Context.MODE_PRIVATE, null);

			cursor = bancoDados.rawQuery("SELECT * FROM " + "percurso"
					+ " WHERE " + "latitude" + " = ?"
					+ " AND " + "longitude" + " = ?",
					new String[] { latitude, longitude });
			if (cursor.getCount() == 0) {
				resultado = false;

			} else
				cursor.moveToFirst();
		} catch (Exception e) {
			resultado = false;
			Log.d(tag, "Não foi possivel verificar se existe dados no banco "
					+ e);
		} finally {
			// cursor is a field and keeps its last value between calls, so this closes whatever
			// cursor the latest query left.
			if (cursor != null) {
				cursor.close();
			}
			this.bancoDados.close();
		}
		return resultado;
	}

}
