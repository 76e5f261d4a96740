/*
 * Connects SelrorioActivity to the expansion file download service and reports progress and
 * outcome back to it. startIfRequired checks on the UI thread whether a download is needed. If one
 * is, startDownload creates the client stub and onResume connects it, after which
 * onServiceConnected registers this client so updates arrive through onDownloadProgress and
 * onDownloadStateChanged. onStop disconnects the stub, and the shared mDownloadComplete flag
 * records whether the files are ready.
 */
package com.selrorio;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class SelrorioDownloaderClient extends ExpansionDownloadClient implements IDownloaderClient 
{
    private final static String TAG = "SelrorioDownloaderClient";
        
    public SelrorioDownloaderClient(final SelrorioActivity mainActivity)
    {
        super(mainActivity);
        mRemoteService = null;
        mDownloaderClientStub = null;
        // The service returns this static field from getPublicKey, so until a client is built the
        // key is null.
        SelrorioDownloaderService.KEY = mainActivity.getBase64PublicKey();
    }
        
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) 
    {
        // Casting first makes this a float division giving a fraction, e.g. 50 of 200 gives 0.25;
        // a total of 0 yields NaN or infinity rather than an exception.
        float percent = (float)progress.mOverallProgress / progress.mOverallTotal;
        mMainActivity.DownloadProgress(percent);
    }

    @Override
    public void onDownloadStateChanged(int newState) 
    {
    	// Grouped cases fall through to a shared body. The first group takes no action, the
    	// completed state marks the download done, unlicensed has its own callback, and every
    	// other listed or unknown state reports that the download cannot proceed.
    	switch(newState)
    	{
            case 1: 
                // Idle means the service is listening, so it's 
                // safe to start making remote service calls.
            case STATE_FETCHING_URL:
            case 3: 
            case 4: 
                // TODO: Disable download button
                break;            	    		
            case STATE_COMPLETED:
            	mDownloadComplete = true;
                mMainActivity.DownloadComplete();            	
                // TODO: Enable download button
                break;
            case 7: 
                Log.e(TAG, "Paused by request");                
                mMainActivity.CantDownload();
                // TODO: Disable download button, show message
            	break;
            case 8:
            case 9:
                Log.e(TAG, "Need cellular permission");
                mMainActivity.CantDownload();
                // TODO: Disable download button, show message
                break;
            case 12:            	
                Log.e(TAG, "Paused roaming");
                mMainActivity.CantDownload();
            	// TODO: Disable download button, show message
                break;
            case 14: 
                Log.e(TAG, "Sdcard unavailable");
            	mMainActivity.CantDownload();
                // TODO: Disable download button, show message
                break;
            case STATE_FAILED_UNLICENSED:
                Log.e(TAG, "Unlicensed");
            	mMainActivity.cantDownloadUnlicensed();
                // TODO: Disable download button, show message
                break;
            case STATE_FAILED_FETCHING_URL:
            	Log.e(TAG, "Failed fetching url");
            	mMainActivity.CantDownload();
                // TODO: Disable download button, show message
                break;
            case 18: 
            case 19: 
                Log.e(TAG, "Download failed");
            	mMainActivity.CantDownload();
                // TODO: Disable download button, show message
                break;
            default:
            	mMainActivity.CantDownload();
                break;
        }    	    		
    }

    @Override
    public void onResume() 
    {
        // The stub exists only after startDownload, so before that there is nothing to connect.
        if (null != mDownloaderClientStub) 
        {
            mDownloaderClientStub.connect(mMainActivity);
        }
        super.onResume();
    }
    
    @Override
    public void onServiceConnected(Messenger m) 
    {
        // Registering the stub's messenger lets the service send progress and state changes back
        // here. This relies on mDownloaderClientStub already being set, which startDownload does
        // before connecting.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());        
    }

    @Override
    public void onStop() 
    {    	
        if (null != mDownloaderClientStub) 
        {
            mDownloaderClientStub.disconnect(mMainActivity);
        }
        super.onStop();
    }
    
    @Override
    public void startDownload() 
    {
        try
        {
	        // If creating the stub throws, the error is only printed and the previous stub stays
	        // in place.
	        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SelrorioDownloaderService.class);
	        mDownloadComplete = false;
	    }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        // Connects the new stub, which in turn leads to onServiceConnected.
        onResume();
    }
    
    @Override
    public boolean startIfRequired()
    {
        // When called on the UI thread the check runs at once; from any other thread it is only
        // posted, so the returned flag may still hold its value from before this check.
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent launchIntent = new Intent(mMainActivity, mMainActivity.getClass());
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(mMainActivity, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Start download if required
                int downloadRequired = 0;
                try {
                    downloadRequired = DownloaderClientMarshaller.startDownloadServiceIfRequired(mMainActivity, pendingIntent, SelrorioDownloaderService.class);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // A nonzero result means a download is needed, so the stub is created and
                // connected; zero means the files are ready and the activity is told at once.
                if (downloadRequired != 0) {
                    Log.v(TAG, "OBB dowload required!");
                    mDownloadComplete = false;
                    startDownload();
                } else {
                    Log.v(TAG, "OBB is ready.");
                    mDownloadComplete = true;
                    mMainActivity.DownloadComplete();
                }
            }
        });
        return mDownloadComplete;
    }

    private IDownloaderService mRemoteService;    
    private IStub mDownloaderClientStub;
}
