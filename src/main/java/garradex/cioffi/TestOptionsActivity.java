/*
 * Activity of developer test controls: buttons route call audio, start the SIP client, place or
 * mock calls, send numbered API requests, read and set the log level, unlock admin, reconnect to a
 * typed API host, show a long sample message, arm screenshot scripts and export app files. Replies
 * to API requests come back as EventBus events while the activity is started, and each handler
 * moves its UI update onto the main thread. Screenshot and export buttons only set flags and ask
 * for storage permission; PermissionManager later calls permissionGranted, which launches
 * CioffiActivity when a script is armed and otherwise writes a zip.
 */
package garradex.cioffi;

import garradex.buslogic.sip.SIPConnectionState;
import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.GetLogLevelResponse;
import beam.cioffiapilib.api.GetMessageResponse;
import beam.cioffiapilib.api.SetLogLevelRequest;
import beam.cioffiapilib.api.UnlockRestrictionRequest;
import beam.cioffiapilib.connection.ConnectionManager;
import beam.cioffiapilib.events.GetLogLevelResponseEvent;
import beam.cioffiapilib.events.SetLogLevelResponseEvent;
import beam.cioffiapilib.events.UnlockRestrictionResponseEvent;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.Preferences;
import garradex.buslogic.events.SIPConnectionStateEvent;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.permission.PermissionListener;
import garradex.buslogic.permission.PermissionManager;
import garradex.buslogic.sip.AudioRouteUtils;
import garradex.buslogic.sip.SIPConfig;
import garradex.buslogic.sip.SIPProxy;
import garradex.buslogic.utils.FileUtils;
import garradex.cioffi.call.CallActivity;
import garradex.cioffi.messaging.MessagingUtils;
import garradex.cioffi.utils.AlertUtils;
import garradex.cioffi.utils.CioffiUtils;

public class TestOptionsActivity extends AppCompatActivity implements PermissionListener {

    /**
     * Log tag is the simple class name, "TestOptionsActivity".
     */
    private static final String TAG = TestOptionsActivity.class.getSimpleName();

    /**
     * Holds the API host: filled from shared preferences in onResume, saved back in onPause, and
     * read by the connect button.
     */
    private EditText etAPIHost;
    /**
     * Shows "Connected" or "Not Connected", set once in onCreate from SIPProxy and again on each
     * SIP state event.
     */
    private TextView tvSIPStatus;

    /**
     * Script ids stored in runScreenShotScript; permissionGranted treats 0 and the initial -1
     * alike, as no script armed.
     */
    public static final int SCREENSHOT_SCRIPT_NOTHING = 0;
    public static final int SCREENSHOT_SCRIPT_ALLTABS = 1;
    public static final int SCREENSHOT_SCRIPT_ALERTS = 2;
    public static final int SCREENSHOT_SCRIPT_DASHBOARD = 3;
    public static final int SCREENSHOT_SCRIPT_SETTINGS = 4;
    public static final int SCREENSHOT_SCRIPT_CALLS = 5;
    /**
     * Static, so the armed script outlives this instance; the screenshot buttons set it and
     * nothing in this class ever resets it, so once armed, every later storage grant reopens
     * CioffiActivity.
     */
    public static int runScreenShotScript = -1;
    /**
     * True only after the "all" button, which pairs it with SCREENSHOT_SCRIPT_ALLTABS; each other
     * screenshot button clears it.
     */
    public static boolean runAll = false;

