/*
 * A started service with no binding: onBind returns null, so clients cannot bind to it.
 */
package com.sylenia.signatureselfies;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by OnPhoneStart when the phone boots.
 */
public class GetGoalsService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
