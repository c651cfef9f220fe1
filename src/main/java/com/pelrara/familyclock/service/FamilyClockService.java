package com.pelrara.familyclock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelrara.familyclock.controller.FamilyClockController;

import timber.log.Timber;

/**
 * The service the widgets start and stop. It owns one FamilyClockController for its whole life
 * and hands every start intent to it.
 */
public class FamilyClockService extends Service {

    private FamilyClockController mController;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("onCreate");
        mController = new FamilyClockController(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service is restarted with a null intent, which counts as a start.
        mController.handleIntent(intent != null ? intent : new Intent());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        mController.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable.
        return null;
    }
}
