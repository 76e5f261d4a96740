/*
 * Connects the game to Google Play Games through a GoogleApiClient and passes achievement and
 * leaderboard calls on to it. String resources map the game's own identifiers to Play Games ids.
 * onCreate reads two stored preferences and builds the client; onStart connects on its own only
 * when auto sign-in is on and the player has not signed out explicitly; onStop disconnects. A
 * failed connection is resolved by starting the resolution screen, and onActivityResult then
 * reconnects, or turns auto sign-in off when the player declines. mInSignInFlow marks a connect in
 * progress, and setAutoSignIn and setExplicitSignOut keep fields and stored preferences in step.
 */
package com.selrorio;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GooglePlayGamesServices extends GamesServicesImpl
                        implements GoogleApiClient.ConnectionCallbacks,
                                   GoogleApiClient.OnConnectionFailedListener
{
    // fields ----- ----- ----- ----- -----

    private static final String TAG = "GamesServices";

    /**
     * Request codes passed to startActivityForResult and startResolutionForResult, so
     * onActivityResult can tell the three kinds of screen apart.
     */
    private static final int  REQUEST_RESOLVE_ERROR = 1001;
    private static final int  REQUEST_ACHIEVEMENTS  = 1002;
    private static final int  REQUEST_LEADERBOARD   = 1003;

    /**
     * Preference keys; their values survive restarts and are read back in onCreate.
     */
    private static final String AUTO_SIGN_IN            = "gplayAutoSignIn";
    private static final String EXPLICIT_SIGN_OUT       = "gplayExplicitSignOut";

    // instance fields

    private GoogleApiClient         mGoogleApiClient     = null;
    /**
     * Built in onCreate; if building throws it stays null, and the client is then built with null
     * options.
     */
    private Games.GamesOptions      mGamesApiOptions     = null;

    private SelrorioActivity         mActivity            = null;
    /**
     * True while the resolution screen is open, so further onConnectionFailed calls return early.
     * It is cleared by the REQUEST_RESOLVE_ERROR result, or when launching the screen throws.
     */
    private boolean                 mResolvingConnectionFailure = false;
    /**
     * Set by signOut and cleared on a successful connect; while it is true, onStart never connects
     * on its own.
     */
    private boolean                 mExplicitSignOut     = false;

    // static fields

    static boolean                  mAutoStartSignInFlow = false;
    // Whether we are in the middle of a flow where we are signing in
    private boolean mInSignInFlow = false;

    // methods ----- ----- ----- ----- -----

    private void logActivityResultCode( int resultCode )
    {
        // Maps resultCode to a debug message only; no state depends on it.
        if ( resultCode == Activity.RESULT_OK )
        {
            Log.d( TAG, "Activity is ok" );
        }
        else if ( resultCode == Activity.RESULT_CANCELED )
        {
            Log.d( TAG, "Activity canceled (failed)" );
        }
        else if ( resultCode == Activity.RESULT_FIRST_USER )
        {
            Log.d( TAG, "Activity is user-dependent" );
        }
        else if ( resultCode == 10001 )
        {
            Log.d( TAG, "Reconnection required" );
        }
        else if ( resultCode == 10006 )
        {
            Log.d( TAG, "Network failure" );
        }
        else if ( resultCode == 10007 )
        {
            Log.d( TAG, "Send request failed" );
        }
        else if ( resultCode == 10002 )
        {
            Log.d( TAG, "Sign in failed" );
        }
        else if ( resultCode == 10004 )
        {
            Log.d( TAG, "Application is misconfigured" );
        }
        else
        {
            Log.d( TAG, "Unknown resultCode" );
        }
    }

    public GoogleApiClient getGoogleAPIClient()
    {
        // Null until onCreate has built the client.
        return mGoogleApiClient;
    }

    @Override
    public void incrementAchievement( String identifier, int amount )
    {
        // The call is dropped without notice when the client is not connected or when no string
        // resource matches the identifier.
        if ( isConnected() )
        {
            Log.d( TAG, "Increment achievement: " + identifier );
            // GetIdentifier returns its empty default when the lookup fails, which skips the call
            // below.
            String googleId = GetIdentifier( identifier );
            if ( googleId != "" )
            {
                try  {
                    Log.d( TAG, "Google id: " + googleId );
                    // Only exceptions thrown by the call itself reach the catch, and they are only
                    // logged.
                    Games.Achievements.increment( mGoogleApiClient, googleId, amount );
                }
                catch( Exception exc )
                {
                    Log.e( TAG, "Failed to increment achievement: "
                            + identifier + " google id: " + googleId );
                }
            }
        }
    }

    @Override
    public void init( SelrorioActivity activity )
    {
        // Must run before onCreate, which reads preferences and builds the client from this
        // activity.
        mActivity = activity;
    }

    @Override
    public boolean isConnected()
    {
        return ( mGoogleApiClient != null ) && mGoogleApiClient.isConnected();
    }

    @Override
    public boolean isConnecting()
    {
        // Reports the local flag, not the client's own isConnecting. It is true from a connect
        // request until onConnected, an unresolvable failure, or the resolution result.
        return mInSignInFlow;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        Log.d( TAG, "onActivityResult " + requestCode + " " + resultCode );
        logActivityResultCode( resultCode );

        if ( requestCode == REQUEST_RESOLVE_ERROR )
        {
            // The resolution screen has closed, so both flags reset before deciding whether to
            // connect again.
            mResolvingConnectionFailure = false;
            mInSignInFlow = false;

            // If the error resolution was successful we should connect the client
            // again.
            if (resultCode == Activity.RESULT_OK)
            {
                // Make sure the app is not already connected or attempting to connect
                if ( !mGoogleApiClient.isConnecting() &&
                     !mGoogleApiClient.isConnected() )
                {
                    Log.d( TAG, "Connecting again" );
                    // resume connection
                    mGoogleApiClient.connect();
                    // Set again so that isConnecting covers the retried connection.
                    mInSignInFlow = true;
                }
            }
            else if( resultCode == Activity.RESULT_CANCELED )
            {
                // The user cancelled the sign-in flow, so turn off
                // automatic sign-in so that we don't try to immediately
                // sign in again
                setAutoSignIn( false );

                Log.d( TAG, "User refused to sign in." );
                // Reflect the changes in the UI, showing the sign-in
                // button if applicable
                onSignOut();
            }
            else
            {
                // Any other result: just disable automatic sign-in
                setAutoSignIn( false );
            }
        }
        else if ( requestCode == REQUEST_ACHIEVEMENTS )
        {
            // 10001: reconnect required
            if ( resultCode == 10001 )
            {
                // Per the log, the player signed out from inside the Play Games screen, so the
                // client is disconnected to match. The stored auto sign-in and explicit sign-out
                // values are left as they were.
                onSignOut();
                Log.d( TAG, "Player has signed out. Disconnect now." );
                mGoogleApiClient.disconnect();
                onSignInStateChanged();
            }
        }
        else if ( requestCode == REQUEST_LEADERBOARD )
        {
            // 10001: reconnect required
            if ( resultCode == 10001 )
            {
                // Both leaderboard screens share REQUEST_LEADERBOARD, so this handles a sign-out
                // from either one.
                onSignOut();
                Log.d( TAG, "Player has signed out. Disconnect now." );
                mGoogleApiClient.disconnect();
                onSignInStateChanged();
            }
        }
    }

    @Override
    public void onConnected( Bundle connectionHint )
    {
        Log.v( TAG, "Connected" );
        // A successful connect turns auto sign-in back on and clears the explicit sign-out, so the
        // next onStart connects by itself.
        onSignInStateChanged();
        setAutoSignIn( true );
        setExplicitSignOut( false );
        mInSignInFlow = false;
    }

    @Override
    public void onConnectionFailed( ConnectionResult result )
    {
        Log.d( TAG, "Resolving connection failed" );

        if ( mResolvingConnectionFailure )
        {
          // already resolving
          Log.d( TAG, "Already resolving" );
          return;
        }

        // Launch the sign-in flow if possible.
        if ( result.hasResolution() )
        {
          try
          {
              Log.d( TAG, "startResolutionForResult" );
              // Set before launching, so a second failure arriving while the screen is open is
              // ignored.
              mResolvingConnectionFailure = true;
              result.startResolutionForResult( mActivity,
                                               REQUEST_RESOLVE_ERROR );
          }
          catch ( IntentSender.SendIntentException e )
          {
              Log.e( TAG, "Caught an exeption, connecting again" );
              // There was a problem, try to connect again
              mResolvingConnectionFailure = false;
              // The flag is cleared before retrying, so if this attempt fails too,
              // onConnectionFailed tries the resolution screen again.
              mGoogleApiClient.connect();
          }
        }
        else
        {
          // not resolvable
          Log.e( TAG, "Connection result doesn't have a resolution" );
          // An unresolvable failure ends the flow; the stored auto sign-in value stays as it was.
          mInSignInFlow = false;
        }

        // Reached on every path except the early return above, including after the resolution
        // screen is launched.
        onSignInStateChanged();
    }

    @Override
    public void onConnectionSuspended( int cause )
    {
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // read saved values
        mAutoStartSignInFlow = mActivity.GetPreferenceBoolean( AUTO_SIGN_IN, false );
        mExplicitSignOut     = mActivity.GetPreferenceBoolean( EXPLICIT_SIGN_OUT, false );

        // create API client
        try
        {
            mGamesApiOptions = Games.GamesOptions.builder().build();
        }
        catch ( Exception ex )
        {
            Log.d( TAG, "Cannot create GamesOptions" );
        }

        // Registers this object for both connection and failure callbacks. The client is only
        // built here; connecting happens in onStart or signIn.
        mGoogleApiClient = new GoogleApiClient.Builder( mActivity )
                .addApi( Games.API, mGamesApiOptions )
                .addScope( Games.SCOPE_GAMES )
                .addConnectionCallbacks( this )
                .addOnConnectionFailedListener( this )
                .build();
    }

    @Override
    public void onStart()
    {
        // Attempt automatic connection unless signed out explicitly
        if ( !mInSignInFlow &&
             !mExplicitSignOut &&
             mAutoStartSignInFlow )
        {
            if ( mGoogleApiClient != null )
            {
                Log.d( TAG, "Auto sign in" );
                // connect
                mInSignInFlow = true;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onStop()
    {
        // disconnect if connected
        if ( mGoogleApiClient != null )
        {
            // Disconnects on every stop; the next onStart reconnects only under the auto sign-in
            // rules.
            mGoogleApiClient.disconnect();
        }
    }

    public void setAutoSignIn( boolean isAutoSignIn )
    {
        mAutoStartSignInFlow = isAutoSignIn;
        // The field and the stored preference are written together, so the choice survives a
        // restart and is read back in onCreate.
        mActivity.SetPreferenceBoolean( AUTO_SIGN_IN, isAutoSignIn );
    }

    public void setExplicitSignOut( boolean isExplicitSignOut )
    {
        mExplicitSignOut = isExplicitSignOut;
        // Kept in step with the preference for the same reason as setAutoSignIn.
        mActivity.SetPreferenceBoolean( EXPLICIT_SIGN_OUT, isExplicitSignOut );
    }

    @Override
    public void showAchievementsUI()
    {
        if ( isConnected() )
        {
            // The result arrives in onActivityResult under REQUEST_ACHIEVEMENTS, where a 10001
            // code disconnects the client.
            mActivity.startActivityForResult(
                    Games.Achievements.getAchievementsIntent(mGoogleApiClient),
                    REQUEST_ACHIEVEMENTS );
        }
    }

    @Override
    public void showLeaderboardUI( String identifier )
    {
        Log.d( TAG, "Show leaderboard UI: " + identifier );
        if ( isConnected() )
        {
            // The leaderboard is looked up only while connected; a missing resource is only logged
            // and nothing is shown.
            String googleId = GetIdentifier( identifier );
            if ( googleId != "" )
            {
                mActivity.startActivityForResult(
                        Games.Leaderboards.getLeaderboardIntent( mGoogleApiClient, googleId ),
                        REQUEST_LEADERBOARD );
            }
            else
            {
                Log.d( TAG, "Cannot find leaderboard id: " + identifier );
            }
        }
    }

    @Override
    public void showLeaderboardsListUI()
    {
        Log.d( TAG, "Show leaderboards list UI." );
        if ( isConnected()
          )  {
            // The list screen reuses REQUEST_LEADERBOARD, so its result is handled like the single
            // leaderboard screen.
            mActivity.startActivityForResult(
                    Games.Leaderboards.getAllLeaderboardsIntent( mGoogleApiClient ),
                    REQUEST_LEADERBOARD );
        }
    }

    @Override
    public void signIn()
    {
        // Refuses while connected, or while a connect is already pending as judged by
        // mInSignInFlow rather than by the client.
        if( ( mGoogleApiClient != null ) &&
            !mGoogleApiClient.isConnected() &&
            !mInSignInFlow )
        {
            Log.d( TAG, "Sign in" );
            mInSignInFlow = true;
            mGoogleApiClient.connect();
        }
        else
        {
            Log.d( TAG, "Client is already connected or connecting, cannot sign in" );
        }
    }

    @Override
    public void signOut()
    {
        // Set the flag to true, so that when this state is saved and
        // restored it will not automatically try to sign in again.
        setExplicitSignOut( true );
        // Auto sign-in is turned off too, even when the client turns out not to be connected.
        setAutoSignIn( false );

        // sign out if connected
        if ( ( mGoogleApiClient != null ) &&
             mGoogleApiClient.isConnected() )
        {
            Log.d( TAG, "Sign out" );

            // Signs out of Play Games before disconnecting; the flags set above already keep
            // onStart from reconnecting.
            Games.signOut( mGoogleApiClient );
            mGoogleApiClient.disconnect();

            onSignInStateChanged();
        }
        else
        {
            Log.d( TAG, "Client is not connected, cannot sign out" );
        }
    }

    @Override
    public void submitScore( String identifier, int value )
    {
        Log.d( TAG, "Submit score: " + identifier );
        // There is no isConnected check here; any exception the submit throws is caught and only
        // logged.
        String googleId = GetIdentifier( identifier );
        if ( googleId != "" )
        {
            try
            {
              Games.Leaderboards.submitScore( mGoogleApiClient, googleId, value );
            }
            catch ( Exception ex )
            {
                Log.e( TAG, "Failed to submit score: "
                        + identifier + " google id: " + googleId );
            }
        }
    }

    @Override
    public void unlockAchievement( String identifier )
    {
        if ( isConnected() )
        {
            Log.d( TAG, "Unlock achievement: " + identifier );
            // Same lookup and empty-string skip as incrementAchievement.
            String googleId = GetIdentifier( identifier );
            if ( googleId != "" )
            {
                try
                {
                    Log.d( TAG, "Google id: " + googleId );
                    Games.Achievements.unlock( mGoogleApiClient, googleId );
                }
                catch( Exception exc )
                {
                    Log.e( TAG, "Failed to unlock achievement: "
                            + identifier + " google id: " + googleId );
                }
            }
        }
    }

    /**
     * Looks up a string resource, named by the game's identifier, in the app package and returns
     * its text as the Play Games id. It returns an empty string when no such resource exists, and
     * every caller treats that as not found. For example, a name with no matching string entry
     * makes getIdentifier return 0, getString(0) throws, and the catch leaves result empty.
     */
    public String GetIdentifier( String name )
    {
        String result = "";
        try
        {
            result = mActivity.getContext().
                getResources().
                getString( mActivity.getContext().
                getResources().
                getIdentifier( name, "string",
                               mActivity.getContext().
                               getPackageName() ) );
        }
        catch ( Exception ex )
        {
            Log.d( TAG, "Failed to get string: " + name );
        }

        return result;
    }
}
