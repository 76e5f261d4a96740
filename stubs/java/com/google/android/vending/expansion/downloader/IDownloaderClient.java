// Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader): the client side
// the app implements. The downloader service tells it its state and progress, through the client's IStub messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    /** The service is checking the licence that would give it the files' addresses. */
    int STATE_FETCHING_URL = 2;
    /** The expansion files are in place. */
    int STATE_COMPLETED = 5;
    /** No network connection; the service set an alarm to try again later. */
    int STATE_PAUSED_NETWORK_UNAVAILABLE = 6;
    /** The licence server refused the app, so the files can't be fetched. */
    int STATE_FAILED_UNLICENSED = 15;
    /** The files' addresses could not be had. */
    int STATE_FAILED_FETCHING_URL = 16;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
