/*
 * Starts TimerService for every broadcast this receiver gets, without checking the intent's
 * action; starting an already running service does not create a second instance.
 */
package com.evvolia.dragonseal.localpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TimerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("TimerService", "========= OnReceive start");
        Intent serviceintent = new Intent(context, TimerService.class);
        serviceintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(serviceintent);
    }
}
