/*
 * Keeps the app's SQLite database viagem, with a percurso table for name, phone, date, latitude,
 * longitude and hour, and a contatosSel table holding selected contacts, the SMS interval and the
 * on/off state. Most methods open the database into the shared bancoDados field, run their SQL and
 * close it in finally, so calls must not overlap. Checks pass results through cursor fields:
 * verificaRegistroContatos leaves cursorContatos for enviaSms, and verificaRegistro leaves cursor
 * for verificaAtivado and ativar. Most failures are reported in a dialog via mostraMensagem.
 */
package br.com.talsaria.modoviagem.sql;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import br.com.talsaria.modoviagem.TempoSms;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class BancoSql {
    private String nomeBanco = "viagem";

    /**
     * This is the shared database handle. The methods that use it reopen it and close it before
     * returning, and ativar relies on verificaRegistro reopening it.
     */
    private SQLiteDatabase bancoDados = null;

    /**
     * Set by verificaRegistro and positioned on its first row; read by verificaAtivado and closed
     * there or in ativar.
     */
    private Cursor cursor;
    /**
     * Left open on its first row by verificaRegistroContatos when contacts exist, then walked and
     * closed by enviaSms.
     */
    private Cursor cursorContatos;
    private Cursor cursorSms;

    private String tag = "Modo viagem";

    private Context ctx;


    public BancoSql(Context ctx){
        this.ctx = ctx;
    }


    /**
     * Sets tempoSms on every row of contatosSel, since the UPDATE has no WHERE.
     * verificaRegistroSms later splits it on a colon, so a value such as 1:30 is read back as 1
     * hour 30 minutes.
     */
    public void alterarTempo(String valor){
        try{
            bancoDados = ctx.openOrCreateDatabase( nomeBanco, Context.MODE_PRIVATE, null );
            String sql = "UPDATE contatosSel SET tempoSms = ? ";
            bancoDados.execSQL( sql, new Object[]{ valor } );

        }catch (Exception e){
            e.printStackTrace();
            mostraMensagem( "Erro no Banco de Dados", "Não foi possivel atualizar o registro " + e );

        }finally {
            if(bancoDados != null){
                bancoDados.close();
            }
        }
    }

    /**
     * Adds a row with only tempoSms set, so nome, numero and ativo stay null; that row counts for
     * verificaRegistro but not for verificaRegistroContatos. A failure is only logged, not shown.
     */
    public void inserirTempo(String tempo){
        try{
            bancoDados = ctx.openOrCreateDatabase( nomeBanco, Context.MODE_PRIVATE, null );
            String sql = "INSERT INTO contatosSel (tempoSms) VALUES (?) ";
            bancoDados.execSQL( sql, new Object[]{ tempo } );

        }catch (Exception e){
            e.printStackTrace();
            Log.d( "Erro no Banco de Dados", "Não foi possivel gravar o registro " + e );
        }finally {
            if(bancoDados != null){
                bancoDados.close();
            }
        }

    }

    /**
     * Método que verifica se existe dados no banco
     */
    public boolean verificaRegistroContatos(){
        // Only rows with a numero count. When there are some, cursorContatos stays open on the
        // first row for enviaSms to read; when there are none, it is closed and false is returned.
        boolean retorno;
        try{
            bancoDados = ctx.openOrCreateDatabase( "viagem", Context.MODE_PRIVATE, null );
            cursorContatos = bancoDados.rawQuery( "SELECT * FROM contatosSel where numero is not null" , null);

            if(cursorContatos.getCount() != 0){
                cursorContatos.moveToFirst();//você aponta seu cursor para o primeiro registro
                retorno =  true;
            }else{
                cursorContatos.close();
                retorno = false;
            }

        }catch (Exception e){
            e.printStackTrace();
            mostraMensagem( "Erro no Banco de Dados", "Não foi possivel verificar se existe dados no banco " + e );
            return false;
        }finally {
            if(bancoDados != null){
                bancoDados.close();
            }
        }

        return retorno;
    }

    /**
     * Sends one activation SMS to each contact row found by verificaRegistroContatos, which runs
     * first to position cursorContatos; nothing is sent when no row has a numero.
     */
    public void enviaSms(){

        try {
            if(verificaRegistroContatos()){

                Calendar c = Calendar.getInstance();

                c.setTimeInMillis( System.currentTimeMillis() );

                SmsManager sms = SmsManager.getDefault();

                SimpleDateFormat formata = new SimpleDateFormat( "dd/MM/yyyy" );
                String data = formata.format( c.getTime() );

                // The message is built once for all recipients, and only the minute is
                // zero-padded, so 9 hours 5 minutes gives 9:05 and 14 hours 30 gives 14:30.
                String msg = "Olá, O modo viagem foi ativado às " + c.get( Calendar.HOUR_OF_DAY ) + ":"  + String.format( "%02d", c.get( Calendar.MINUTE ) ) + " do dia " + data;

                do{
                    String numero = cursorContatos.getString( cursorContatos.getColumnIndex( "numero" ) );

                    // A failure for one number shows a dialog, and the loop goes on with the next
                    // contact.
                    try{
                        Log.d( tag, "NUMERO " + numero );
                        sms.sendTextMessage( numero, null, msg, null, null );

                        Log.d( tag, "SMS Enviado " + numero);
                    }catch (Exception e){
                        Log.d( tag, "Erro ao enviar sms de ativação " + e );
                        mostraMensagem( "ERRO", "Ocorreu um erro no envio do SMS verifique se o numero está correto!" );
                    }
                }while (cursorContatos.moveToNext());
                cursorContatos.close();

            }
        }catch (Exception e){
            Log.d( tag, "Erro ao enviar sms de ativação " + e );
            mostraMensagem( "ERRO", "Ocorreu um erro no envio do SMS verifique se o numero está correto!" );
        }
    }

    /**
     * Drops contatosSel without IF EXISTS, so calling it when the table is missing ends in the
     * error dialog; criaTabelaContatos creates the table again.
     */
    public void excluiTabelaContatos(){
        try{
            bancoDados = ctx.openOrCreateDatabase( nomeBanco, Context.MODE_PRIVATE, null );
            String sql = "DROP TABLE contatosSel";
            bancoDados.execSQL( sql );
            mostraMensagem( "BANCO", "Tabela Excluida com sucesso");

        }catch (Exception e){
            mostraMensagem( "Erro no Banco de Dados", "Erro ao tentar excluir o banco de dados " + e );
        }finally {
            if(bancoDados != null){
                bancoDados.close();
            }
        }
    }

    /**
     * Same as excluiTabelaContatos but for percurso, which criaBanco recreates.
     */
    public void excluiTabela(){
        try{
            bancoDados = ctx.openOrCreateDatabase( nomeBanco, Context.MODE_PRIVATE, null );
            String sql = "DROP TABLE percurso";
            bancoDados.execSQL( sql );
            mostraMensagem( "BANCO", "Tabela Excluida com sucesso");

        }catch (Exception e){
            mostraMensagem( "Erro no Banco de Dados", "Erro ao tentar excluir o banco de dados " + e );
        }finally {
            if(bancoDados != null){
                bancoDados.close();
            }
        }
    }

    /**
     * Marks every contatosSel row as Desativado; on an empty table nothing changes and the success
     * toast still shows.
     */
    public void desativar(){
        try{
            bancoDados = ctx.openOrCreateDatabase( nomeBanco, Context.MODE_PRIVATE, null );
            String sql = "UPDATE contatosSel SET ativo = 'Desativado' ";
            bancoDados.execSQL( sql );
            Toast.makeText(ctx, "Modo viagem desativar com sucesso!", Toast.LENGTH_SHORT).show();
        }catch (Exception e){
            mostraMensagem( "Erro no Banco de Dados", "Não foi possivel desativar o registro " + e );

        }finally {
            if(bancoDados != null){
                bancoDados.close();
            }
        }
    }

    /**
     * Marks every row Ativado, then closes the database before verificaRegistro, which reopens the
     * shared field. With no rows the UPDATE changes nothing, and the warning toast is shown
     * instead of the success one.
     */
    public void ativar(){
        try{
            bancoDados = ctx.openOrCreateDatabase( nomeBanco, Context.MODE_PRIVATE, null );
            String sql = "UPDATE contatosSel SET ativo = 'Ativado' ";
            bancoDados.execSQL( sql );
            bancoDados.close();
            if(verificaRegistro()){
                Toast.makeText(ctx, "Modo viagem ativado com sucesso", Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(ctx, "ATENÇÃO! Se nenhum contato for inserido o Modo viagem será desativado automaticamente ", Toast.LENGTH_LONG).show();
            }

        }catch (Exception e){
            mostraMensagem( "Erro no Banco de Dados", "Não foi possivel ativar o registro " + e );

        }finally {
            if(bancoDados != null){
                bancoDados.close();
            }
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Creates percurso if absent, with an autoincrement _id and every other column as TEXT;
     * calling it again leaves an existing table untouched.
     */
    public void criaBanco (){

        try{
            bancoDados = ctx.openOrCreateDatabase( nomeBanco, Context.MODE_PRIVATE, null );
            String sql = "create table if not exists percurso(_id INTEGER PRIMARY KEY AUTOINCREMENT, nome TEXT, telefone TEXT, dataRecebimento TEXT, latitude TEXT, longitude TEXT, hora TEXT);";
            bancoDados.execSQL( sql );

        }catch (Exception e){
            mostraMensagem( "Erro no Banco de Dados", "Erro ao tentar criar o banco de dados " + e );
        }finally {
            if(bancoDados != null){
                bancoDados.close();
            }
        }

    }

    /**
     * Metodo que cria a tabela de contatos que poderão receber os sms de ativação
     */
    public void criaTabelaContatos (){

        // Creates contatosSel if absent; the same table stores contacts, the SMS interval in
        // tempoSms and the ativo flag.
        try{
            bancoDados = ctx.openOrCreateDatabase( nomeBanco, Context.MODE_PRIVATE, null );
            String sql = "create table if not exists contatosSel(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " nome TEXT," +
                    " numero TEXT," +
                    " tempoSms TEXT," +
                    " ativo TEXT);";

            bancoDados.execSQL( sql );

        }catch (Exception e){
            mostraMensagem( "Erro no Banco de Dados", "Erro ao tentar criar a tebela contatos " + e );
        }finally {
            if(bancoDados != null){
                bancoDados.close();
            }
        }

    }

    /**
     * Método que verifica se existe um tempo de sms gravado e o carrega em TempoSms.
     */
    public boolean verificaRegistroSms(){
        // Reads tempoSms from the first row that has one and loads it into TempoSms, so 2:45 sets
        // hora 2 and minuto 45. A value that fails to parse is only printed, and the method still
        // returns true.
        try {
            bancoDados = ctx.openOrCreateDatabase( nomeBanco, Context.MODE_PRIVATE, null );
            cursorSms = bancoDados.rawQuery( "SELECT * FROM contatosSel WHERE tempoSms is not null" , null);

            if(cursorSms.getCount() != 0){
                cursorSms.moveToFirst();//você aponta seu cursor para o primeiro registro
                String tempo = cursorSms.getString( cursorSms.getColumnIndex( "tempoSms" ) );

                try{
                    String[] horaQ = tempo.split( ":" );
                    TempoSms.hora = Integer.parseInt( horaQ[0] );
                    TempoSms.minuto = Integer.parseInt( horaQ[1] );
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }else{
                return false;
            }

        }catch (Exception e){
            mostraMensagem( "Erro no Banco de Dados", "Não foi possivel verificar se existe dados no banco " + e );
            return false;
        }finally {
            if(bancoDados != null)
                bancoDados.close();
            if(cursorSms != null)
                cursorSms.close();
        }

    }

    /**
     * Método que verifica se existe dados no banco
     */
    private boolean verificaRegistro(){
        // Counts any row, including one holding only tempoSms. The database is closed here, but
        // cursor is left on its first row for the caller, who must close it.
        boolean retorno;
        try{
            bancoDados = ctx.openOrCreateDatabase( nomeBanco, Context.MODE_PRIVATE, null );
            cursor = bancoDados.rawQuery( "SELECT * FROM contatosSel", null );

            if(cursor.getCount() != 0){
                cursor.moveToFirst();
                retorno = true;

            }else{
                retorno = false;
            }
        }catch (Exception e){
            Log.d( tag, "Não foi possivel verificar se existe dados no banco " + e );

            return false;
        }finally {
            if(bancoDados != null){
                bancoDados.close();
            }
        }

        return retorno;
    }
    /**
     * Método que veririfica se o Modo Viagem esta ativado
     */
    public boolean verificaAtivado(){
        // The ativo value comes from the first row returned. Only Ativado sends the
        // RECEIVER_LOCALIZACAO broadcast and returns true. A null ativo, as on a row added by
        // inserirTempo, throws inside the try and yields false.
        boolean retorno = false;

        try{
            if(verificaRegistro()){
                String ativo = cursor.getString( cursor.getColumnIndex( "ativo" ) );

                if (ativo.equals( "Ativado" )) {
                    ctx.sendBroadcast( new Intent( "RECEIVER_LOCALIZACAO" ) );
                    retorno = true;
                }

                Log.d( tag, "ATIVO? "+ ativo );
            }

        }catch (Exception e){
            Log.d( tag, "Não foi possivel verificar se o modo viagem esta ativo " + e );
        }finally {
            if(cursor!= null){
                cursor.close();
            }
        }
        return retorno;
    }

    /**
     * Shows a dialog with a single OK button whose null listener just dismisses it.
     */
    public void mostraMensagem(String titulo, String msg){
        AlertDialog.Builder mensagem = new AlertDialog.Builder( ctx );
        mensagem.setTitle( titulo );
        mensagem.setMessage( msg );
        mensagem.setNeutralButton( "OK", null );
        mensagem.show();
    }
}
