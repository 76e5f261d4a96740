/*
 * Hosts a native game library and gives it Java-side services: preferences, notifications,
 * permission requests, a Google account check, store and mail intents, asset listing, keyboard
 * state and expansion (OBB) file handling. onCreate runs in a fixed order: it checks the
 * signature, sets the static singleton, loads the library, runs the base create, builds the
 * LifeCycle and the components, and only then caches manifest meta-data and requests audio focus.
 * Lifecycle callbacks go to the native OnResume/OnPause and to the LifeCycle object. Permission
 * answers arrive in onRequestPermissionsResult, which resumes either the OBB download or the
 * account check. Text input runs on the main thread through a static handler and a hidden 1x1 edit
 * view.
 */
package com.selrorio;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Registers itself as the audio focus listener, so focus changes update mHasAudioFocus, which
 * hasAudioFocus reports.
 */
public class SelrorioActivity extends NativeActivity implements AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "SelrorioActivity";
    /**
     * Store link prefixes; rateApp appends the package name to one of them.
     */
    static final String MARKET_GOOGLE_URL = "market://details?id=";
    static final String WEB_GOOGLE_URL = "http://play.google.com/store/apps/details?id=";
    static final String MARKET_AMAZON_URL = "amzn://apps/android?p=";
    static final String WEB_AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=";

    /**
     * Value put in Message.arg1 to ask CommandHandler to hide the text edit view.
     */
    static final int COMMAND_TEXTEDIT_HIDE = 1;

    /**
     * Set in onCreate before anything else runs; getContext, CommandHandler and ShowTextInputTask
     * all reach the activity through it, and it is null before the first onCreate.
     */
    public static SelrorioActivity mSingleton = null;

    private static final String PREFS_NAME = "SelrorioPreferences";

    /**
     * Built in onCreate before the components, then passed each lifecycle callback that the
     * activity forwards.
     */
    private LifeCycle mLifeCycle = null;
    private FacebookManager mFacebookManager = null;
    private HackDetector mHackDetector = null;
    private GamesServices mGamesServices = null;
    /**
     * Created in createComponents; onResume, onWindowFocusChanged and DownloadComplete use it to
     * hide the navigation bar again.
     */
    private NavigationBarControl mNavBar = null;

    // Support of android KeyboardVisible
    private boolean mIsKeyboardVisible = false;
    /**
     * Last keyboard height seen by the layout listener; 0 until the keyboard first shows, then
     * kept after it hides.
     */
    private int mKeyboardHeight = 0;
    /**
     * Kept so onStop can remove the same listener instance that onStart added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardListener = null;

    // Expansion downloader
    private ExpansionDownloadClient mDownloaderClient = null;
    /**
     * Set through the setters; while null, download progress and completion are not reported to
     * anyone.
     */
    protected ObjectCallback mDownloadProgressCallback = null;
    protected VoidCallback mDownloadCompleteCallback = null;
    /**
     * Both switches are read from manifest meta-data in cacheValues and stay false if the
     * meta-data can't be loaded.
     */
    protected boolean mUseExpansionPak = false;
    protected boolean mCheckAccountExistence = false;
    /**
     * Starts true; startObbDownload sets it to the downloader's startIfRequired result, and a
     * found sideloaded OBB sets it back to true.
     */
    protected boolean m_IsOBBReady = true;

    /**
     * CantDownload retries up to mMaxTryDownloadObbCount times; the counter only goes up.
     */
    protected int mTryDownloadObbCount = 0;
    protected int mMaxTryDownloadObbCount = 3;

    /**
     * Becomes true once the account check is skipped, finds an account or gives up after a denied
     * permission; checkAccountComplete exposes it for polling.
     */
    protected volatile boolean mIsCheckAccountComplete = false;

    /**
     * The last dialog created; each dialog's OK listener hides it through this field.
     */
    AlertDialog mAlertDialog = null;

    /**
     * Tablet control
     */
    private int mMinTabletWidth = 1024;
    /**
     * isTablet compares the longer screen side with the width and the shorter side with the
     * height.
     */
    private int mMinTabletHeight = 768;

    /**
     * Application meta-data from the manifest; stays null if cacheValues failed to load it.
     */
    protected Bundle mBundle = null;
    protected int mVersionCode = 0;
    protected String mVersionName = "";

        /**
         * True at start, on a full focus gain and on every onResume; only a permanent loss sets it
         * false.
         */
        boolean mHasAudioFocus = true;

    /**
     * One request code serves every permission request; onRequestPermissionsResult handles only
     * this code.
     */
    private static final int PERMISSIONS_REQUEST = 100;

    // ==============================
    // life cycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first, so the process stops on a signature mismatch before the native library
        // loads.
        verifySignature();

        Log.v(TAG, "onCreate");
        // Set before the library loads and before the base create, so native code that calls back
        // into Java can already find the activity.
        mSingleton = this;

        // Loads the library before super.onCreate, so the native methods declared here are bound
        // before any lifecycle callback calls them.
        preloadLibrary();

        super.onCreate(savedInstanceState);

        mLifeCycle = new LifeCycle();
        // Runs the hook after LifeCycle exists but before the components are made and before
        // LifeCycle.onCreate.
        LifeCycleCreated();
        createComponents();

        mLifeCycle.onCreate(savedInstanceState);

        // Runs after component creation, so mBundle is still null while createComponents and
        // LifeCycle.onCreate run.
        cacheValues();

                AudioManager audioManager = (AudioManager)this.getSystemService(AUDIO_SERVICE);
                // The request result is ignored; mHasAudioFocus keeps its initial true either way.
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Empty hook for subclasses; runs once per onCreate.
     */
    protected void LifeCycleCreated() {}

    /**
     * Compares the hashCode of the first package signature with a fixed expected value and kills
     * the process on a mismatch. Any exception, including a missing or empty signature array, is
     * rethrown unchecked, so onCreate fails.
     */
    private void verifySignature()
    {
        PackageInfo pi = null;
        try
        {
            PackageManager pm = getPackageManager();
            pi = pm.getPackageInfo( this.getPackageName(), PackageManager.GET_SIGNATURES );

            int expectedHashCode = 1961694519; // signature.hashCode() for mobile device
            Signature[] signatures = pi.signatures;
            Signature signature = signatures[0];
            boolean isOk = (expectedHashCode == signature.hashCode());
            if(!isOk)
            {
                android.os.Process.killProcess(android.os.Process.myPid());
                int i = 0 / 0;
            }
        }
        catch(Throwable e)
        {
            // rethrow never returns; the throw keyword only makes the catch block end with a
            // throw.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unwrapped,
        // even when it is a checked exception.
        throw (T) thrown;
    }

    protected void cacheValues() {
        String packageName = getPackageName();

        try {
            // GET_META_DATA is needed, or metaData is always null.
            mBundle = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
            if (mBundle == null) {
                mBundle = new Bundle(); // no meta-data in the manifest: every switch is off
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Failed to load meta-data: " + e.getMessage());
            // The early return leaves mBundle null and the version fields and both switches at
            // their defaults.
            return;
        }

        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName, 0 );
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Failed to get package info: " + e.getMessage());
        }

        if (null != packageInfo) {
            mVersionCode = packageInfo.versionCode;
            mVersionName = packageInfo.versionName;
        }

        // getBoolean returns false for a missing key, so an absent flag turns the feature off.
        mUseExpansionPak = mBundle.getBoolean("useExpansionPak");
        mCheckAccountExistence = mBundle.getBoolean("checkAccountExistence");

        Log.d(TAG, "Package: " + packageName);
        Log.d(TAG, "Version name: " + mVersionName);
        Log.d(TAG, "Version code: " + mVersionCode);
        Log.d(TAG, "useExpansionPak: " + mUseExpansionPak);
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        Log.d(TAG, "onAudioFocusChange " + focusChange);
        // Only a full gain or a permanent loss changes the flag; transient losses and ducking
        // leave it as it was.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
        {
            Log.d(TAG, "audio focus gained");
            mHasAudioFocus = true;
        }

        if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
        {
            Log.d(TAG, "audio focus lost");
            mHasAudioFocus = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        mLifeCycle.onRestart();
    }

    @Override
    protected void onResume() {
        // The native side hears of the resume before the base activity, the LifeCycle and the
        // navigation bar do.
        OnResume();
        super.onResume();

        mLifeCycle.onResume();
        mNavBar.HideNavigationBar();

                // Marks focus as held on every resume without asking the AudioManager again.
                mHasAudioFocus = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Hides the bar whether the window gained focus or lost it.
        mNavBar.HideNavigationBar();
    }

    @Override
    protected void onStart() {
        super.onStart();

        mLifeCycle.onStart();

        // Register to know keyboard height
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Example: a root view 1920 px high over content 1200 px high gives heightDiff 720, so the
        // keyboard counts as visible with height 720; a later difference of 48 marks it hidden and
        // leaves the height at 720.
        ViewTreeObserver vto = activityRootView.getViewTreeObserver();
        // The listener is added on every onStart and removed again in onStop.
        vto.addOnGlobalLayoutListener(mKeyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The root view height minus the content view height approximates the space taken by
                // the soft keyboard. Differences of 100 pixels or less are treated as system bars,
                // not a keyboard. mKeyboardHeight keeps the last value seen while the keyboard is
                // hidden.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) {
                    mKeyboardHeight = heightDiff; 
                    mIsKeyboardVisible = true;
                } else {
                    mIsKeyboardVisible = false;
                }
            }
        });
    }

    @Override
    protected void onStop() {
        mLifeCycle.onStop();
        // Looks up the same content view as onStart, so the exact listener instance is removed and
        // listeners don't pile up across start/stop cycles.
        findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardListener);

        super.onStop();
    }

    @Override
    protected void onPause() {
        // Pause runs in the reverse order of resume: native first, then LifeCycle, then the base
        // activity.
        OnPause();
        mLifeCycle.onPause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mLifeCycle.onDestroy();
        mTextEdit = null; // the edit view goes with its activity: the next one makes its own
        ((AudioManager)getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The native side gets the result before the LifeCycle does.
        ActivityResultCPP(requestCode, resultCode, data);
        mLifeCycle.onActivityResult(requestCode, resultCode, data);
    }

    private void createComponents() {
        // Controls the bar through this window's decor view.
        mNavBar = new NavigationBarControl(getWindow().getDecorView());
        // Creates a Facebook manager only if the facebook_app_id string resource exists, so
        // GetFacebookManager can return null.
        CheckForFacebook();

        // Create Google Games Services instance
        mGamesServices = new GamesServices(CreateGamesServicesImpl());
        mGamesServices.init(this);
    }

    // =====================

    static public SelrorioActivity getContext() {
        // Returns null until the first onCreate has run.
        return mSingleton;
    }

    // =====================
    // hooks

    public boolean GetPreferenceBoolean(String key, boolean default_value) {
        // Both preference methods use the same private preferences file.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        boolean value = settings.getBoolean(key, default_value);
        Log.d(TAG, "Get preference: " + key + " = " + value);
        return value;
    }

    public void SetPreferenceBoolean(String key, boolean value) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(key, value);
        Log.d(TAG, "Set preference: " + key + " = " + value);

        // commit edits!
        editor.commit();
    }

    public void ScanFile(String filepath, String mime_type){
        // Scans one path with one MIME type; no completion callback is passed.
        MediaScannerConnection.scanFile(this, new String[]{filepath}, new String[]{mime_type}, null);
    }

    /**
     * Implemented in the library loaded by preloadLibrary; calling them before that load throws
     * UnsatisfiedLinkError.
     */
    public native static void UnicodeValueCPP(int charNum);
    public native static void onNativeKeyDown(int keycode);
    public native static void onNativeKeyUp(int keycode);
    public native static void ExitApp();
    public native static void OnResume();
    public native static void OnPause();
    public native static void ActivityResultCPP(int requestCode, int resultCode, Intent data);

    public void GoToHomeScreen() {
        Intent intent = new Intent(Intent.ACTION_MAIN);

        intent.addCategory(Intent.CATEGORY_HOME);
        // The launcher is started as a new task, so this activity stays in its own task behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    /**
     * Lets the native side run ExitApp first, then ends the process with a nonzero status; nothing
     * after the exit call runs.
     */
    public void exitApp() {
        Log.d(TAG, "extiApp");

        SelrorioActivity.ExitApp();

        System.exit( 1 );
    }

    /**
     * Returns true when the check is skipped or an account already exists. Returns false while the
     * permission request or the add-account flow is running; the caller then polls
     * checkAccountComplete. A later grant continues through onGetAccountsPermissionGranted.
     */
    public boolean checkAccount() {
        boolean is_ok = true;

        if (mCheckAccountExistence) {
            Log.v(TAG, "Check if any google account exists");

            if (requestPermissions(Manifest.permission.GET_ACCOUNTS)) {
                is_ok = checkAccountSignIn();
            } else {
                Log.d(TAG, "Trying to request permission GET_ACCOUNTS");
                is_ok = false;
            }
        } else {
            Log.v(TAG, "Skip checking if any google account exists");
            mIsCheckAccountComplete = true;
        }

        return is_ok;
    }

    public boolean checkAccountComplete() {
        return mIsCheckAccountComplete;
    }

    /**
     * Checks if user signed in on device. Requests to create an account if none exist.
     * @return true in case already has signed in account, false otherwise if requesting of creating account was started
     */
    private boolean checkAccountSignIn() {
        // On an exception this returns true but leaves mIsCheckAccountComplete unchanged.
        boolean is_valid = true;

                try {
            AccountManager accountManager = AccountManager.get(getContext());
                        // Only accounts of type com.google count; with none, the system
                        // add-account flow starts.
                        Account[] accounts = accountManager.getAccountsByType("com.google");
                        if (accounts.length <= 0)
                        {
                                Log.v(TAG, "No google accounts found");
                                requestCreatingAccount();
                                is_valid = false;

                        } else
                        {
                                mIsCheckAccountComplete = true;
                        }
        } catch (Exception e) {
            Log.v(TAG, "Missing a GET_ACCOUNTS permission");
            e.printStackTrace();
                }

        return is_valid;
    }

    /**
     * The system add-account flow for the Google account type is started. After it finishes, the
     * accounts are checked again, and the re-check restarts the flow for as long as none exists,
     * so the user cannot move past it without an account.
     */
    private void requestCreatingAccount() {

        final AccountManagerCallback<Bundle> callback;
        callback = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                // Checks again after the flow ends; if still no account exists, that check starts
                // the next flow itself.
                final boolean is_ok = checkAccountSignIn();

                if (is_ok) { // Account Exists
                    mIsCheckAccountComplete = true;
                } // else checkAccountSignIn has already started the next flow
            }
        };

        AccountManager manager = AccountManager.get(getApplicationContext());
        // Passing the activity lets the system start its add-account screen directly; with a null
        // handler the callback runs on the main thread.
        manager.addAccount("com.google", null, null, null, this, callback, null);
    }

    public void OpenURL(String url) {
        // If no app can view the URL, the error is only logged.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try {
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Error opening browser");
        }
    }

    public void SendEmail(String to, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle mail messages.
        intent.setType("message/rfc822");

        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        try {
            startActivity(Intent.createChooser(intent, "Send mail"));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Error sending email");
        }
    }

    public void rateApp()
    {
        boolean is_googleplay = true;
        String market_type = "google";

        try {
            if (mBundle != null) {
                String bundle_market = mBundle.getString("market");
                if (bundle_market != null) {
                    market_type = bundle_market;
                }
            }
            is_googleplay = market_type.equals("google");
        }
        catch (Throwable e) {
            Log.d(TAG, e.getMessage());
        }

        Log.d(TAG, "Rate app on " + market_type + " market");

        String market_url = is_googleplay ? MARKET_GOOGLE_URL : MARKET_AMAZON_URL;
        String web_url = is_googleplay ? WEB_GOOGLE_URL : WEB_AMAZON_URL;

        try {
            //Open the specific App Page in the store app
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market_url + getPackageName()));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // The web fallback runs outside the try, so a failure here leaves the method.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web_url + getPackageName())));
        } catch (Exception e) {
            Log.e(TAG, "Cannot start an Intent for app rating: " + e.getMessage());
        }
    }

    /**
     * Returns the names of the direct children of path, either the files or the subdirectories.
     * Example: path "data" holding data/a.png and data/sub/x gives ["a.png"] for files_only true
     * and ["sub"] for false. Returns null when listing fails and an empty array when path has no
     * children.
     */
    public String[] listAssets(String path, boolean files_only)
    {
        ArrayList<String> result = new ArrayList<String>();

        String [] list;
        String [] retval = null;

        try {
            list = getAssets().list(path);
            if (list.length > 0) {
                for (String file : list) {
                    // Each child is listed by its path under path. An entry is treated as a
                    // directory when it has children there. Empty directories count as files.
                    String [] sublist = getAssets().list(path.isEmpty() ? file : path + "/" + file);
                    if (sublist.length > 0) {
                        // this is a directory
                        if (files_only == false) result.add(file);
                    } else {
                        // this is a file
                        if (files_only == true) result.add(file);
                    }
                }
            }
        } catch (IOException e) {
            // retval is still null here, so a failed listing returns null rather than an empty
            // array.
            return retval;
        }

        retval = new String[result.size()];
        result.toArray(retval);

        return retval;
    }

    /**
     * getIdentifier returns 0 for an unknown name; -1 comes back only when the lookup throws.
     */
    public int getResourceId(String name,String defType,String defPackage) {
        int identifier = -1;

        try {
            identifier = this.getResources().getIdentifier(name, defType, defPackage);
        } catch (Exception e) {
            e.printStackTrace(); 
        }

        return identifier;
    }

    public void cancelNotification(int nNotificationId) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Cancels a shown notification; an alarm scheduled for this id is left in place.
        notificationManager.cancel(nNotificationId);
        Log.v(TAG, "Cleared notification with id " + nNotificationId);
    }

    public void cancelAllNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.cancelAll();
        Log.v(TAG, "Cancelled all notifications");
    }

    /**
     * Builds the notification now and gives it to NotificationPublisher by broadcast after
     * nTimeSeconds. Returns false if the notification, intent or alarm can't be set up. An unknown
     * icon name gives resource id 0 for the small icon.
     */
    public boolean scheduleNotification(String sTitle,String sContent, String sIconName, int nNotificationId, int nTimeSeconds) {
        int resourceId = getResourceId(sIconName, "drawable", this.getPackageName());
        Log.d(TAG, "Shedule notification: " + sTitle + " " + sContent + " " + nTimeSeconds);

        PendingIntent sender;
        Notification notification;
        try {
            notification = getNotification(sTitle, sContent, resourceId);

            Intent notificationIntent = new Intent(this, NotificationPublisher.class);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, nNotificationId);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
            // The notification id is the request code, so each id keeps its own PendingIntent and
            // alarm; scheduling the same id again replaces its extras and alarm.
            sender = PendingIntent.getBroadcast(this, nNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            Log.e(TAG, "Error schedule notification: " + e.getMessage());
            return false;
        }

        boolean is_ok = true;
        try {
            // 1000L makes the product a long, so large delays don't overflow an int; 3,000,000 s
            // becomes 3,000,000,000 ms. Elapsed realtime ignores wall-clock changes, and the
            // WAKEUP type fires even while the device sleeps.
            long futureInMillis = SystemClock.elapsedRealtime() + (nTimeSeconds * 1000L);
            AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, sender);

            Log.v(TAG, "Created a notification");
        } catch (Exception e) {
            Log.e(TAG, "Error schedule notification: " + e.getMessage());
            is_ok = false;
        }
        return is_ok;
    }

    /**
     * Sets only title, text and small icon; the build result goes into the scheduled broadcast.
     */
    public Notification getNotification(String title, String content, int resourceId) {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(title);
        builder.setContentText(content); 
        builder.setSmallIcon(resourceId); 
        return builder.build(); 
    }

    /**
     * Hook for games that show a splash screen; does nothing here.
     */
    public void hideSplashScreen() {
    }

    /**
     * Reports whether any music is playing on the device, not just this app's music.
     */
    public boolean isMusicPlaying() {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        return am.isMusicActive();
    }

    /**
     * A device is a tablet only if both tests pass: the real screen size, turned to landscape,
     * meets the minimums, and the configured screen layout is large or larger. Example: 1280x800
     * with a large layout gives true; 1024x600 gives false because 600 < 768. Any exception gives
     * false.
     */
    public boolean isTablet() {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point sizePt = new Point();
            // getRealSize includes system decoration areas such as the navigation bar.
            display.getRealSize(sizePt);

            int width = sizePt.x;
            int height = sizePt.y;

            if (width < height) {
                int t = width;
                width = height;
                height = t;
            }

            boolean is_real_tablet = ((width >= mMinTabletWidth) && (height >= mMinTabletHeight));
            Log.d(TAG, "Minimal tablet size is \"large\"");

            // Determine screen size
            int screen_layout_size = getContext().getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK;

            String size_string = "undefined";
            if (screen_layout_size == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                size_string = "small";
            }
            else if (screen_layout_size == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                size_string = "normal";
            }
            else if (screen_layout_size == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                size_string = "large";
            }
            else if (screen_layout_size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                size_string = "xlarge";
            }

            Log.d(TAG, "Device size: " + size_string);


            // Relies on the layout size constants rising from small through xlarge, so large and
            // xlarge both pass.
            boolean is_layout_tablet = (screen_layout_size >= Configuration.SCREENLAYOUT_SIZE_LARGE);

            Log.d(TAG, "Width: " + width + ", Height: " + height);
            Log.d(TAG, "Considered tablet:" + (is_layout_tablet && is_real_tablet));

            return (is_layout_tablet && is_real_tablet);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean showTextInput() {
        // Posts to the main-thread handler so view and keyboard work runs on the UI thread;
        // returns whether the task was queued.
        return mHandler.post(new ShowTextInputTask());
    }

    public boolean HideKeyboard() {
        Message msg = mHandler.obtainMessage();
        msg.arg1 = COMMAND_TEXTEDIT_HIDE;
        // The handler doesn't read obj; only arg1 selects the command.
        msg.obj = 0;
        mHandler.sendMessage(msg);

        // Always returns true, even before the handler has hidden anything.
        return true;
    }

    public boolean IsHackDetected() {
        // The scan runs once per activity instance; later calls return the cached result.
        if (mHackDetector == null) {
            mHackDetector = new HackDetector();
            mHackDetector.testForUnwantedSoftware(this);
        }

        return mHackDetector.isHackDetected();
    }

    public boolean IsKeyboardVisible() {
        return mIsKeyboardVisible;
    }

    public int GetKeyboardHeight() {
        return mKeyboardHeight;
    }

    public boolean hasAudioFocus() {
                return mHasAudioFocus;
    }

    // =========================================
    // expansion pak downloads

    public boolean CheckOBB(){
        // Returns true when this build uses no expansion; otherwise the result comes from the
        // permission and download path.
        Log.d(TAG, "CheckOBB");
        boolean is_ok = true;

        if (mUseExpansionPak) {
            is_ok = checkWriteExternalStoragePermission();
        } else {
            Log.d(TAG, "This build doesn't use expansion");
        }

        return is_ok;
    }

    protected ExpansionDownloadClient CreateExpansionDownloader() {
        // A null downloader makes startObbDownload treat the expansion as ready.
        return null;
    }

    public void DownloadComplete() {
        if (null != mDownloadCompleteCallback) {
            mDownloadCompleteCallback.Call();
            Log.v(TAG, "Download complete");
        }
        // Hides the bar even when no completion callback is set.
        mNavBar.HideNavigationBar();
    }

    public void DownloadProgress(float value) {
        if (null != mDownloadProgressCallback) {
            mDownloadProgressCallback.Call(value);
        }
    }

    public void CantDownload() {
        // Example with the default limit of 3: the first three failures each sleep 2 s on the
        // calling thread and restart the download; the fourth tries a sideloaded OBB and, if none
        // is found, shows a dialog whose OK button exits the app.
        if (mTryDownloadObbCount < mMaxTryDownloadObbCount) {
            ++mTryDownloadObbCount;
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d(TAG, "Retry expansion downloading");
            startObbDownload();
        }
        else if (!trySideLoadExpansion()) { //< if download is failed after all retries, sideloaded expansion can be loaded
            // Not cancelable, so only OK, which exits, dismisses it.
            mAlertDialog = new AlertDialog.Builder(SelrorioActivity.getContext())
                    .setCancelable(false)
                    .setTitle("Download failed")
                    .setMessage("Cannot download expansion, please check your internet connection and try again.")
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            if (null != mAlertDialog)
                                                mAlertDialog.hide();

                                            exitApp();
                                        }
                                    })
                    .create();
            mAlertDialog.show();
        }
    }

    public void cantDownloadUnlicensed() {
        // A license failure gets no retries: either a sideloaded OBB is used or the app exits from
        // the dialog.
        if (!trySideLoadExpansion()) {
            mAlertDialog = new AlertDialog.Builder(SelrorioActivity.getContext())
                .setCancelable(false)
                .setTitle("Download failed")
                .setMessage("Cannot download expansion file because of failed license check.")
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        if (null != mAlertDialog)
                                            mAlertDialog.hide();

                                        exitApp();
                                    }
                                })
                .create();
            mAlertDialog.show();
        }
    }

    public boolean IsOBBReady() {
        return m_IsOBBReady;
    }

    public String getCachePath() {
        return getCacheDir().getAbsolutePath();
    }

    public void setDownloadCompleteCallback(VoidCallback callback) {
        mDownloadCompleteCallback = callback;
    }

    public void setDownloadProgressCallback(ObjectCallback callback) {
        mDownloadProgressCallback = callback;
    }

    public FacebookManager GetFacebookManager() {
        return mFacebookManager;
    }

    public GamesServices GetGamesServices() {
        return mGamesServices;
    }

    public LifeCycle GetLifeCycle() {
        return mLifeCycle;
    }

    /**
     * Returns an empty key here.
     */
    public String getBase64PublicKey() {
        return "";
    }

    /**
     * Only later isTablet calls see the new value.
     */
    public void setMinTabletWidth(int width) {
        mMinTabletWidth = width;
    }

    public void setMinTabletHeight(int height) {
        mMinTabletHeight = height;
    }

    /**
     * Empty hook, called after the built-in handling for each granted permission;
     * onPermissionsDenied does the same for denials.
     */
    public void onPermissionsGranted(String permission) {
    }
    
    public void onPermissionsDenied(String permission) {
    }

    protected GamesServicesImpl CreateGamesServicesImpl() {
        return new GamesServicesImpl();
    }

    public void trackEvent(String category, String action, String label) {
    }

    public void trackPurchase(String store, String item_id, String currency, String price_micros, String purchase_data) {
    }

        /**
         * With mounted external storage the write permission is needed first: if it is already
         * granted the download starts now; if not, a request goes out and
         * onWriteExternalStoragePermissionGranted starts the download later. Without mounted
         * storage the download starts with no permission check.
         */
        private boolean checkWriteExternalStoragePermission() {
        boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Log.d(TAG, "Has SD card: " + hasSDCard);
        boolean is_ok = true;
        if (hasSDCard) {
            if (requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                is_ok = startObbDownload(); // write external storage permission already granted
            } else {
                Log.d(TAG, "Trying to request permissions");
                is_ok = false;
            }
        } else {
            is_ok = startObbDownload();
        }

        return is_ok;
    }

        /**
         * Takes a comma-separated list such as "A,B" and requests only the permissions not yet
         * granted. Returns true only when all were already granted; false means a request is in
         * flight and onRequestPermissionsResult brings the answer.
         */
        public boolean requestPermissions(String permission_names_string) {
                boolean is_all_permission_granted = false;

        // The regex matches a single comma and nothing is trimmed, so spaces stay part of the
        // names.
        String [] permission_names = permission_names_string.split("[,]");
        Log.v(TAG, "Check permissions");
        ArrayList<String> requested_permission_names = new ArrayList<String>();
        for(String permission_name : permission_names)
        {
            if (ContextCompat.checkSelfPermission(this, permission_name) != PackageManager.PERMISSION_GRANTED) {
                requested_permission_names.add(permission_name);

                Log.v(TAG, "Permission not granted yet: " + permission_name);
            }
        }

         if (requested_permission_names.size() > 0) {
             Log.v(TAG, "Requesting permissions");
            String [] permissions = new String [requested_permission_names.size()];
            requested_permission_names.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUEST);
         } else {
                         Log.v(TAG, "All the permissions were already granted");
             is_all_permission_granted = true;
         }
                return is_all_permission_granted;
        }

    @Override
    public void onRequestPermissionsResult(int request_code, String permissions[], int[] grant_results) {
        Log.v(TAG, "onRequestPermissionsResult");
        switch (request_code) {
            case PERMISSIONS_REQUEST: {
                for (int i = 0; i < permissions.length; i++) {
                    String permission_name = permissions[i];
                    if (grant_results[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.v(TAG, "Permissions granted: " + permission_name);
                        permissionGranted(permission_name);
                    } else {
                        Log.v(TAG, "Permissions denied: " + permission_name);
                        permissionDenied(permission_name);
                    }
                }

                return;
            }
        }
    }

    /**
     * Built-in handling runs first, then the public hook.
     */
    private void permissionDenied(String permission_name) {
        if (permission_name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            onWriteExternalStoragePermissionDenied();
        } else if (permission_name.equals(Manifest.permission.GET_ACCOUNTS)) {
            onGetAccountsPermissionDenied();
        }

        onPermissionsDenied(permission_name);
    }

    private void permissionGranted(String permission_name) {
        if (permission_name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            onWriteExternalStoragePermissionGranted();
        } else if (permission_name.equals(Manifest.permission.GET_ACCOUNTS)) {
            onGetAccountsPermissionGranted();
        }

        onPermissionsGranted(permission_name);
    }

    private void onWriteExternalStoragePermissionGranted() {
        startObbDownload();
    }

    /**
     * If the system says a rationale should be shown, the dialog asks again; otherwise the app
     * exits, since the expansion can't be stored.
     */
    private void onWriteExternalStoragePermissionDenied() {
        Log.d(TAG, "onWriteExternalStoragePermissionDenied");
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showRequestWriteExternalStorageRationale();
        } else {
            exitApp();
        }
    }

    private void onGetAccountsPermissionGranted() {
        Log.d(TAG, "onGetAccountsPermissionGranted");
        checkAccountSignIn();
    }

    /**
     * Without a rationale to show, the check is marked complete, so the game goes on without an
     * account.
     */
    private void onGetAccountsPermissionDenied() {
        Log.d(TAG, "onGetAccountsPermissionDenied");
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
            showRequestGetAccountsRationale();
        } else {
            mIsCheckAccountComplete = true;
        }
    }

    /**
     * Not cancelable; the dialog is kept in mAlertDialog so the button listener can hide it.
     */
    protected void showRequestPermissionRationale(String title, String message, DialogInterface.OnClickListener positive_button_listener) {
        Log.v(TAG, "showRequestPermissionRationale");
        mAlertDialog = new AlertDialog.Builder(SelrorioActivity.getContext())
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        positive_button_listener)
                .create();
        mAlertDialog.show();
    }

    protected void showRequestWriteExternalStorageRationale() {
        Log.d(TAG, "showRequestWriteExternalStorageRationale");
        showRequestPermissionRationale(
                "Permission required",
                "This game requires permission to access our data files which are located in your \"external storage\"!\nWithout it the game cannot run.",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (null != mAlertDialog)
                            mAlertDialog.hide();

                        // Asks again, so the answer comes back through onRequestPermissionsResult.
                        requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } });
    }

    protected void showRequestGetAccountsRationale() {
        Log.d(TAG, "showRequestGetAccountsRationale");
        showRequestPermissionRationale(
                "Permission required",
                "This permission is required to check for valid google account existence.",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (null != mAlertDialog)
                            mAlertDialog.hide();

                        requestPermissions(Manifest.permission.GET_ACCOUNTS);
                    } });
    }

    /**
     * The first non-null downloader is cached; a null result isn't cached, so the factory runs
     * again on each call while it returns null.
     */
    protected ExpansionDownloadClient getExpansionDownloader() {
        if (null != mDownloaderClient) {
            return mDownloaderClient;
        }

        return mDownloaderClient = CreateExpansionDownloader();
    }

    /**
     * If forceSideloadedExpansion is set and a sideloaded OBB is found, the downloader isn't used.
     * Otherwise no downloader means the expansion counts as ready, and a downloader's
     * startIfRequired result becomes both the ready flag and the return value.
     */
    public boolean startObbDownload() {
        boolean is_download_started = true;

        boolean is_sideload_forced = mBundle.getBoolean("forceSideloadedExpansion");
        if (!is_sideload_forced || !trySideLoadExpansion()) {

            ExpansionDownloadClient downloader = getExpansionDownloader();
            if (null == downloader) {
                m_IsOBBReady = true; //< no need to download any expansion. Most likely because expansions is not used by the game at all.
                is_download_started = m_IsOBBReady;
            } else {
                // Returns the instance cached in the check just above.
                m_IsOBBReady = getExpansionDownloader().startIfRequired();
                is_download_started = m_IsOBBReady;
            }
        }

        return is_download_started;
    }

    /**
     * Runs only when allowSideloadedExpansion is set. It looks in the external obb directory for
     * this package first, then in the same relative path under the app's files directory. On a
     * find it marks the OBB ready and calls DownloadComplete, since no downloader will report
     * completion.
     */
    private boolean trySideLoadExpansion() {
        boolean is_sideload_allowed = false;
        if (mBundle != null) {
            is_sideload_allowed = mBundle.getBoolean("allowSideloadedExpansion");
        }

        boolean is_side_loaded = false;
        if (is_sideload_allowed) {
            boolean is_obb_found = searchForSideloadedObb(Environment.getExternalStorageDirectory() + "/Android/obb/" + getPackageName());
            if (!is_obb_found) {
                is_obb_found = searchForSideloadedObb(SelrorioActivity.getContext().getFilesDir() + "/Android/obb/" + getPackageName());
            }

            if (is_obb_found) {
                m_IsOBBReady = true;
                is_side_loaded = true;
                DownloadComplete();     //< there was no complete signal received from downloads. Inform the game about complete.
            }
        }

        return is_side_loaded;
    }

    private boolean searchForSideloadedObb(final String path) {
        File dir = new File(path);

        boolean is_obb_found = false;
        Log.d(TAG, "Searching for alternative obb in " + Environment.getExternalStorageDirectory() + "/Android/obb/" + getPackageName());
        File[] list = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String name) {
                Log.d(TAG, "File : " + name);
                // Accepts names that start with "main." or "temp.main" and end with ".obb", e.g.
                // "main.5.game.obb", and rejects "patch.5.game.obb".
                return (name.startsWith("main.") || name.startsWith("temp.main")) && name.endsWith(".obb");
            }
        });

        // listFiles returns null when the directory doesn't exist or can't be read; that counts as
        // not found.
        if (list != null) {
            for (File file : list) {
                Log.d(TAG, "Found main*.obb : " + file);
            }

            if (list.length > 0) {
                is_obb_found = true;
            }
        }
        return is_obb_found;
    }

    /**
     * Preloads NativeActivity library. Based on 'activity#lib_name' meta-data.
     */
    private void preloadLibrary() {
        // "main" is used unless the activity's android.app.lib_name meta-data names another
        // library; NativeActivity reads the same key.
        String libName = "main";
        ActivityInfo ai;
        try {
            ai = getPackageManager().getActivityInfo(
                    getIntent().getComponent(), PackageManager.GET_META_DATA);

            if (ai.metaData != null) {
                String ln = ai.metaData.getString("android.app.lib_name");
                if (ln != null)
                    libName = ln;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Wraps the failure in an unchecked exception, which ends onCreate before the base
            // activity is created.
            throw new RuntimeException("Error getting activity info", e);
        }

        Log.d(TAG, "Loading lib: " + libName);
        System.loadLibrary(libName);
    }

    //-----------------
    // Facebook
    //-----------------

    private void CheckForFacebook() {
        int appIdResource = getResources().getIdentifier("facebook_app_id", "string", getPackageName());

        if(appIdResource != 0) { // 0 means it doesn't exist, so if it's nonzero
            Log.d(TAG, "Creating Facebook manager");

            mFacebookManager = new FacebookManager(this);
        }
    }

    //-----------------
    // Text input
    //-----------------

    static protected View mTextEdit = null;
    /**
     * Created with the activity on the main thread, so its messages run there.
     */
    Handler mHandler = new CommandHandler();

    /**
     * Static, so it holds no reference to an activity; it reaches one through getContext and does
     * nothing when that is null. Only the hide command is handled here; other messages go to the
     * base Handler.
     */
    static protected class CommandHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Context context = getContext();

            if (context != null) {
                if (msg.arg1 == COMMAND_TEXTEDIT_HIDE) {
                    if (mTextEdit != null) {
                        mTextEdit.setVisibility(View.GONE);

                        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mTextEdit.getWindowToken(), 0);
                    }
                } else {
                    super.handleMessage(msg);
                }
            }
        }
    };

    /**
     * Creates the edit view once per activity, since onDestroy clears mTextEdit. Each run makes
     * the view visible, focuses it and opens the soft keyboard for it; focus comes first because
     * the keyboard attaches to the focused view.
     */
    static class ShowTextInputTask implements Runnable {
        @Override
        public void run() {
            if (mSingleton != null) {
                // A 1x1 view can take focus and keyboard input without covering the native
                // content.
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(1, 1);
                if (mTextEdit == null) {
                    mTextEdit = new DummyEdit(getContext());
                    mSingleton.addContentView(mTextEdit, params);
                }

                mTextEdit.setVisibility(View.VISIBLE);
                mTextEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mTextEdit, 0);
            }
        }
    }
}
