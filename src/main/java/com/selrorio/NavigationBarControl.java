/*
 * Keeps the navigation and status bars hidden in sticky immersive mode on one decor view. The
 * constructor hides them at once, then installs a listener: whenever the navigation bar shows
 * again, a handler hides it after m_NavigationBarDisappearTime. Below API 19, or with a null view,
 * every method does nothing.
 */
package com.selrorio;

import android.os.Build;
import android.os.Handler;
import android.view.View;

public class NavigationBarControl {

	private static final String TAG = "NavigationBar"; 

	private View m_DecorView = null;

	/**
	 * new Handler() binds to the looper of the constructing thread, so this object must be built
	 * on a thread that has one, such as the UI thread, and the delayed hide runs there.
	 */
	private final Handler HANDLER = new Handler();

	/**
	 * Milliseconds passed to postDelayed.
	 */
	private int m_NavigationBarDisappearTime = 1000;

	NavigationBarControl(View decorView){
		 m_DecorView = decorView;
		 HideNavigationBar();
		 CheckNavigationBar();
	}

	private boolean PossibleToHideNavigationBar(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT  && m_DecorView != null;
	}

	protected void CheckNavigationBar(){
		if (PossibleToHideNavigationBar()){
			m_DecorView.setOnSystemUiVisibilityChangeListener(
			    new View.OnSystemUiVisibilityChangeListener() {

			        @Override
			        public void onSystemUiVisibilityChange(int visibility) {
			            // For example, a visibility of 0 has the hide-navigation bit clear, so a
			            // hide is posted. Each such change posts its own hide, so several can be
			            // pending.
			            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
			                HANDLER.postDelayed(new Runnable() {
			                    public void run() {
			                        HideNavigationBar();
			                    }
			                }, m_NavigationBarDisappearTime);
			            }
			        }
			    });
		}
	}

	public void HideNavigationBar(){
		if (PossibleToHideNavigationBar()){
	        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
	        	| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	        	| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
		        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
		        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	        m_DecorView.setSystemUiVisibility(flags);
		}
	}

}
