package com.selrorio;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GoogleLicenseChecker implements ILifeCycle, LicenseCheckerCallback 
{
	private static final String TAG = "GoogleLicenseChecker";
	
    private SelrorioActivity m_Activity = null;
	private LicenseChecker m_Checker = null;	
	/**
	 * Set to false by DoCheck and back to true by a final answer; IsCheckFinished returns it.
	 */
	private boolean m_CheckCompleted = false;
	/**
	 * Meaningful only once m_CheckCompleted is true; applicationError leaves it unchanged, so it
	 * keeps its previous value, false at first.
	 */
	private boolean m_IsAlowed = false;
	
	// Generate your own 20 random bytes, and put them here.	
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    private static final int LICENSED = 0;
    private static final int NOT_LICENSED = 1;
    private static final int LICENSED_OLD_KEY = 2;
    
    /**
     * These codes are matched in applicationError only to pick a log message; every error code
     * ends the check the same way.
     */
    private static final int ERROR_NOT_MARKET_MANAGED = 3;
    private static final int ERROR_SERVER_FAILURE = 4;
    private static final int ERROR_OVER_QUOTA = 5;
    private static final int ERROR_CONTACTING_SERVER = 0x101;
    private static final int ERROR_INVALID_PACKAGE_NAME = 0x102;
    private static final int ERROR_NON_MATCHING_UID = 0x103;

	/**
	 * Static, so a single scheduler thread serves the retry delay for every instance.
	 */
	private static final ScheduledExecutorService m_Executor = Executors.newSingleThreadScheduledExecutor();    
    
    public GoogleLicenseChecker(SelrorioActivity activity)
    {
    	m_Activity = activity;
    	
        LifeCycle lifeCycle = m_Activity.GetLifeCycle();
		if(lifeCycle != null)    	
			lifeCycle.AddClient(this);
		
		ServerManagedPolicy policy = null;	
		
		try
		{
	        String deviceId = Settings.Secure.getString(m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID);	
	        AESObfuscator obfuscator = new AESObfuscator(SALT, m_Activity.getPackageName(), deviceId);
	       
	        policy = new ServerManagedPolicy(SelrorioActivity.getContext(), obfuscator);
		}
		catch(Throwable e)
		{
			Log.d(TAG, "Caught something: ");
			Log.v(TAG, e.getMessage());
			e.printStackTrace();
			// Returning here leaves m_Checker null; DoCheck then skips checkAccess, so
			// IsCheckFinished stays false.
			return;
		}
        
        // The library uses the activity's public key to verify the licensing server's signed
        // response.
        m_Checker = new LicenseChecker(m_Activity, policy, m_Activity.getBase64PublicKey());
        
        DoCheck();
    }
    
    public void DoCheck()
    {
    	Log.v(TAG, "Check license");
    	
    	if(m_Checker != null)
    		m_Checker.checkAccess(this);

    	// Marks a check as pending; the callbacks set the flag back to true.
    	m_CheckCompleted = false;
    }
    
    public boolean IsAllowed()
    {
    	return m_IsAlowed;
    }
    
    public boolean IsCheckFinished()
    {
    	return m_CheckCompleted;
    }
    
    @Override
    public void allow(int policyReason) 
    {
    	// Any policy reason counts as allowed; the reason only changes the log line.
    	m_CheckCompleted = true;
    	m_IsAlowed = true;
    	
        // 256: licensed
        if (policyReason == 256)
        	Log.v(TAG, "allow: LICENSED");
        else 
        	Log.v(TAG, "allow: " + policyReason);
    }
    
    @Override
    public void dontAllow(int policyReason) 
    {
        // 291: retry, 561: not licensed
        if (policyReason == 291)
        {
        	Log.v(TAG, "dontAllow: RETRY");
        	
        	// The whole check is retried after one minute on the executor thread. m_CheckCompleted
        	// stays false meanwhile, so callers that poll keep waiting.
        	Runnable check = new Runnable()
        	{
        		@Override
        		public void run()
        		{
        			DoCheck();
        		}        		
        	};
        	
        	m_Executor.schedule(check, 1, TimeUnit.MINUTES);
        }
        else
        {
            if (policyReason == 561)
            	Log.v(TAG, "dontAllow: NOT_LICENSED");
            else 
            	Log.v(TAG, "dontAllow: " + policyReason);
            
        	// Any refusal other than retry is final: the check is finished and not allowed.
        	m_CheckCompleted = true;
        	m_IsAlowed = false;
        }	
    }    
    
    @Override
    public void applicationError(int errorCode) 
    {   
    	// Errors finish the check without touching m_IsAlowed.
    	m_CheckCompleted = true;
    	
        if (errorCode == ERROR_NOT_MARKET_MANAGED)
        	Log.v(TAG, "applicationError: ERROR_NOT_MARKET_MANAGED");
        else if (errorCode == ERROR_SERVER_FAILURE)
        	Log.v(TAG, "applicationError: ERROR_SERVER_FAILURE");
        else if (errorCode == ERROR_OVER_QUOTA)
        	Log.v(TAG, "applicationError: ERROR_OVER_QUOTA");
        else if (errorCode == ERROR_CONTACTING_SERVER)
        	Log.v(TAG, "applicationError: ERROR_CONTACTING_SERVER");
        else if (errorCode == ERROR_INVALID_PACKAGE_NAME)
        	Log.v(TAG, "applicationError: ERROR_INVALID_PACKAGE_NAME");
        else if (errorCode == ERROR_NON_MATCHING_UID)
        	Log.v(TAG, "applicationError: ERROR_NON_MATCHING_UID");
        else
        	Log.v(TAG, "applicationError: " + errorCode);
    }
    
	@Override
	public void onStart() 
	{
	}
	
	@Override
	public void onStop() 
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Log.v(TAG, "onCreate");
	}

	@Override
	public void onDestroy() 
	{
		// Skipped when construction failed and no checker exists.
		if(m_Checker != null)
			m_Checker.onDestroy();
	}

	@Override
	public void onPause() 
	{
	}

	@Override
	public void onResume() 
	{
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onActivityResult(int req, int res, Intent data) 
	{
	}
}
