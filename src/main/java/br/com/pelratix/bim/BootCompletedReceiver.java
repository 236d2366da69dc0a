/*
 * Starts ServiceStarAuth for every broadcast it receives, without checking the intent's action.
 */
package br.com.pelratix.bim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * inicia o ServiceStarAuth no boot
 */
public class BootCompletedReceiver extends BroadcastReceiver{

    static final String TAG = "BootCompletedReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent serviceIntent = new Intent(context, ServiceStarAuth.class);
        context.startService(serviceIntent);
    }
}
