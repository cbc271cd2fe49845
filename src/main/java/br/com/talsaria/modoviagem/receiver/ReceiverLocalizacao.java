/*
 * Starts ServicoGps whenever the broadcast it is registered for arrives; a start while the service
 * runs keeps the send schedule it already has.
 */
package br.com.talsaria.modoviagem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.talsaria.modoviagem.servico.ServicoGps;

public class ReceiverLocalizacao extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, ServicoGps.class );
        context.startService(service);
    }
}
