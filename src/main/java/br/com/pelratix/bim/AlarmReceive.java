/*
 * Handles an alarm broadcast by only printing a marker line to standard output, starting no other
 * work.
 */
package br.com.pelratix.bim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceive extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println("********** Alarm **********");

    }
}
