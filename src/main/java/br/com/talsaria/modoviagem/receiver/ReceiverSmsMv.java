/*
 * Handles incoming SMS broadcasts and picks out messages whose first space-separated word is MV
 * and which have at least five fields. For those it shows the fields in a toast, resolves the
 * sender's name from the phone contacts and hands the fields to ControleLocalizacao for storage.
 * Any exception along the way is only logged, so a malformed message is dropped.
 */
package br.com.talsaria.modoviagem.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import br.com.talsaria.modoviagem.ControleLocalizacao;

import java.util.Calendar;

/**
 * Classe que interceptar o sms
 */
public class ReceiverSmsMv extends BroadcastReceiver {


    public ReceiverSmsMv () {}

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Sms sms = new Sms();

            SmsMessage msg = sms.receberMensagem( intent );

            String celular = msg.getDisplayOriginatingAddress();
            String mensagem = msg.getDisplayMessageBody();

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis( msg.getTimestampMillis() );


            // Fields are separated by single spaces: field 1 is shown as latitude, field 2 as
            // longitude, and field 4 is logged as the received time.
            String msgQuebrada[] = mensagem.split( " " );

            if (msgQuebrada[0].equals( "MV" ) && msgQuebrada.length >= 5) {

                // Stops the ordered SMS broadcast from reaching lower-priority receivers, so an MV
                // message is consumed here.
                this.abortBroadcast();

                Toast.makeText( context, "MSG: " + msgQuebrada[0] + "\nLatitude: " + msgQuebrada[1] + "\nLongitude: " + msgQuebrada[2] + "\nNumero: " + celular, Toast.LENGTH_LONG ).show();

                Cursor phones;
                ContentResolver cr = context.getContentResolver();
                phones = cr.query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null );
                String nomeUsuario = "Desconhecido";
                String nome = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;

                if (phones.getCount() > 0) {

                    phones.moveToFirst();

                    int columns = phones.getColumnCount();

                    do {
                        String nomeUs = phones.getString( phones.getColumnIndex( nome ) );
                        for (int i = 0; i < columns; i++) {
                            // Only the data1 column is compared, and the name is taken from
                            // DISPLAY_NAME of the same row.
                            if (phones.getColumnName( i ).equals( "data1" )) {
                                Log.d( "Modo viagem", "DENTO DO IF" );
                                String number = phones.getString( i );
                                if (number.equals( celular )) {
                                    nomeUsuario = nomeUs;
                                }
                                // If no exact match has been found yet, the first three characters
                                // of the sender are dropped and the rest compared, so a sender of
                                // +5511999990000 matches a contact stored as 11999990000. A later
                                // exact match can still overwrite an earlier name.
                                if (nomeUsuario
                                        .equals( "Desconhecido" ) && celular.length() > 3) {
                                    int tamanho = celular.length();
                                    String cel = celular.substring( 3, tamanho );
                                    if (number.equals( cel )) {
                                        nomeUsuario = nomeUs;
                                    }
                                }
                            }

                        }

                    } while (phones.moveToNext());

                } else {
                    Log.d( "Modo viagem", "Sem registro" );
                }
                phones.close();
                Log.d( "Modo viagem", "NUMERO CELULAR " + celular );
                ControleLocalizacao cl = new ControleLocalizacao();
                // Field 4 is passed before field 3; without any matching contact the name stays
                // Desconhecido.
                cl.insereLocalizacao( context, nomeUsuario, msgQuebrada[1], msgQuebrada[2], celular, msgQuebrada[4], msgQuebrada[3] );
                Log.d( "Modo viagem", "HORA RECEBIDA SMS: " + msgQuebrada[4] );

            }
        } catch (Exception e) {
            Log.d( "Modo viagem", "Erro ao receber a mensagem " + e );
        }
    }
}
