// Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader): the service side
// as the client sees it (made by DownloaderServiceMarshaller.CreateProxy).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Tells the service where the client listens; the service answers there with its current state, if it has one. */
    void onClientUpdated(Messenger clientMessenger);
}
