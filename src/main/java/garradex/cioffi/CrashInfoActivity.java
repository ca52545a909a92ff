package garradex.cioffi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import garradex.buslogic.log.LogManager;
import garradex.buslogic.notification.NotificationHandler;
import garradex.buslogic.sip.SIPProxy;

/**
 * This activity is started when the Application crashes, and shows
 * a crash info with the option to restart the application.
 * 
 *
 */
public class CrashInfoActivity extends AppCompatActivity {

    private final String TAG = CrashInfoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crash_info);

        // Any exception during cleanup or view setup is caught and logged so the crash screen itself
        // cannot crash. If view setup fails, the button may have no listener.
        try {

            // The SIP session and notifications from the crashed run are cleared before the
            // restart option is offered.
            try {
                SIPProxy.terminate(false, "CrashActivity");
                NotificationHandler.getInstance(this.getApplicationContext()).cancelAll();
            } catch (Exception e) {
                Log.e(TAG, "Cleanup after crash failed", e);
            }

            Button restartButton = ((Button) findViewById(R.id.btnRestartApp));

            if (restartButton != null) {
                restartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The stack trace is logged only when the user taps restart, not when this
                        // screen opens.
                        LogManager.getInstance().log(
                                Log.ERROR,
                                TAG,
                                CustomActivityOnCrash.getStackTraceFromIntent(CrashInfoActivity.this.getIntent()));

                        // kill app if restarting is not possible
                        Class<? extends Activity> restartActivity = CustomActivityOnCrash.getRestartActivityClassFromIntent(CrashInfoActivity.this
                                .getIntent());
                        // Without a restart activity in the intent, the app is closed instead of
                        // restarted.
                        if (restartActivity != null) {
                            final Intent intent = new Intent(CrashInfoActivity.this, restartActivity);
                            CustomActivityOnCrash.restartApplicationWithIntent(CrashInfoActivity.this, intent);
                        } else {
                            CustomActivityOnCrash.closeApplication(CrashInfoActivity.this);
                        }
                    }

                });

            }

        } catch (Exception e) {
            Log.e(TAG, "Crash screen setup failed", e);
        }

    }

}
