package com.selrorio;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the expansion file downloaders. It registers itself with the activity's LifeCycle so
 * that a subclass hears onResume and onStop.
 */
public abstract class ExpansionDownloadClient implements ILifeCycle {

    protected SelrorioActivity mMainActivity = null;
    protected boolean mDownloadComplete = false;

    /**
     * Registers from the constructor, so mainActivity must be non-null. A subclass's own fields
     * are not yet set when it is registered.
     */
    public ExpansionDownloadClient(SelrorioActivity mainActivity) {
        mMainActivity = mainActivity;
        mMainActivity.GetLifeCycle().AddClient(this);
    }

    /**
     * Starts the download whatever the state of the files.
     */
    public abstract void startDownload();

    /**
     * Returns true when the expansion files are ready, false when a download has begun.
     */
    public abstract boolean startIfRequired();

    /**
     * Every event is a no-op here; a subclass overrides only the ones it needs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    @Override
    public void onCreate(Bundle savedInstanceState) {}
    @Override
    public void onDestroy() {}
    @Override
    public void onPause() {}
    @Override
    public void onRestart() {}
    @Override
    public void onResume() {}
    @Override
    public void onStart() {}
    @Override
    public void onStop() {}
}
