// Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader): starts the
// downloader service when the app's main expansion file is missing, and makes the client's end of the link to it.
// The service's answers reach the client through a messenger on the main looper, after the call that asked returns.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {
    /** startDownloadServiceIfRequired: the main expansion file is in place. */
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    /** startDownloadServiceIfRequired: the service was started to check the licence and fetch the files. */
    public static final int LVL_CHECK_REQUIRED = 2;

    /** Message to the client: arg1 is the new state. */
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    /**
     * Answers NO_DOWNLOAD_REQUIRED when a main.*.obb is in the app's obb folder; otherwise starts serviceClass with
     * notificationClient (the activity to come back to) and answers LVL_CHECK_REQUIRED.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        if (DownloaderService.hasMainObb(context)) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return LVL_CHECK_REQUIRED;
    }

    /** The same, for an intent that carries the PendingIntent (the service's retry alarm). */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        PendingIntent pendingIntent = notificationClient.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT);
        return startDownloadServiceIfRequired(context, pendingIntent, serviceClass);
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private Context mBoundContext;

            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Only state changes reach the client. onDownloadProgress is never called
                    // here, unlike the library, which passes progress on too.
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            });

            private final ServiceConnection mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    if (service != null) {
                        client.onServiceConnected(new Messenger(service));
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public void connect(Context c) {
                if (mBoundContext == null && c.bindService(new Intent(c, serviceClass), mConnection,
                        Context.BIND_AUTO_CREATE)) {
                    mBoundContext = c;
                }
            }

            @Override
            public void disconnect(Context c) {
                if (mBoundContext != null) {
                    mBoundContext.unbindService(mConnection);
                    mBoundContext = null;
                }
            }

            @Override
            public Messenger getMessenger() {
                return mMessenger;
            }
        };
    }
}
