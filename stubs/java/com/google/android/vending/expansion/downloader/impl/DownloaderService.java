// Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader.impl): the service
// that fetches an app's expansion files. Each start checks the app's obb folder, then the network, then the licence with
// the app's key and salt through the licence stand-in (com.google.android.vending.licensing), whose server always
// refuses: the client hears STATE_FAILED_UNLICENSED. Without a network it sets an alarm for the app's alarm receiver to
// start it again later. States reach the bound client through its messenger, on the main looper.
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.io.File;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";
    /** Extra of the start and alarm intents: the PendingIntent of the activity to come back to. */
    public static final String EXTRA_PENDING_INTENT = "EPI";
    /** How long the service waits for a network before its alarm starts it again. */
    private static final long NETWORK_RETRY_MS = 60 * 1000;

    private int mState = 0;
    private Messenger mClient;
    private PendingIntent mPendingIntent;
    private LicenseChecker mChecker;

    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only client updates are handled here; the library also takes pause, resume and abort
            // requests.
            if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED) {
                mClient = msg.replyTo;
                if (mState != 0) {
                    sendState();
                }
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    /** True when a main.*.obb is in the app's obb folder (external storage, Android/obb/<package>). */
    public static boolean hasMainObb(Context context) {
        String[] names = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + context.getPackageName()).list();
        if (names != null) {
            for (String name : names) {
                // Any main.*.obb counts here, whatever its version or size.
                if (name.startsWith("main.") && name.endsWith(".obb")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_PENDING_INTENT)) {
            mPendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        }
        if (hasMainObb(this)) {
            setState(IDownloaderClient.STATE_COMPLETED);
        } else if (!isNetworkConnected()) {
            setState(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
            scheduleRetry();
        } else {
            checkLicence();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mChecker != null) {
            mChecker.onDestroy();
        }
        super.onDestroy();
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void scheduleRetry() {
        Intent alarm = new Intent().setClassName(this, getAlarmReceiverClassName());
        alarm.putExtra(EXTRA_PENDING_INTENT, mPendingIntent);
        PendingIntent operation = PendingIntent.getBroadcast(this, 0, alarm,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + NETWORK_RETRY_MS, operation);
    }

    private void checkLicence() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ServerManagedPolicy policy = new ServerManagedPolicy(this,
                new AESObfuscator(getSALT(), getPackageName(), deviceId));
        if (mChecker != null) {
            mChecker.onDestroy();
        }
        mChecker = new LicenseChecker(this, policy, getPublicKey());
        mChecker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                // A licensed answer would carry the files' addresses; the stand-in server gives none.
                setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            }

            @Override
            public void dontAllow(int reason) {
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }

            @Override
            public void applicationError(int errorCode) {
                setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            }
        });
    }

    private void setState(int state) {
        mState = state;
        if (mClient != null) {
            sendState();
        }
    }

    private void sendState() {
        try {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
        } catch (RemoteException e) {
            Log.w(TAG, "client gone", e);
            mClient = null;
        }
    }
}
