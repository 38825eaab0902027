package com.tms.android.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;

/**
 * Service to buffer LTL Requests that should be resent on failure.
 */
public class AttemptLTLResendService extends Service {
    public static final int WAIT_TIMEOUT = 5000; // 5 seconds

    private PowerManager.WakeLock mWakeLock;
    private RowMovement mMovement = null;
    /**
     * This is separate from the static flag that ProcessLTLActionsTask sets on
     * AttemptLTLResendJobService.
     */
    private boolean mIsProcessLTLActionsTaskFinished;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        super.onDestroy();
    }

    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(Util.getTag(), "\nIn AttemptLTLResendService.onStartCommand()");

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // A partial wake lock keeps the CPU running with the screen off. A new lock is taken on
        // every start, and the previous one is released first.
        releaseWakeLock();
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Util.getTag(getApplicationContext()));
        mWakeLock.acquire();

        // A sticky restart delivers a null intent. That path logs an error and returns
        // START_NOT_STICKY.
        if(intent != null && intent.hasExtra("current_move")) {
            mMovement = (RowMovement) intent.getSerializableExtra("current_move");
            mIsProcessLTLActionsTaskFinished = false;
            new AttemptLTLResendJobService.ProcessLTLActionsTask(getApplicationContext(),mMovement).execute();
            return START_STICKY;
        }
        Log.e(Util.getTag(),"Unable to process LTL send queue. No Movement passed.");
        releaseWakeLock();
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }
}
