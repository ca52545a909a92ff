package garradex.cioffi;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.log.LogManager;

/**
 * <p>
 * This class controls Application level operations. All components belonging to the same application run in the same process and a common context can be fetched using {@link #getApplicationContext()}.
 * </p>
 * 
 *
 */
public class CioffiApplication extends MultiDexApplication {

    private static final String TAG = CioffiApplication.class.getSimpleName();

    /* (non-Javadoc)
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        // The framework requires super.onCreate() to run first.
        super.onCreate();
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Initializing Application");

        // Initialize the crash handling library (opens the CrashInfoActivity on uncaught exceptions)
        CustomActivityOnCrash.install(this);
        // CrashInfoActivity replaces the library's default error screen for uncaught exceptions.
        CustomActivityOnCrash.setErrorActivityClass(CrashInfoActivity.class);
        // The crash screen also opens when the app crashes while in the background.
        CustomActivityOnCrash.setLaunchErrorActivityWhenInBackground(true);

        // install the 'default event bus' (silencing log output for events without subscribers)
        EventBus.builder().logNoSubscriberMessages(false).installDefaultEventBus();
    }
}
