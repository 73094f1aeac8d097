/*
 * Broadcast receiver that reacts to every intent it receives by starting GetGoalsService from a
 * newly created background thread.
 */
package com.sylenia.signatureselfies;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnPhoneStart extends BroadcastReceiver {
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.e("comes", "on fon starts");
		new Thread(new Runnable() {

			@Override
			public void run() {
				Log.e("starts ", "get goals servicve");
				// context is declared final in onReceive so that this anonymous Runnable can
				// capture it.
				Intent i = new Intent(context, GetGoalsService.class);
				context.startService(i);

			}
		}).start();
	}

}
