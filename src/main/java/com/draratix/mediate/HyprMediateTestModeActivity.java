package com.draratix.mediate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

public class HyprMediateTestModeActivity extends Activity
	implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
	/**
	 * Milliseconds the video has to become prepared before the ad is closed as an error.
	 */
	private static final long VIDEO_PREPARE_TIMEOUT = 5000;
	
	/**
	 * Playback position in milliseconds, kept across pause and resume.
	 */
	private int currentPosition = 0;
	
	private Timer timer;
	private TimerTask timerTask;
	
	private VideoView videoView;

	// Kills the process when the first signing certificate does not have the expected hash
	private void verifySignature()
	{
		try
		{
			if(1961694519 != getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].hashCode())
			{
				android.os.Process.killProcess(android.os.Process.myPid());
				int crash = 0 / 0;
			}
		}
		catch(Throwable t)
		{
			throw HyprMediateTestModeActivity.<RuntimeException>sneakyThrow(t);
		}
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is unchecked and erased, so the original throwable is thrown unchanged.
		throw (T) thrown;
	}

	@Override
	public void onBackPressed()
	{
		// Do nothing so the test ad cannot be left before it finishes
	}
	
	private void closeVideoWithError()
	{
		// Stops playback before notifying the provider so an error and a finish are reported once
		// each and no completion follows.
		HyprUtilities.getInstance().assertMyLooperIsMainLooper();
		videoView.stopPlayback();
		HyprTestModeAdProvider.INSTANCE.adHasError();
		HyprTestModeAdProvider.INSTANCE.adHasFinished();
		finish();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		HyprUtilities.getInstance().assertMyLooperIsMainLooper();
		stopTimerTask();
		// Reward is reported before finish, matching the order the provider receives on error.
		HyprTestModeAdProvider.INSTANCE.adHasReward();
		HyprTestModeAdProvider.INSTANCE.adHasFinished();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Runs before super.onCreate so the check happens ahead of any layout or playback setup.
		verifySignature();
		HyprUtilities.getInstance().assertMyLooperIsMainLooper();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hypr_mediate_test_mode);

		Intent intent = getIntent();
		String videoUrl = intent.getStringExtra("videoUrl");

		// Hook up event listeners and start the video
		videoView = findViewById(R.id.videoView);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setVideoURI(Uri.parse(videoUrl));
		// The timer starts before playback so a video that never prepares still ends with an error
		// after the timeout.
		startTimer();
		videoView.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		HyprUtilities.getInstance().assertMyLooperIsMainLooper();
		HyprTestModeAdProvider.INSTANCE.adHasError();
		HyprTestModeAdProvider.INSTANCE.adHasFinished();
		stopTimerTask();
		finish();
		// Returning true marks the error as handled, so the completion callback is not also
		// invoked.
		return true;
	}

	@Override
	protected void onDestroy()
	{
		// A screen that goes before the video is prepared takes its timer with it.
		stopTimerTask();
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		HyprUtilities.getInstance().assertMyLooperIsMainLooper();
		super.onPause();
		// Save the current spot in the video, then stop the video 
		currentPosition = videoView.getCurrentPosition();
		videoView.pause();
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		HyprUtilities.getInstance().assertMyLooperIsMainLooper();
		stopTimerTask();
	}

	@Override
	public void onResume()
	{
		HyprUtilities.getInstance().assertMyLooperIsMainLooper();
		super.onResume();
		// Restore our spot in the video and start playing again
		videoView.seekTo(currentPosition);
		videoView.start();
	}
	
	private void startTimer()
	{
		HyprUtilities.getInstance().assertMyLooperIsMainLooper();
		timer = new Timer();
		// Timer threads are not the UI thread, so the close is posted back to it to satisfy the
		// main-looper checks; it is dropped there if the timer was stopped after it was posted.
		timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if(timer != null)
							closeVideoWithError();
					}
				});
			}
		};
		timer.schedule(timerTask, VIDEO_PREPARE_TIMEOUT);
	}
	
	private void stopTimerTask()
	{
		HyprUtilities.getInstance().assertMyLooperIsMainLooper();
		// Safe to call more than once; after cancel the field is cleared.
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
}
