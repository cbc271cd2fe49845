/*
 * Turns the raw PDU extras of a received-SMS intent into one SmsMessage, using the format extra
 * when present.
 */
package br.com.talsaria.modoviagem.receiver;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Lê a mensagem trazida por um intent SMS_RECEIVED.
 */
public class Sms {

    public SmsMessage receberMensagem(Intent intent) {
        Bundle extras = intent.getExtras();
        Object[] pdus = (Object[]) extras.get( "pdus" );
        String formato = extras.getString( "format" );

        if (formato != null) {
            // Only the first PDU is read, so a message split into parts yields just its first
            // part.
            return SmsMessage.createFromPdu( (byte[]) pdus[0], formato );
        }
        return SmsMessage.createFromPdu( (byte[]) pdus[0] );
    }
}
