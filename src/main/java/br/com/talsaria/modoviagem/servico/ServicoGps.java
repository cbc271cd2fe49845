/*
 * Runs as a started service that registers one listener with both the GPS and network providers,
 * then posts itself on the main looper to send an SMS after each interval. Each run checks the
 * database: while the mode is on it texts every stored number and reposts itself; once off it
 * stops, and onDestroy removes the pending run and the location updates. The coordinates sent are
 * the static ones on MainActivity, not values read from the listener here.
 */
package br.com.talsaria.modoviagem.servico;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.util.Log;

import br.com.talsaria.modoviagem.MainActivity;
import br.com.talsaria.modoviagem.TempoSms;
import br.com.talsaria.modoviagem.listener.Localizacao;
import br.com.talsaria.modoviagem.sql.BancoSql;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Enquanto o Modo Viagem estiver ativado, envia a cada intervalo gravado em TempoSms a localização
 * atual para os contatos selecionados, no formato lido por ReceiverSmsMv:
 * "MV latitude longitude data hora". Sem localização ainda, envia "0 0".
 */
public class ServicoGps extends Service implements Runnable {

    private String tag = "Modo viagem";
    private Handler handler;
    private LocationManager locationManager;
    private Localizacao localizacao;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while running keeps the schedule already made.
        if (handler == null) {
            handler = new Handler( Looper.getMainLooper() );
            localizacao = new Localizacao( this );
            locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
            // Each provider is requested in its own try, so a device lacking one still gets
            // updates from the other.
            try {
                locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, localizacao );
            } catch (Exception e) {
                Log.d( tag, "GPS não localizado " + e );
            }
            try {
                locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, localizacao );
            } catch (Exception e) {
                Log.d( tag, "Rede não localizada " + e );
            }
            agendaEnvio();
        }
        // START_STICKY asks the system to recreate the service if it is killed; the new instance
        // sets everything up again because its handler starts out null.
        return START_STICKY;
    }

    private void agendaEnvio() {
        new BancoSql( this ).verificaRegistroSms();
        // The 60L keeps the sum in long arithmetic; 0 h 5 min gives 5 × 60 × 1000 = 300000 ms.
        long intervalo = (TempoSms.hora * 60L + TempoSms.minuto) * 60 * 1000;
        handler.postDelayed( this, intervalo );
    }

    @Override
    public void run() {
        // The flag is checked on every tick, so turning the mode off takes effect at the next
        // interval, and that tick stops the service without sending.
        if (new BancoSql( this ).verificaAtivado()) {
            enviaLocalizacao();
            agendaEnvio();
        } else {
            stopSelf();
        }
    }

    private void enviaLocalizacao() {
        Calendar c = Calendar.getInstance();
        String data = new SimpleDateFormat( "dd/MM/yyyy" ).format( c.getTime() );
        // Hour and minute are not zero-padded: 9:05 becomes "9:5".
        String hora = c.get( Calendar.HOUR_OF_DAY ) + ":" + c.get( Calendar.MINUTE );
        String latitude = MainActivity.LATITUDE == null ? "0" : String.valueOf( MainActivity.LATITUDE );
        String longitude = MainActivity.LONGITUDE == null ? "0" : String.valueOf( MainActivity.LONGITUDE );
        String msg = "MV " + latitude + " " + longitude + " " + data + " " + hora;

        // verificaAtivado has just read contatosSel, so the table is there.
        SQLiteDatabase bancoDados = openOrCreateDatabase( "viagem", MODE_PRIVATE, null );
        Cursor contatos = bancoDados.rawQuery( "SELECT numero FROM contatosSel WHERE numero is not null", null );
        while (contatos.moveToNext()) {
            // A number that can't be sent to is skipped; the other contacts still get the text.
            try {
                SmsManager.getDefault().sendTextMessage( contatos.getString( 0 ), null, msg, null, null );
                Log.d( tag, "Localização enviada " + contatos.getString( 0 ) + " " + msg );
            } catch (Exception e) {
                Log.d( tag, "Erro ao enviar a localização " + e );
            }
        }
        contatos.close();
        bancoDados.close();
    }

    @Override
    public void onDestroy() {
        // onDestroy can run without onStartCommand having set the fields, hence the null check.
        if (handler != null) {
            handler.removeCallbacks( this );
            locationManager.removeUpdates( localizacao );
        }
        super.onDestroy();
    }
}
