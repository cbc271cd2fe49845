package br.com.talsaria.modoviagem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.talsaria.modoviagem.servico.ServicoGps;

public class Receiver1 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent arg1) {
        Intent service = new Intent(context, ServicoGps.class );
        context.startService(service);
    }
}
