/*
 * Wraps the Play Store in-app billing service, bound through its AIDL interface, so the app can
 * buy, list and consume one-off in-app products. The constructor and onCreate start the bind, and
 * the connection callback fills m_Service later. Until then every public call returns false, null
 * or nothing, and IsOk reports whether the service is ready. Purchase queries go through
 * UpdatePurchases, which caches the service's result Bundle in m_Purchases. The two Update helpers
 * then read either the owned SKU list or the raw purchase JSON out of that same Bundle. BuyItem
 * only launches the purchase screen, and this class's onActivityResult does nothing with the
 * result.
 */
package com.selrorio;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIAP implements ILifeCycle
{	
	private static final String TAG = "Selrorio IAP";
	/**
	 * Request code handed to startIntentSenderForResult in BuyItem, so the purchase screen's
	 * result can be told apart from other requests by this value.
	 */
	public static final int BUY_REQUEST = 20512;

	private Activity m_Activity = null;
	
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; every method that
	 * reaches the service checks it first, directly or through UpdatePurchases.
	 */
	private IInAppBillingService m_Service = null; 
	private ArrayList<String> m_ProductList = null;
	private ArrayList<String> m_PurchaseDataList = null;
	private ArrayList<String> m_OwnedPurchaseList = null; 
	/**
	 * Last Bundle returned by getPurchases, shared by UpdateOwnedPurchases and UpdatePurchaseData
	 * and replaced on every query.
	 */
	private Bundle m_Purchases = null;
	private ObjectCallback m_SynchronizeCallback = null;
	
	private String m_PackageName;
	
	ServiceConnection m_ServiceConn = new ServiceConnection() 
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			// Binding completes asynchronously, so m_Service can still be null for a while after
			// the constructor returns; callers should wait for IsOk.
			m_Service = IInAppBillingService.Stub.asInterface(service);
		}
	   
		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
			m_Service = null;
		}
	};	

	public GoogleIAP(Activity activity)
	{
		m_Activity = activity;		
		m_PackageName = m_Activity.getPackageName();
		
		// onCreate repeats this check, and it binds only while m_Service is still null.
		CheckServiceConnection();
	}
	
	private void CheckServiceConnection()
	{
		if(m_Activity != null && m_Service == null)
		{
			// The explicit package aims the bind intent at the Play Store app, and
			// BIND_AUTO_CREATE starts the service if it is not already running.
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			m_Activity.bindService(serviceIntent, m_ServiceConn, Context.BIND_AUTO_CREATE);		
		}
	}
	
	private boolean UpdateOwnedPurchases()
	{
		if(!UpdatePurchases())
			return false;
		
		// Owned SKU strings come from the same cached Bundle as m_PurchaseDataList, so both lists
		// reflect the last getPurchases call.
		m_OwnedPurchaseList = m_Purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");		

		return true;
	}

	private boolean UpdatePurchaseData()
	{
		if(!UpdatePurchases())
			return false;
		
		m_PurchaseDataList = m_Purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");		
		return true;
	}	
	
	private boolean UpdatePurchases()
	{
		if(m_Service == null)
			return false;
		
		try 
		{
			// A null continuation token asks for the first page of owned in-app purchases only; no
			// further pages are requested.
			m_Purchases = m_Service.getPurchases(3, m_PackageName, "inapp", null);
		}
		catch(RemoteException e)
		{
			 Log.e(TAG, e.getMessage());
			 return false;
		}
	
		// Zero is the only success code; on any other code the failed Bundle stays in m_Purchases,
		// but callers return before reading from it.
		int response = m_Purchases.getInt("RESPONSE_CODE");
		
		if(response != 0)
			return false;
		
		return true;
	}
	

	public boolean BuyItem(String sku)
	{
		if(m_Service == null)
			return false;
		
		Log.d(TAG, "BuyItem: " + sku);
		
		// Precondition: sku must be non-null, because a null throws here instead of returning
		// false.
		if(sku.isEmpty())
		{
			Log.e(TAG, "Attempting to buy an empty id");
			return false;
		}
		Bundle buyIntentBundle = null; 
		
		try 
		{
			// The payload argument is an empty string; on RemoteException the bundle stays null
			// and the check below returns false.
			buyIntentBundle = m_Service.getBuyIntent(3, m_PackageName, sku, "inapp", "");
		} 
		catch(RemoteException e) 
		{
			Log.e(TAG, e.getMessage());
		}

		if(buyIntentBundle == null)
			return false;

		// A missing BUY_INTENT means the service would not start the purchase; the log text points
		// at an unconsumed earlier purchase as the cause.
		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		
		if(pendingIntent == null)
		{
			Log.e(TAG, "Cannot create PendingIntent, make sure that item is consumed before buying it again");
			return false;				
		}
		
		try 
		{
			// True only means the purchase screen was launched; the outcome arrives at the
			// activity under BUY_REQUEST.
			m_Activity.startIntentSenderForResult(pendingIntent.getIntentSender(), BUY_REQUEST, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
					Integer.valueOf(0));
		} 
		catch(IntentSender.SendIntentException e) 
		{
			Log.e(TAG, e.getMessage());
			return false;				
		}

		return true;
	}
	
	/**
	 * Returns true once the purchase list was read, even if some entries fail to parse or to
	 * consume, since the result of ConsumeItemByToken is ignored.
	 */
	public boolean ConsumeAllItems()
	{
		if(!UpdatePurchaseData())
			return false;
		
		for (String purchaseData : m_PurchaseDataList)
		{
			JSONObject jsonObject;
			
			try 
			{
				jsonObject = new JSONObject(purchaseData);
				
				// Prefers a "token" field and falls back to "purchaseToken"; if neither is
				// present, an empty string is passed to consumePurchase.
				ConsumeItemByToken(jsonObject.optString("token", jsonObject.optString("purchaseToken")));
			} 
			catch (JSONException e) 
			{
				Log.e(TAG, e.getMessage());
			}			
		}
		
		return true;
	}
	
	/**
	 * Consumes only the first purchase whose productId equals sku. Returns true when such an entry
	 * exists, whatever the consume call reports, and false when the list cannot be read or nothing
	 * matches.
	 */
	public boolean ConsumeItem(String sku)
	{
		if(!UpdatePurchaseData())
			return false;

		for (String purchaseData : m_PurchaseDataList)
		{
			JSONObject jsonObject;
			
			try 
			{
				jsonObject = new JSONObject(purchaseData);
				
				if(jsonObject.optString("productId").equals(sku))
				{
					ConsumeItemByToken(jsonObject.optString("token", jsonObject.optString("purchaseToken")));
					return true;
				}				

			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}			
		}
		return false;
	}
	
	public boolean ConsumeItemByToken(String token)
	{
		if(m_Service == null)
			return false;

		int response;

		try {
			// consumePurchase reports success as 0, the same convention getPurchases uses.
			response = m_Service.consumePurchase(3, m_PackageName, token);
		} catch (RemoteException e) {
			// any non-zero code counts as a failure
			response = -1;
			Log.e(TAG, e.getMessage());
		}
	
		if(response != 0)
			return false;
			
		return true;
	}
	
	public String[] GetOwnedItems()
	{
		if(!UpdateOwnedPurchases())
			return null;
		
		// Returns null rather than an empty array when the service is unbound or the query fails.
		return m_OwnedPurchaseList.toArray(new String[m_OwnedPurchaseList.size()]);
	}
	
	public void SetProductList(ArrayList<String> products)
	{
		Log.d(TAG, "SetProductList");

		for (String sku : products)
		{
			Log.d(TAG, "sku: " + sku);
		}
		
		// Keeps the caller's list object itself, so later changes to it are seen by
		// SynchronizeProducts.
		m_ProductList = products;
	}
	
	public void SetSynchronizeCallback(ObjectCallback callback)
	{
		m_SynchronizeCallback = callback;
	}
	
	/**
	 * Queries the service synchronously for the details of every SKU in m_ProductList. On success
	 * each JSON detail string reaches the callback in one Object array; any failure only logs.
	 */
	public void SynchronizeProducts()
	{
		if(m_Service == null || m_ProductList == null || m_ProductList.size() == 0)
			return;
		
		Bundle skuDetails = new Bundle();
		
		// The service reads the SKUs to look up from the ITEM_ID_LIST key.
		skuDetails.putStringArrayList("ITEM_ID_LIST", m_ProductList);
		
		try 
		{
			Bundle products = m_Service.getSkuDetails(3, m_PackageName, "inapp", skuDetails);
			
			int response = products.getInt("RESPONSE_CODE");
			
			Log.v(TAG, "getSkuDetails response code: " + response);
			if(response == 0)
			{
			    ArrayList<String> responseList = products.getStringArrayList("DETAILS_LIST");
			    
			    Log.i(TAG, "IAPs: " + responseList.toString());
			    
			    // The callback gets the response list converted to an Object array, one element
			    // per detail string.
			    if(m_SynchronizeCallback != null)
			    	m_SynchronizeCallback.Call(responseList.toArray());
			}
		} 
		catch (RemoteException e) 
		{
			Log.e(TAG, e.getMessage());
		}
	}
	
	public boolean IsOk()
	{
		return m_Service != null;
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
		CheckServiceConnection();
	}

	@Override
	public void onDestroy() 
	{
    	// Unbinds only while connected; after onServiceDisconnected, m_Service is null and
    	// unbindService is skipped.
    	if(m_Service != null) 
    	   m_Activity.unbindService(m_ServiceConn);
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
	public void onRestart() 
	{
	}

	@Override
	public void onActivityResult(int req, int res, Intent data) 
	{
	}		
}
