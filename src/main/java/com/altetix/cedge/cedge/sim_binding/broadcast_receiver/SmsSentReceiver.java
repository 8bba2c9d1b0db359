package com.altetix.cedge.cedge.sim_binding.broadcast_receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

/**
 * Gets the sent report of the verification SMS (its PendingIntent's result code) and hands its
 * text to the static listener.
 */
public class SmsSentReceiver extends BroadcastReceiver {

    public interface Listener {
        void onSmsSent(String sentMessage);
    }

    public static Listener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        String status;
        switch (getResultCode()) {
            case Activity.RESULT_OK:
                status = "SMS sent successfully!";
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                status = "No service";
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                status = "Radio off";
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                status = "Null PDU";
                break;
            default:
                status = "SMS sending failed";
        }
        if (listener != null) {
            listener.onSmsSent(status);
        }
    }
}
