// Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader): the client's end
// of the link to the downloader service (made by DownloaderClientMarshaller.CreateStub).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    /** Binds to the downloader service; IDownloaderClient.onServiceConnected follows once it is bound. */
    void connect(Context c);

    void disconnect(Context c);

    /** The messenger the service sends the client's state changes to. */
    Messenger getMessenger();
}