    public static Long contactFavoriteId = 0l;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_options);

        etAPIHost = findViewById(R.id.etAPIHost);
        final Button btnIncomingCall = findViewById(R.id.btnIncomingCall);
        final Button btnOutgoingCall = findViewById(R.id.btnOutgoingCall);
        final Button btnSendRequest = findViewById(R.id.btnSendRequest);
        final Button btnGetInternalLog = findViewById(R.id.btnGetInternalLog);
        final Button btnScreenshotTabs = findViewById(R.id.btnScreenshotTabs);
        final Button btnScreenshotDashboard = findViewById(R.id.btnScreenshotDashboard);
        final Button btnScreenshotAlerts = findViewById(R.id.btnScreenshotAlerts);
        final Button btnScreenshotSettings = findViewById(R.id.btnScreenshotSettings);
        final Button btnScreenshotAll = findViewById(R.id.btnScreenshotAll);
        final Button btnScreenshotCall = findViewById(R.id.btnScreenshotCall);
        final Button btnCallNumber = findViewById(R.id.btnCallNumber);
        final Button btnSIPConnect = findViewById(R.id.btnSIPConnect);

        final Button btnSIPAudioFile = findViewById(R.id.btnSIPAudioFile);

        final Button btnRouteAudioSpeaker = findViewById(R.id.btnRouteAudioSpeaker);
        final Button btnRouteAudioEarpiece = findViewById(R.id.btnRouteAudioEarpiece);
        final Button btnGetAudioRoute = findViewById(R.id.btnGetAudioRoute);

        // Each audio button builds a new AudioRouteUtils on the application context, so no audio
        // state is kept between clicks.
        btnRouteAudioSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioRouteUtils audioRouteUtils = new AudioRouteUtils(getApplicationContext());
                audioRouteUtils.useSpeaker(true);
            }
        });

        btnRouteAudioEarpiece.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioRouteUtils audioRouteUtils = new AudioRouteUtils(getApplicationContext());
                audioRouteUtils.useEarPiece();
            }
        });

        btnGetAudioRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioRouteUtils audioRouteUtils = new AudioRouteUtils(getApplicationContext());


                // Toast text is the audio mode, then " - ", then the current route, both as
                // AudioRouteUtils reports them.
                String route = audioRouteUtils.getAudioMode() + " - " + audioRouteUtils.getAudioRoute();
                Toast.makeText(getApplicationContext(), route, Toast.LENGTH_SHORT).show();

            }
        });

        tvSIPStatus = findViewById(R.id.tvSIPStatus);
        final EditText etCallNumber = findViewById(R.id.etCallNumber);
        final EditText etSendRequest = findViewById(R.id.etSendRequest);
        final Button btnHugeSMS = findViewById(R.id.btnHugeSMS);
        etLogFilter = findViewById(R.id.etLogFilter);

        btnSIPConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getApplicationContext();
                // The SIP settings come from ConnectionInfo built on the application context, not
                // from any field of this screen.
                SIPConfig sipConfig = ConnectionInfo.createSIPConfig(TestOptionsActivity.this.getApplicationContext(), false);
                String callerName = getString(R.string.call_display_name_unknown);
                // True when the installed app carries FLAG_DEBUGGABLE; the bit test gives false
                // for a release build without that flag.
                boolean isDebugBuild = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                // Hands over CallActivity as the activity to open for calls, plus fixed button
                // labels, drawable ids and the "unknown" display name for callers.
                SIPProxy.startSIPClient(context, sipConfig, CallActivity.class, "Answer", "Reject", "Incoming", R.drawable.ic_lockscreen_answer_normal, R.drawable.reject_call_hang_up, R.drawable.status_bar_satellite_voice_mode, callerName, isDebugBuild);
            }
        });

        btnCallNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // findViewById yields null when the layout lacks the view; the guard then makes
                // the click do nothing.
                if (etCallNumber != null) {
                    CioffiUtils.initiateCall(TestOptionsActivity.this, etCallNumber.getText().toString());
                }
            }
        });

        btnHugeSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHugeMessage();
            }
        });

        btnSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed number becomes the header's request type, with 1 as the second header
                // value as in every request here; for example typing 7 sends a bare request of
                // type 7, and empty text sends nothing.
                if (!etSendRequest.getText().toString().equals(""))
                    APIManager.request(new APIRequest(new APIRequest.header(Integer.parseInt(etSendRequest.getText().toString()), 1)));
            }
        });

        btnOutgoingCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CallActivity straight away with a fixed number and the outgoing flag,
                // without going through SIP; FLAG_ACTIVITY_NO_HISTORY keeps it out of the back
                // stack once the user leaves it.
                Intent intent = new Intent(TestOptionsActivity.this.getApplicationContext(), CallActivity.class);
                intent.putExtra("extra_phone_no", "+61491570006");
                intent.putExtra("extra_is_outgoing_call", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
            }
        });

        final Button btnRefreshLogs = findViewById(R.id.btnRefreshLogs);
        btnRefreshLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rereads logcat with whatever filter text is in the box at click time.
                updateLogs(etLogFilter.getText().toString());
            }
        });

        final EditText etLogLevel = findViewById(R.id.etLogLevel);
        final Button btnSetLogLevel = findViewById(R.id.btnSetLogLevel);
        btnSetLogLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or non-numeric text in the level box is ignored and no request is sent.
                try {
                    // The typed level goes out in a SetLogLevelRequest; the reply arrives in
                    // onSetLogLevelResponseEvent.
                    APIManager.request(new SetLogLevelRequest(new APIRequest.header(API.SETLOGLEVEL_REQUEST, 1), Integer.parseInt(etLogLevel.getText().toString())));
                } catch (NumberFormatException e) {
                    LogManager.getInstance().log(Log.DEBUG, TAG, "Invalid log level: " + etLogLevel.getText().toString());
                }
            }
        });

        // Shows the current log level number, written only by updateLogLevel.
        tvLogLevel = findViewById(R.id.tvLogLevel);

        final Button btnDownloadLog = findViewById(R.id.btnDownloadLog);
        btnDownloadLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from etPath when clicked; updateLogLevel fills that box with the
                // path in the last log-level response, so a refresh changes what gets fetched.
                AsyncHttpGet get = new AsyncHttpGet(etPath.getText().toString());
                AsyncHttpClient.getDefaultInstance().executeString(get, new AsyncHttpClient.StringCallback() {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, final String result) {
                        // On failure only a stack trace is printed and no dialog appears.
                        if (e != null) {
                            e.printStackTrace();
                            return;
                        }

                        // The callback runs on the client's thread; the dialog needs the UI thread
                        // and this activity's window.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertUtils.showOKDialog(TestOptionsActivity.this, "Response", result);
                            }
                        });
                    }
                });
            }
        });

        // Binding etPath after the download listener is created is fine, since the listener reads
        // the field only when clicked.
        etPath = findViewById(R.id.etPath);

        Button btnAdminAuth = findViewById(R.id.btnAdminAuth);
        btnAdminAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an unlock request carrying only a fixed password, with the three other
                // arguments null; onUnlock shows the outcome.
                UnlockRestrictionRequest.restriction restriction = new UnlockRestrictionRequest.restriction();
                restriction.password = "password";
                APIManager.request(new UnlockRestrictionRequest(new APIRequest.header(API.UNLOCKRESTRICTION_REQUEST, 1), restriction, null, null, null));
            }
        });

        Button btnConnect = findViewById(R.id.btnConnect);
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running client is stopped before a new one starts against the typed host on
                // port 51234, and the activity then closes.
                ConnectionManager.stopClient();
                ConnectionManager.startClient(getApplicationContext(), etAPIHost.getText().toString(), 51234);
                finish();
            }
        });

        // Only afterTextChanged does work: each edit, even one character, reruns the full logcat
        // read with the new text.
        etLogFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateLogs(editable.toString());
            }
        });

        btnGetInternalLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks a log export as wanted; the zip is written in permissionGranted only if no
                // screenshot script is armed.
                getLogs = true;
                Permissions.requestFilePermission(getApplicationContext());
            }
        });

        btnScreenshotDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Screenshot buttons only arm a script and ask for storage permission;
                // CioffiActivity is opened from permissionGranted once it is granted.
                runScreenShotScript = SCREENSHOT_SCRIPT_DASHBOARD;
                runAll = false;
                Permissions.requestFilePermission(getApplicationContext());
            }
        });

        btnScreenshotTabs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runScreenShotScript = SCREENSHOT_SCRIPT_ALLTABS;
                runAll = false;
                Permissions.requestFilePermission(getApplicationContext());
            }
        });

        btnScreenshotAlerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runScreenShotScript = SCREENSHOT_SCRIPT_ALERTS;
                runAll = false;
                Permissions.requestFilePermission(getApplicationContext());
            }
        });

        btnScreenshotSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runScreenShotScript = SCREENSHOT_SCRIPT_SETTINGS;
                runAll = false;
                Permissions.requestFilePermission(getApplicationContext());
            }
        });

        btnScreenshotAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "All" arms the tabs script and also sets runAll, the one case where runAll ends
                // up true.
                runScreenShotScript = SCREENSHOT_SCRIPT_ALLTABS;
                runAll = true;
                Permissions.requestFilePermission(getApplicationContext());
            }
        });

        btnScreenshotCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runScreenShotScript = SCREENSHOT_SCRIPT_CALLS;
                runAll = false;
                Permissions.requestFilePermission(getApplicationContext());
            }
        });

        // Registers for permission callbacks; onDestroy removes the listener so the manager stops
        // calling a dead activity.
        PermissionManager.getInstance().addPermissionListener(this);

        // Initial status is read once here; later changes come through onSIPStateChanged.
        tvSIPStatus.setText(
                SIPProxy.getConnectionState() == SIPConnectionState.SIP_CONNECTION_STATE_CONNECTED ? "Connected" : "Not Connected");
    }

    /**
     * Builds a message response locally and shows it through the normal new-message alert; no
     * request is sent and nothing is stored.
     */
    public void showHugeMessage() {
        GetMessageResponse getMessageResponse = new GetMessageResponse();

        getMessageResponse.message = new GetMessageResponse.message();

        // Field values are set by hand only to fill the object for display; time is left empty.
        getMessageResponse.message.direction = 1;
        getMessageResponse.message.number = "12345";
        getMessageResponse.message.read = false;

        getMessageResponse.message.transport = 0;

        getMessageResponse.message.time = "";

        // Long multi-paragraph text, with one paragraph repeated many times, to see how the alert
        // copes with a very large body.
        getMessageResponse.message.text = "Lorem ipsum dolor sit amet, epicuri sententiae ei qui, novum facilisi mandamus mea no. Per aliquip feugait dissentiet in, amet animal laoreet id sea. Ei sed elit mediocritatem, viris invenire constituto nam an, sit quem nostrud eu. Vix ex officiis periculis. Quo te mazim eligendi inciderint. Tamquam labitur et pro.\n" +
                "\n" +
                "Ea intellegat conclusionemque est, et fugit homero invenire vis. Ut qui aeterno legendos, no tritani vocibus sed. Ad sed alii expetenda, ius an adipisci delicatissimi. Veritus ullamcorper eum id, audiam feugait conclusionemque mei no, case minimum salutandi in quo. Nam dicit deterruisset ne. Ad ius dictas sensibus repudiare, nec an tale omnesque copiosae.\n" +
                "\n" +
                "Ea eam unum persequeris, noster fabellas repudiare ea eum. Ignota perfecto sententiae his in, ex sed illud iusto quaeque. Accumsan partiendo qualisque eu sit, te mentitum pertinax mea. Everti honestatis accommodare ut cum, purto erant affert eos ad, ut eam feugait iracundia liberavisse. Doming impedit pri cu, assentior rationibus in has. Recusabo contentiones nam cu.\n" +
                "\n" +
                "Vix aliquid inermis democritum in. Et modo iudico has, platonem elaboraret assueverit mei at, eum ex enim recteque signiferumque. Ex nonumy volutpat adversarium sit, cu pro tota justo iusto. At malis inani petentium eum, in fabulas efficiendi sed. Quo te legimus conceptam, vim etiam iracundia ea. Dolorum dignissim per ne.\n" +
                "\n" +
                "Vix aliquid inermis democritum in. Et modo iudico has, platonem elaboraret assueverit mei at, eum ex enim recteque signiferumque. Ex nonumy volutpat adversarium sit, cu pro tota justo iusto. At malis inani petentium eum, in fabulas efficiendi sed. Quo te legimus conceptam, vim etiam iracundia ea. Dolorum dignissim per ne.\n" +
                "\n" +
                "Vix aliquid inermis democritum in. Et modo iudico has, platonem elaboraret assueverit mei at, eum ex enim recteque signiferumque. Ex nonumy volutpat adversarium sit, cu pro tota justo iusto. At malis inani petentium eum, in fabulas efficiendi sed. Quo te legimus conceptam, vim etiam iracundia ea. Dolorum dignissim per ne.\n" +
                "\n" +
                "Vix aliquid inermis democritum in. Et modo iudico has, platonem elaboraret assueverit mei at, eum ex enim recteque signiferumque. Ex nonumy volutpat adversarium sit, cu pro tota justo iusto. At malis inani petentium eum, in fabulas efficiendi sed. Quo te legimus conceptam, vim etiam iracundia ea. Dolorum dignissim per ne.\n" +
                "\n" +
                "Vix aliquid inermis democritum in. Et modo iudico has, platonem elaboraret assueverit mei at, eum ex enim recteque signiferumque. Ex nonumy volutpat adversarium sit, cu pro tota justo iusto. At malis inani petentium eum, in fabulas efficiendi sed. Quo te legimus conceptam, vim etiam iracundia ea. Dolorum dignissim per ne.\n" +
                "\n" +
                "Vix aliquid inermis democritum in. Et modo iudico has, platonem elaboraret assueverit mei at, eum ex enim recteque signiferumque. Ex nonumy volutpat adversarium sit, cu pro tota justo iusto. At malis inani petentium eum, in fabulas efficiendi sed. Quo te legimus conceptam, vim etiam iracundia ea. Dolorum dignissim per ne.\n" +
                "\n" +
                "Vix aliquid inermis democritum in. Et modo iudico has, platonem elaboraret assueverit mei at, eum ex enim recteque signiferumque. Ex nonumy volutpat adversarium sit, cu pro tota justo iusto. At malis inani petentium eum, in fabulas efficiendi sed. Quo te legimus conceptam, vim etiam iracundia ea. Dolorum dignissim per ne.\n" +
                "\n" +
                "Vix aliquid inermis democritum in. Et modo iudico has, platonem elaboraret assueverit mei at, eum ex enim recteque signiferumque. Ex nonumy volutpat adversarium sit, cu pro tota justo iusto. At malis inani petentium eum, in fabulas efficiendi sed. Quo te legimus conceptam, vim etiam iracundia ea. Dolorum dignissim per ne.\n" +
                "\n" +
                "Vix aliquid inermis democritum in. Et modo iudico has, platonem elaboraret assueverit mei at, eum ex enim recteque signiferumque. Ex nonumy volutpat adversarium sit, cu pro tota justo iusto. At malis inani petentium eum, in fabulas efficiendi sed. Quo te legimus conceptam, vim etiam iracundia ea. Dolorum dignissim per ne.\n" +
                "\n" +
                "Vix aliquid inermis democritum in. Et modo iudico has, platonem elaboraret assueverit mei at, eum ex enim recteque signiferumque. Ex nonumy volutpat adversarium sit, cu pro tota justo iusto. At malis inani petentium eum, in fabulas efficiendi sed. Quo te legimus conceptam, vim etiam iracundia ea. Dolorum dignissim per ne.\n" +
                "\n" +
                "Soluta nostrum sententiae ea vel, no vis hinc eripuit offendit. Enim numquam vis et, in labitur omnesque inciderint eos. Te qualisque accusamus usu, cu nec populo salutandi dissentias. Mei no malis scribentur definitiones, ne vel exerci inciderint. Quot iisque dignissim quo cu.";

        MessagingUtils.showNewMessageAlert(TestOptionsActivity.this, getMessageResponse);
    }

    /**
     * Logs the raw request code, permissions and results, then forwards them to PermissionManager,
     * whose listeners include this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogManager.getInstance().log(Log.VERBOSE, TAG, "onRequestPermissionsResult, requestCode: " + requestCode + ", permissions: " + Arrays.toString(permissions) + ", grantResults: " + Arrays.toString(grantResults));
        PermissionManager.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Dumps logcat once with "logcat -d" and keeps only client API traffic whose JSON passes the
     * filter, replacing tvLogCat's text with the result.
     */
    private void updateLogs(String filter) {
        try {
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), Charset.forName("UTF-8")));

            StringBuilder log = new StringBuilder();
            // api holds the text from the first "{" of the latest line that had one; a line that
            // passes the test below always contains "{", so api then comes from that same line.
            String line = "";
            String api = "";
            while ((line = bufferedReader.readLine()) != null) {
                // Example: a line ending in [Client] wrote {"type":7} sets api to {"type":7}.
                if (line.contains("{"))
                    api = line.substring(line.indexOf("{"));

                // client API traffic, skipping a few frequent message types
                if (line.contains("[Client]") && line.contains("{") && (
                        !api.contains("type\":25") &&
                        !api.contains("type\":19") &&
                        !api.contains("type\":62")
                )) {
                    // An empty filter keeps every passing line; otherwise it is a plain substring
                    // match on the JSON part only, not on the whole logcat line.
                    if (filter.equals("") || api.contains(filter)) {
                        // Lines containing "wrote" are tagged SENT, all others RECV, so {"type":7}
                        // above becomes SENT:{"type":7}; each "¥¥" then starts a new indented
                        // line.
                        log.append(((line.contains("wrote") ? "SENT:" : "RECV:") + api + "\n")
                                .replace("¥¥", "\n\t¥¥"));
                    }
                }
            }

            // The view's text is replaced each call, not appended, so an empty result clears it.
            TextView tvLogCat = findViewById(R.id.tvLogCat);
            tvLogCat.setText(log.toString());

            // The reader is closed only after the text is shown; an IOException just prints its
            // trace and leaves the view as it was.
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the level and copies the response's path into etPath, which the download button later
     * uses as its URL.
     */
    private void updateLogLevel(GetLogLevelResponse getLogLevelResponse) {
        tvLogLevel.setText(String.valueOf(getLogLevelResponse.log.level));
        etPath.setText(getLogLevelResponse.log.path);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause writes the same file and key, so the host typed here
        // survives between visits, with "we.local" used until something is saved.
        SharedPreferences preferences = getSharedPreferences("CIOFFI_PREFS", MODE_PRIVATE);
        etAPIHost.setText(preferences.getString("API_HOST", "we.local"));

        updateLogs(etLogFilter.getText().toString());

        // The cached status is shown first; the fresh GETLOGLEVEL request below then updates it
        // through onGetLogLevelResponseEvent.
        updateLogLevel(CioffiStatus.getLogLevel());

        // Both requests are resent on each resume, not just the first time.
        APIManager.request(new APIRequest(new APIRequest.header(API.GETLOGLEVEL_REQUEST, 1)));
        APIManager.request(new APIRequest(new APIRequest.header(API.GETRESTRICTIONSETTINGS_REQUEST, 1)));

        // Storage permission is requested on every resume, and any exception from the request is
        // swallowed. Because of this, a pending screenshot script or log export can run as soon as
        // the activity comes back. Permiso asks through this activity, which also forwards the result.
        PermissionManager.getInstance().setActivity(this);
        try {
            Permissions.requestFilePermission(getApplicationContext());
        } catch (Exception e) {
        }

    }

    private EditText etLogFilter;

    private TextView tvLogLevel;

    private EditText etPath;

    @Override
    public void onPause() {
        // The host is saved before super.onPause so the next onResume reads it back.
        Preferences.saveString(getSharedPreferences("CIOFFI_PREFS", MODE_PRIVATE), "API_HOST", etAPIHost.getText().toString());
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are only received between onStart and onStop; the handlers use runOnUiThread
        // because with plain @Subscribe EventBus calls them on the posting thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Matches the addPermissionListener call in onCreate.
        PermissionManager.getInstance().removePermissionListener(this);

        super.onDestroy();
    }

    /**
     * The whole response is cached in CioffiStatus first, so onResume can show it next time before
     * any new reply.
     */
    @Subscribe
    public void onGetLogLevelResponseEvent(final GetLogLevelResponseEvent getLogLevelResponseEvent) {
        CioffiStatus.setLogLevel(getLogLevelResponseEvent.getLogLevelResponse);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLogLevel(getLogLevelResponseEvent.getLogLevelResponse);
            }
        });
    }

    @Subscribe
    public void onSetLogLevelResponseEvent(SetLogLevelResponseEvent setLogLevelResponseEvent) {
        // Only the level from the set reply is cached, and the view then reads the cached status
        // back from CioffiStatus.
        CioffiStatus.setLogLevel(setLogLevelResponseEvent.setLogLevelResponse.log.level);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateLogLevel(CioffiStatus.getLogLevel());
            }
        });
    }

    @Subscribe
    public void onUnlock(UnlockRestrictionResponseEvent unlockRestrictionResponseEvent) {
        // The toast appears only when the reply has an admin part with result 0; any other reply
        // shows nothing.
        if (unlockRestrictionResponseEvent.unlockRestrictionResponse.admin != null &&
                unlockRestrictionResponseEvent.unlockRestrictionResponse.admin.result == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "ADMIN AUTHORIZED", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Subscribe
    public void onSIPStateChanged(final SIPConnectionStateEvent sipConnectionStateEvent) {
        // The view is changed on the UI thread because the event may arrive on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvSIPStatus.setText(
                        sipConnectionStateEvent.connectionState == SIPConnectionState.SIP_CONNECTION_STATE_CONNECTED ? "Connected" : "Not Connected");
            }
        });
    }

    /**
     * Set by the internal-log button and cleared only when an export runs.
     */
    private boolean getLogs;

    @Override
    public void permissionGranted(String permission) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "STORAGE Permission Granted: " + permission);

        // Only the write-storage grant acts; any other granted permission is just logged.
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // An armed script takes priority: CioffiActivity opens and getLogs stays set, so no
            // export happens until no script is armed.
            if (runScreenShotScript != -1 && runScreenShotScript != SCREENSHOT_SCRIPT_NOTHING) {
                startActivity(new Intent(getApplicationContext(), CioffiActivity.class));
            } else {
                if (getLogs) {
                    getLogs = false;
                    // The name is "DEV_" plus the current epoch milliseconds plus ".zip", placed
                    // in the public Downloads directory.
                    String filename = "DEV_" + System.currentTimeMillis() + ".zip";
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    String path = file.getPath() + File.separator + filename;

                    // Zips every file under the app's private files directory into that path;
                    // scanning and the Downloads entry happen only when zipping reports success.
                    if (FileUtils.zipAllFilesAtPath(getFilesDir().getPath(), path)) {
                        // Media scanning lets other apps find the new file; the callback only logs
                        // the path and URI.
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        LogManager.getInstance().log(Log.VERBOSE, TAG, "Scanned " + path + ":");
                                        LogManager.getInstance().log(Log.VERBOSE, TAG, "-> uri=" + uri);
                                    }
                                });

                        File srcFile = new File(path);
                        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        // Registers the zip with DownloadManager, using the file name as both
                        // title and description, MIME type application/zip, and a visible
                        // notification.
                        manager.addCompletedDownload(srcFile.getName(), srcFile.getName(), true, "application/zip", srcFile.getAbsolutePath(), srcFile.length(), true);
                    }

                    // The toast appears whether or not the zip succeeded.
                    Toast.makeText(getApplicationContext(), "Log copied to storage", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void permissionDenied(String permission) {
        // Only logs; the armed script and getLogs flags stay set, so a later grant, such as the
        // request on each resume, still acts on them.
        LogManager.getInstance().log(Log.DEBUG, TAG, "File Permission Denied");
    }
}
