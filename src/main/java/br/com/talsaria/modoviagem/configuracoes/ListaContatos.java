/*
 * Lists the device's contacts by display name and lets the user add one, with a long press, to the
 * contatosSel table of the local "viagem" SQLite database. A long press opens an Insert/Cancel
 * dialog. Insert reads the chosen contact's _id and name from the list cursor, queries that
 * contact's phone rows, and passes the name and the last number found to inserir. inserir skips an
 * exact name-and-number duplicate; otherwise it inserts the row, marks all rows 'Ativado', sets
 * ListaContatosSelecionados.KEY_RESULT to 2 and shows a toast. Each database method opens the
 * database itself and closes it in finally, reusing the shared bancoDados field.
 */
package br.com.talsaria.modoviagem.configuracoes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import br.com.talsaria.modoviagem.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ListaContatos extends Activity
{
	/**
	 * Holds the contacts cursor adapter so that inserirContacto can map a list position back to
	 * its cursor row.
	 */
	private ListAdapter adaptador;

	private Cursor cursor;
	private String nomeBanco = "viagem";
	private SQLiteDatabase bancoDados = null;
	
	private ListView lista;
	private Button btnVoltar;
	
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.listacontatos);
		
		try
		{
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_ID");
			adView.setAdSize(AdSize.SMART_BANNER);
			
			LinearLayout layout = (LinearLayout)findViewById(R.id.propaganda);
			layout.addView(adView);
		
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}catch(Exception e)
		{
			e.printStackTrace();
		}		
		
		btnVoltar = (Button)findViewById(R.id.btnVoltar);
		lista = (ListView)findViewById(R.id.listView1);
		
		// mostraContatos must run before any long press is handled, because inserirContacto reads
		// the adapter it sets.
		mostraContatos();
		exibeOpcoes();
		voltar();
	}
	
	/**
	 * Retorna para a janela anterior
	 * */
	public void voltar()
	{
		btnVoltar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	public void mostraContatos()
	{
		// Queries every contact with all columns and no filter or sort order, so rows arrive in
		// the provider's default order.
		Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,  null, null, null, null);
		
		// The activity manages this cursor's lifecycle, so nothing here closes it.
		startManagingCursor(c);
		
		String[] colunas = new String[]{ContactsContract.Contacts.DISPLAY_NAME};
		
		int[] campos = new int[]{ android.R.id.text1 };
        
        // Only DISPLAY_NAME is mapped, to text1, so the second line of the two-line item layout
        // stays empty.
        adaptador = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, c, colunas, campos);
        
        lista.setAdapter(adaptador);
	}
	
	/**
     * Inserir contato na lista de contatos selecionados
     */
    public void inserir(String nome, String numero)
    {
    	// The duplicate check needs both name and number to match, so the same name with another
    	// number is inserted as a new row. If the check itself fails, it shows an error and
    	// returns false, so the insert is still attempted.
    	if(verificaSeExiste(nome, numero))
    	{
    		mostraMensagem("Contato já cadastrado", "O " + nome + " já foi inserido!");
    	}else
    	{
        	try
            {
            	bancoDados = openOrCreateDatabase(nomeBanco, MODE_PRIVATE, null);

            	// New rows start as 'Ativado'. String.valueOf stores a null name or number as the
            	// text "null".
            	String	sql = "INSERT INTO contatosSel (nome, numero, ativo) VALUES (?, ?, 'Ativado') ";
            	bancoDados.execSQL(sql, new Object[]{String.valueOf(nome), String.valueOf(numero)});
            }catch (Exception e) 
            {           	         
            	mostraMensagem("Erro no Banco de Dados", "Não foi possivel gravar o registro " + e);
            	// On failure, the early return skips ativar, KEY_RESULT and the toast, while
            	// finally still closes the database.
            	return;
            } finally
            {
        		bancoDados.close();
            }
        	// ativar sets every row to active, not just the new one.
        	ativar();
        	// This is set only after the insert has succeeded.
        	ListaContatosSelecionados.KEY_RESULT = 2;
        	Toast.makeText(this, "Contato inserido com sucesso!", Toast.LENGTH_SHORT).show();
    	}    	
    }
    
    /*
     * ativa todos os contatos inseridos
     */
    public void ativar()
    {
    	try
        {
        	bancoDados = openOrCreateDatabase(nomeBanco, MODE_PRIVATE, null);

        	String	sql = "UPDATE contatosSel SET ativo = 'Ativado' ";
        	bancoDados.execSQL(sql);        	
        }catch (Exception e) 
        {           	         
        	mostraMensagem("Erro no Banco de Dados", "Não foi possivel ativar o registro " + e);
        } finally
        {
    		bancoDados.close();
        }
    }
    
    /**
     * Verifica se existe algum registro no banco de dados na tabela contatosSel
     */
    private boolean verificaRegistro()
    {
    	boolean existeRegistro = true;
    	try
    	{
        	bancoDados = openOrCreateDatabase(nomeBanco, MODE_PRIVATE, null);
        	
        	cursor = bancoDados.rawQuery("SELECT * FROM contatosSel", null);
        	if(cursor.getCount() == 0)
        	{
        		existeRegistro = false;
        	}else
        	{
        		cursor.moveToFirst();
        	}
    	}catch (Exception e) 
        {        	
        	mostraMensagem("Erro no Banco de Dados", "Não foi possivel verificar se existe dados no banco " + e);
        	existeRegistro = false;
        } finally
        {
    		bancoDados.close();
        }
    	return existeRegistro;
    }
    
    private boolean verificaSeExiste(String nome, String numero)
    {
    	boolean existeRegistro = true;
    	try
    	{
        	bancoDados = openOrCreateDatabase(nomeBanco, MODE_PRIVATE, null);
        	
        	Cursor c = bancoDados.rawQuery("SELECT * FROM contatosSel WHERE nome = ? AND numero = ?", new String[]{String.valueOf(nome), String.valueOf(numero)});
        	
        	if (c.getCount() == 0)
        	{
        		existeRegistro = false;
        	}        	
        	c.close();
    	}catch (Exception e) 
        {        	
        	mostraMensagem("Erro no Banco de Dados", "Não foi possivel verificar se existe dados no banco " + e);
        	existeRegistro = false;
        } finally
        {
    		bancoDados.close();
        }
    	return existeRegistro;
    }
    
    public void exibeOpcoes()
    {
    	lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    	{
    		@Override
    		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int posicao, long arg3)
    		{
    			AlertDialog.Builder mensagem = new AlertDialog.Builder(ListaContatos.this);
    			    	 
    			final CharSequence[] items = {"Inserir", "Cancelar"};
    			    	 
    			mensagem.setItems(items, new DialogInterface.OnClickListener()
    			{
    				@Override
    				public void onClick(DialogInterface dialog, int which)
    				{                
    					// The branch depends on the item text, so the labels in items and this
    					// comparison must be changed together.
    					if(items[which].toString().equals("Inserir"))
    					{
    						inserirContacto(posicao);
    					}else
    					{
    						dialog.cancel();
    					}
    				}
    			});
    			mensagem.setTitle("Inserir na lista de contatos");
    			AlertDialog alert = mensagem.create();
    			alert.show();
    			// Returning false reports that the long press was not consumed.
    			return false;
    		}
    	});
    }
    
    public void inserirContacto(int posicao)
    {
    	// getItem returns the adapter's cursor moved to that position, so the reads that follow
    	// take this contact's row.
    	Cursor c = (Cursor) adaptador.getItem(posicao);
	
    	// Phone._ID and Contacts._ID both name the "_id" column, so this reads the contact id from
    	// the contacts cursor.
    	int contactId = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

    	String nome = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));  
	    
    	// The int id is concatenated into the selection, which limits the query to this contact's
    	// phone rows.
    	Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

    	StringBuffer sb = new StringBuffer();
    	String numero = null;
    	if(phones.getCount() > 0)
    	{
    		phones.moveToFirst();    
    		
    		// Walks every phone row and overwrites numero each time, so the last row wins: a
    		// contact with a mobile number followed by a home number is inserted with the home
    		// number.
    		while(phones.isAfterLast() == false)
    		{
    			int tipo = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
    			numero = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));  
    			String tipoTexto = getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(tipo));            
    			sb.append(tipoTexto + ": " + numero + "\n");
	        
    			phones.moveToNext();
    		}
    		// A contact with no phone rows is skipped silently, with no insert and no message.
    		inserir(nome, numero);
    	}    	
    	phones.close();
    }
	
    /**
     * Mostra uma mensagem ao usuário
     */
	public void mostraMensagem(String titulo, String msg)
	{
		AlertDialog.Builder mensagem = new AlertDialog.Builder(this);
    	mensagem.setTitle(titulo);
    	mensagem.setMessage(msg);
    	mensagem.setNeutralButton("OK", null);
    	mensagem.show();
	}
	
	/** Chamada quando se deve parar a atividade, mas não destruí-la. */
	@Override
	public void onPause()
	{
		// adView is null only if creating it in onCreate threw.
		if(adView != null)
		{
			adView.pause();
		}		
		super.onPause();
	}
	
	/** Chamada se após uma interrupção, o usuário reabre este app */
	@Override
	public void onResume()
	{
		super.onResume();
		if(adView != null)
		{
			adView.resume();
		}
	}
	
	/** Chamada antes de o app ser destruído */
	@Override
	public void onDestroy()
	{
		if(adView != null)
		{
			adView.destroy();
		}		
		super.onDestroy();
	}
}
