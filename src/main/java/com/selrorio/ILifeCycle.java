package com.selrorio;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity lifecycle events that LifeCycle passes on to its clients.
 */
public interface ILifeCycle {
    /**
     * Mirrors the Activity callbacks of the same names and arguments.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onCreate(Bundle savedInstanceState);
    void onDestroy();
    void onPause();
    void onRestart();
    void onResume();
    void onStart();
    void onStop();
}
