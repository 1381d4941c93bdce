package com.lorrovio.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The app's long-lived service. It is started when the app launches, so the process keeps running
 * while the user moves between screens, and the screens bind to it through a local binder.
 */
public class MainService extends Service {

    private final IBinder mBinder = new LocalBinder();

    /**
     * Binder handed to screens in the same process.
     */
    public final class LocalBinder extends Binder {
        public MainService getService() {
            return MainService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
