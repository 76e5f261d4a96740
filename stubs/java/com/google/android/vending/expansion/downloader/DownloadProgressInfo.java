// Stand-in for the APK expansion downloader library (com.google.android.vending.expansion.downloader): the progress of
// a download, in bytes, as the service reports it to its client.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
