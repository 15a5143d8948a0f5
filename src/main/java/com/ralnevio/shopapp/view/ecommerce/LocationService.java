package com.ralnevio.shopapp.view.ecommerce;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the background location fix: there is no location device here, so the service
 * stops at once and the city chosen by the user (or the default) stays.
 */
public class LocationService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
