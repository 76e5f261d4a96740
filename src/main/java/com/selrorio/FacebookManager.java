/*
 * Wraps the Facebook SDK for a SelrorioActivity: login, user info and friends lookups, sharing,
 * invites, app-event logging and achievement posts. On onCreate it initializes the SDK, creates
 * the event logger and share dialog, and routes login and share results through one
 * CallbackManager that onActivityResult feeds. A successful login stores the access token and
 * fires a "me" Graph request, whose completion stores the user JSON and calls LoginCompleted to
 * report success or error through the stored callbacks. The access token field is shared state,
 * written by the SDK init callback, login success and a token tracker, and read by the friends,
 * user-info and implicit-login paths. onCreate has to run before onActivityResult, PostPicture,
 * ShareOpenGraphStory, onDestroy, or logPurchase (unless logEvent made the logger first), since
 * those use objects it creates.
 */
package com.selrorio;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FacebookManager implements ILifeCycle
{
	private static final String TAG = "FacebookManager";

	private SelrorioActivity m_Activity 				= null;
	private CallbackManager m_CallbackManager 		= null;
	private ObjectCallback m_LoginSuccess 			= null;
	private VoidCallback m_LoginCancel 				= null;
	private VoidCallback m_LoginError	 			= null;
	private ObjectCallback m_GetFriendsSuccessCb	= null;
	private VoidCallback m_GetFriendsErrorCb		= null;
	private ShareDialog m_ShareDialog 				= null;
	private AppEventsLogger m_Logger 				= null;
	/**
	 * Set only by a successful SDK login; stays null after implicit login, which never goes
	 * through the login callback.
	 */
	private LoginResult m_LoginResult;
	/**
	 * Holds the JSON from the last "me" Graph request; null until one completes, and null again if
	 * a request returns no object.
	 */
	private JSONObject m_UserInfo;
	private JSONArray m_Friends;

	/**
	 * A Handler built with no Looper argument binds to the constructing thread's Looper, so the
	 * posted friends and invite tasks run on that thread.
	 */
	private Handler mHandler = new Handler();

	private AccessTokenTracker mAccessTokenTracker = null;
	/**
	 * Null means no logged-in user; RunGetFriends, RetrieveUserInfo and TryImplicitLogin all check
	 * it before touching the Graph API.
	 */
	private AccessToken mAccessToken = null;

	/**
	 * Never reset, so once Login has been called, TryImplicitLogin returns false for the rest of
	 * this object's life.
	 */
	private boolean mExplicitLogin = false;

	FacebookManager(SelrorioActivity activity)
	{
		m_Activity = activity;
		// Registration is what delivers onCreate, onActivityResult and onDestroy here; none of the
		// SDK objects exist until onCreate runs.
		m_Activity.GetLifeCycle().AddClient(this);
	}

	/**
	 * Success needs both a token and user JSON; a failed Graph request leaves m_UserInfo null and
	 * goes to the error callback. With no success callback set, the user JSON stays in m_UserInfo
	 * and only a warning is logged.
	 */
	private void LoginCompleted()
	{
		if(mAccessToken ==null || m_UserInfo == null)
		{
			if(m_LoginError != null)
			{
				m_LoginError.Call();
			}
		}
		else
		{
			if(m_LoginSuccess != null)
			{
				Log.d(TAG, "User info: " + GetUserInfoString());

				m_LoginSuccess.Call(GetUserInfoString());
			}
			else
			{
				Log.w(TAG, "Login is complete before login callback is set");
			}
		}
	}

	private void MakeGraphRequest(AccessToken token, Bundle parameters, final GraphRequest.GraphJSONObjectCallback callback)
	{
	    // A "me" request returns a single JSON object; the given fields replace the default
	    // parameter set.
	    GraphRequest request = GraphRequest.newMeRequest(token, callback);
	    request.setParameters(parameters);
	    request.executeAsync();
	}

	private void RetrieveUserInfo()
	{
		if(mAccessToken == null)
		{
			Log.e(TAG, "Cannot retrieve user info, acces token is null");

			return;
		}


		GraphRequest.GraphJSONObjectCallback callback =  new GraphRequest.GraphJSONObjectCallback()
				{
					@Override
					public void onCompleted(JSONObject json, GraphResponse response)
					{
						Log.d(TAG, "RetrieveUserInfo - onCompleted");

					    m_UserInfo = json;

					    LoginCompleted();
					}
				};

		Bundle params = new Bundle();
		// Only these fields come back, so callers of GetUserInfo see a 64x64 square picture entry
		// and no id.
		params.putString("fields", "name,first_name,picture.type(square).width(64).height(64),installed");

		MakeGraphRequest(mAccessToken, params, callback);
	}

	/**
	 * Carries a manager reference into the anonymous Runnables posted to mHandler; the base run
	 * does nothing.
	 */
	class BaseSdkTask implements Runnable
	{
		protected FacebookManager mFacebookManager;

		BaseSdkTask(FacebookManager fb)
		{
			mFacebookManager = fb;
		}

		@Override
		public void run() {}
	}

	public void GetFriends()
	{
		mHandler.post(new BaseSdkTask(this) {
            @Override
			public void run() {
                mFacebookManager.RunGetFriends();
            }
        });
	}

	public LoginResult GetLoginResult()
	{
		return m_LoginResult;
	}
	
	public JSONObject GetUserInfo()
	{
		return m_UserInfo;
	}
	
	public String GetUserInfoString()
	{
		// Callers get an empty string, not null, before user info has arrived.
		return (m_UserInfo == null)? "" : m_UserInfo.toString();
	}
	
	public void Login()
	{
		// Set before the try, so even a login that throws at once disables implicit login.
		mExplicitLogin = true;
		
		try
		{
			Log.d(TAG, "Login");
			
			// The outcome arrives later through the LoginManager callback registered in onCreate,
			// which only fires if onActivityResult is forwarded to m_CallbackManager.
			LoginManager.getInstance().logInWithReadPermissions(m_Activity, Arrays.asList("public_profile","user_friends"));
		}
		catch(FacebookException e)
		{
			Log.e(TAG, e.getMessage());
			
			if(m_LoginError != null)
	    		m_LoginError.Call();
		}
		catch(Throwable t)
		{
			Log.e(TAG, t.getMessage());
			
			if(m_LoginError != null)
	    		m_LoginError.Call();
		}
	}

	public void Logout() 
	{
		try 
		{
			Log.d(TAG, "Logout");
			
			LoginManager.getInstance().logOut();
		}
		catch(FacebookException e)
		{
			Log.e(TAG, e.getMessage());
		}
	}
	
	public void PostPicture(Bitmap picture, String caption, String shareHint)
	{
		SharePhoto photo = new SharePhoto.Builder()
				.setBitmap(picture)
				.setCaption(caption)
				.build();
		SharePhotoContent content  = new SharePhotoContent.Builder()
				.addPhoto(photo)
				.setRef(shareHint)
			    .build();
		// When the dialog cannot show photo content, the call returns silently and no callback
		// fires.
		if(ShareDialog.canShow(SharePhotoContent.class))
		{
			m_ShareDialog.show(content);
		}
	}
	
	public void RunGetFriends()
	{
		Log.d(TAG, "GetFriends");

		// Without a token the error callback fires right away, on the handler thread, and no
		// request is made.
		if(mAccessToken == null) {
			// there is no logged in user
			if (m_GetFriendsErrorCb != null) {
				m_GetFriendsErrorCb.Call();
			}

			Log.d(TAG, "Cannot get friends, not logged in");

			return;
		}

		{
			GraphRequest.GraphJSONArrayCallback arraycb = new GraphRequest.GraphJSONArrayCallback() {
				@Override
				public void onCompleted(JSONArray array, GraphResponse response) {
					Log.d(TAG, "GetFriends - onCompleted");

					// The array is null when the request fails, which takes the "no friends"
					// branch.
					m_Friends = array;

					if ( m_GetFriendsSuccessCb != null )
					{
						// Friends
						if ( m_Friends != null )
						{
							ArrayList<String> friendsArray = new ArrayList<String>();
							int i;
							// Entries that are not JSON objects are skipped, so three entries with
							// one bad one give a two-element result.
							for ( i = 0; i < m_Friends.length(); ++i )
							{
								try
								{
									JSONObject friend = m_Friends.getJSONObject( i );
									friendsArray.add( friend.toString() );
								}
								catch ( JSONException ignore )
								{

								}
							}

							// toArray gives an Object[] whose elements are each friend's JSON
							// text.
							m_GetFriendsSuccessCb.Call( friendsArray.toArray() );
						}
						else
						{
							if(m_GetFriendsErrorCb != null)
								m_GetFriendsErrorCb.Call();

							Log.d(TAG, "GetFriends - onCompleted - no friends");
						}
					}
					else
					{
						// The request succeeded here, but with no success callback set the error
						// callback is the only one that fires.
						if(m_GetFriendsErrorCb != null)
							m_GetFriendsErrorCb.Call();

						Log.d(TAG, "GetFriends - onCompleted - no callback");
					}
				}
			};

			Bundle params = new Bundle();
			params.putString("fields", "id,name,first_name,last_name,picture.type(square).width(64).height(64),installed");

			GraphRequest request = GraphRequest.newMyFriendsRequest(mAccessToken, arraycb);
			request.setParameters(params);
			request.executeAsync();
		}
	}

	void RunShowInvite()
	{
        // Empty defaults stand in when the manifest has no matching meta-data or the package
        // lookup fails.
        String url = "";
        String pictureUrl = "";
        try
        {
            ApplicationInfo ai = m_Activity.getPackageManager().getApplicationInfo( m_Activity.getPackageName(), PackageManager.GET_META_DATA );
            Object objUrl = ai.metaData.get( "FbApplink" );
            if (objUrl != null)
            {
                url = objUrl.toString();
            }
            else {
                Log.d(TAG, "Server url is missing in manifest");
            }
            Object objPicUrl = ai.metaData.get( "FbInviteImglink" );
            if ( objPicUrl != null ) {
                pictureUrl = objPicUrl.toString();
            }
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            Log.d(TAG, "Server url is missing in manifest");
        }
        {
            // If the invite dialog cannot be shown, nothing happens and no callback fires.
            if (AppInviteDialog.canShow()) {
                AppInviteContent content = new AppInviteContent.Builder()
                        .setApplinkUrl(url)
                        .setPreviewImageUrl( pictureUrl )
                        .build();
                AppInviteDialog.show( m_Activity, content );

            }

        }
	}
	
	public void SetGetFriendsErrorCallback(VoidCallback errorcb)
	{
		m_GetFriendsErrorCb = errorcb;
	}

	public void SetGetFriendsSuccessCallback(ObjectCallback successcb)
	{
		m_GetFriendsSuccessCb = successcb;
	}
		
	public void SetLoginCancelCallback(VoidCallback cb)
	{
		m_LoginCancel = cb;
	}
	
	public void SetLoginErrorCallback(VoidCallback cb)
	{
		m_LoginError = cb;
	}
	
	public void SetLoginSuccessCallback(ObjectCallback cb)
	{
		m_LoginSuccess = cb;
	}
	
	/**
	 * Type names are joined with a colon: namespace "game", objectName "level" and action
	 * "complete" give og:type "game:level" and action type "game:complete". The object sits under
	 * the objectName key, which is also the preview property, and the dialog is shown without a
	 * canShow check.
	 */
	public void ShareOpenGraphStory(String namespace, String objectName, String action, String title, String description, String imageUrl)
	{
		// Create an object
		ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
		        .putString("og:type", namespace + ":" + objectName)
		        .putString("og:title", title)
		        .putString("og:description", description)
		        .putString("og:image", imageUrl)
		        .build();
		// Create an action
		ShareOpenGraphAction openGraphAction = new ShareOpenGraphAction.Builder()
		    .setActionType(namespace + ":" + action)
		    .putObject(objectName, object)
		    .build();
		// Create the content
		ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
		    .setPreviewPropertyName(objectName)
		    .setAction(openGraphAction)
		    .build();
		// Show the dialog
		m_ShareDialog.show(content);
	}
	
	void ShowInvite()
	{
		mHandler.post(new BaseSdkTask(this) {
            @Override
            public void run() {
                mFacebookManager.RunShowInvite();
            }
        });

		
	}

    public void logEvent(String eventName, Bundle parameters)
    {
        Log.d(TAG, "logEvent");

        // An empty name is logged and the event is dropped.
        if(eventName.isEmpty())
        {
            Log.e(TAG, "Event name is not specified");
        }
        else
        {
            // Lazily creates the logger if onCreate has not; if that fails the event is dropped.
            if(m_Logger == null)
            {
                Log.d(TAG, "Logger is null");

                try
                {
                    AppEventsLogger.activateApp(m_Activity);
                    m_Logger = AppEventsLogger.newLogger(m_Activity);
                }
                catch(Throwable t)
                {
                    Log.e(TAG, "Failed to create a logger");
                    Log.e(TAG, t.getMessage());

                    return;
                }

            }

            // A null bundle still logs the event, by name only.
            if(parameters == null)
            {
                Log.w(TAG, "bundle is null, log event with name only");

                m_Logger.logEvent(eventName);
            }
            else
            {
                try
                {
                    Log.d(TAG, "event name: " + eventName);
                    Log.d(TAG, "event parameters: "  + parameters);

                    m_Logger.logEvent(eventName, parameters);
                }
                catch(Throwable t)
                {
                    Log.e(TAG, "Failed to log event to fb:");
                    Log.e(TAG, t.getMessage());
                }


            }
        }
    }

    public void logPurchase(float cost, String currencyCode, String itemName)
    {
        Bundle contentBundle = new Bundle();
        contentBundle.putString("Name", itemName);

        // Going through Float.toString keeps the short decimal form: 0.99f becomes BigDecimal
        // 0.99, not its long binary expansion. Currency.getInstance throws
        // IllegalArgumentException for an unknown currency code.
        Log.i(TAG, "logPurchase: " + Currency.getInstance(currencyCode) + new BigDecimal(Float.toString(cost)) + " " + itemName);

        m_Logger.logPurchase(new BigDecimal(Float.toString(cost)), Currency.getInstance(currencyCode), contentBundle);
    }

    /**
     * Gives callers an empty Bundle to fill and pass to logEvent.
     */
    public Bundle createBundle()
    {
        return new Bundle();
    }
    
	///////////////////////////////////////////////
	// ILifeCycle overrides

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result is forwarded so the SDK can match its own request codes and fire the login
		// and share callbacks; m_CallbackManager is null before onCreate.
		m_CallbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle parameters)
	{	
		// The init callback picks up a token kept from an earlier session, which lets
		// TryImplicitLogin skip the login UI.
		FacebookSdk.sdkInitialize(m_Activity, new FacebookSdk.InitializeCallback() {
			@Override
			public void onInitialized()
			{

				if (AccessToken.getCurrentAccessToken() == null)
				{
					Log.i(TAG, "Not logged in facebook yet");
				}
				else
				{
					Log.i(TAG, "Already logged in to facebook");
					FacebookManager.this.mAccessToken = AccessToken.getCurrentAccessToken();
				}
			}
		});

        FacebookSdk.addLoggingBehavior( LoggingBehavior.GRAPH_API_DEBUG_INFO );
        FacebookSdk.addLoggingBehavior( LoggingBehavior.DEVELOPER_ERRORS );
        FacebookSdk.addLoggingBehavior( LoggingBehavior.INCLUDE_RAW_RESPONSES );
        FacebookSdk.addLoggingBehavior( LoggingBehavior.REQUESTS );
        FacebookSdk.addLoggingBehavior( LoggingBehavior.APP_EVENTS );
        FacebookSdk.addLoggingBehavior( LoggingBehavior.GRAPH_API_DEBUG_WARNING );
        FacebookSdk.addLoggingBehavior( LoggingBehavior.CACHE );

        FacebookSdk.setIsDebugEnabled( true );

        AppEventsLogger.activateApp( m_Activity );

		// The logger may already exist if logEvent ran first.
		if(m_Logger == null)
		{
			m_Logger = AppEventsLogger.newLogger( m_Activity );
		}
		// The App Link target is only logged, not acted on.
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(m_Activity, m_Activity.getIntent());

		if (targetUrl != null)
		{
			Log.i(TAG, "App Link Target URL: " + targetUrl.toString());
		}
		else
		{
			Log.i(TAG, "App Link Target URL is empty");

		}
		// One CallbackManager serves both the share dialog and LoginManager, so one
		// onActivityResult call routes either result.
		m_CallbackManager = CallbackManager.Factory.create();
		m_ShareDialog = new ShareDialog( m_Activity );
		m_ShareDialog.registerCallback( m_CallbackManager, new FacebookCallback<Sharer.Result>()
		{
			@Override
			public void onSuccess(Sharer.Result sharerResult) {}

			@Override
			public void onCancel() {}

			@Override
			public void onError(FacebookException e) {
				Log.e( TAG, "Facebook login error:" );
			    Log.e( TAG, e.getMessage() );
			}
		} );
		LoginManager.getInstance().registerCallback( m_CallbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(LoginResult loginResult)
			{
				// Login success does not report straight to callers; RetrieveUserInfo's completion
				// calls LoginCompleted.
				m_LoginResult = loginResult;
				mAccessToken = m_LoginResult.getAccessToken();
				RetrieveUserInfo();
			}

			@Override
			public void onCancel() {
				if (m_LoginCancel != null) {
					m_LoginCancel.Call();
				}
			}

			@Override
			public void onError(FacebookException e) {
				Log.e( TAG, e.getMessage() );
				if (m_LoginError != null) {
					m_LoginError.Call();
				}
			}
		} );

		// The tracker starts when built and copies every SDK token change, including the null
		// after logOut, into mAccessToken until onDestroy stops it.
		mAccessTokenTracker = new AccessTokenTracker()
		{
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
			{
				mAccessToken = currentAccessToken;
			}
		};
	}

	@Override
	public void onDestroy() 
	{
		mAccessTokenTracker.stopTracking();
	}

	@Override
	public void onPause() 
	{
	}

	@Override
	public void onRestart() 
	{
	}

	@Override
	public void onResume() 
	{
	}

	@Override
	public void onStart() 
	{
	}

	@Override
	public void onStop() 
	{
	}

	/**
	 * Returns true only when no explicit Login has been tried and a token exists; the user info
	 * then arrives through the login callbacks via LoginCompleted. On false no callback fires.
	 */
	public boolean TryImplicitLogin()
	{
		boolean result = false;
		if(!mExplicitLogin)
		{
			if(mAccessToken != null)
			{
				result = true;
				RetrieveUserInfo();
			}
		}
		return result;
	}

	public void postAchievement(String achievementId)
	{
		Log.d(TAG, "Post achievement: " + achievementId);

		Bundle params = new Bundle();
		params.putString("achievement", achievementId);

		// Uses the SDK's current token rather than mAccessToken, and failures are only logged,
		// never reported to callers.
		new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"/me/achievements",
				params,
				HttpMethod.POST,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						FacebookRequestError error = response.getError();
						if (error != null) {
							Log.e(TAG, error.getErrorMessage());
						}
						// The body may be null when the request fails, so it is only logged when
						// present.
						JSONObject graphResponse = response.getJSONObject();
						if (graphResponse != null)
							Log.d(TAG, "Response: " + graphResponse);
					}
				}
		).executeAsync();
	}

}
