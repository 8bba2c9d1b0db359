package com.altetix.cedge.cedge.sim_binding.broadcast_receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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
        String status = getResultCode() == Activity.RESULT_OK ? "SMS sent successfully!" : "SMS sending failed";
        if (listener != null) {
            listener.onSmsSent(status);
        }
    }
}
