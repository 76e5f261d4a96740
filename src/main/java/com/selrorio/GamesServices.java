package com.selrorio;

import android.content.Intent;
import android.os.Bundle;

/**
 * Wrapper class for a games service; the actual work is done by a GamesServicesImpl.
 *
 */
public class GamesServices implements ILifeCycle
{
	private static final String TAG = "GamesServices";

	private SelrorioActivity mMainActivity = null;

	private GamesServicesImpl mImpl; // real implementation of the service

	/**
	 * Constructor, takes the implementation of the service
	 * @param impl Implementation of the specific service
	 */
	public GamesServices(final GamesServicesImpl impl) {
		// Every forwarding method dereferences mImpl without a check, so a null impl fails on the
		// first call except for init.
		mImpl = impl;

		// setup back-reference to this object
		mImpl.setOwner(this);
	}

	// Following methods are called from GamesServicesImpl through its owner object
	// and passed to the native side
	public static native void onSignInStateChanged();

	public static native void onSignOut();

	///Returns platform-specific implementation of games services
	public GamesServicesImpl getImplementation()
	{
		return mImpl;
	}

	public void incrementAchievement(String id, int numSteps)
	{
		mImpl.incrementAchievement(id, numSteps);
	}

	/**
	 * Initializes an instance of "GamesServices"
	 * @param mainActivity Main activity pointer
	 */
	public void init(SelrorioActivity mainActivity)
	{
		// Only init tolerates a null implementation. The lifecycle registration below still
		// happens either way.
		if (mImpl != null) {
			mImpl.init(mainActivity);
		}

		// After this registration, lifecycle callbacks reach mImpl. Before init, no lifecycle
		// event is forwarded.
		mainActivity.GetLifeCycle().AddClient(this);

		mMainActivity = mainActivity;
	}

	/**
	 * Check if the client is connected to the service therefore it can get leaderboard and achievements data.
	 * @return "True" if the client is connected to a service, "false" otherwise
	 */
	public boolean isConnected()
	{
		return mImpl.isConnected();
	}

	/**
	 * Check if the client is being connected to the service
	 * @return "True" if the client is being connected to a service, "false" otherwise
	 */
	public boolean isConnecting()
	{
		return mImpl.isConnecting();
	}

	/**
	 * Tries to unlock specified achievement for a user
	 * @param id Specifies a string identifier for an achievement. 
	 * This should be the ID of achievement that you obtained from the service when you set it up.
	 */
	public void unlockAchievement(String id)
	{
		mImpl.unlockAchievement(id);
	}

	/**
	 * Request that the user signs in to a service
	 */
	public void signIn()
	{
		mImpl.signIn();
	}

	/**
	 * Request that the user signs out of a service 
	 */
	public void signOut()
	{
		mImpl.signOut();
	}

	public void showAchievementsUI()
	{
		mImpl.showAchievementsUI();
	}

	/**
	 * Display the leaderboard UI from the service
	 */
	public void showLeaderboardUI(String leaderboardId)
	{
		mImpl.showLeaderboardUI(leaderboardId);
	}

	/**
	 * Submit score for specified leaderboard
	 * @param leaderboardId Leaderboard ID
	 * @param score Score value to submit
	 */
	public void submitScore(String leaderboardId, int score)
	{
		mImpl.submitScore(leaderboardId, score);
	}

	/**
	 * Passes activity results on to the implementation.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
	                             Intent intent)
	{
		mImpl.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mImpl.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		mImpl.onDestroy();
	}

	@Override
	public void onPause()
	{
		mImpl.onPause();
	}

	@Override
	public void onRestart()
	{
		mImpl.onRestart();
	}

	@Override
	public void onResume()
	{
		mImpl.onResume();
	}

	@Override
	public void onStart() {
		mImpl.onStart();
	}

	@Override
	public void onStop()
	{
		mImpl.onStop();
	}

	public void showLeaderboardsListUI()
	{
		mImpl.showLeaderboardsListUI();
	}
}
