/*
 * Lets the user pull the device's log archive onto the phone as a zip in the public Downloads
 * folder. A tap on the download button either starts or cancels. Starting sends a get-log request,
 * and the GetLogResponseEvent that follows carries a path that Ion downloads into a timestamped
 * .tar in app-internal storage while a percentage is shown. On success an AsyncTask zips the tar
 * and txt files of that storage into Downloads, registers the zip with the media scanner and
 * DownloadManager, and deletes the tar. The progress circle's final animation then ends in a
 * snackbar that opens the downloads list. The running, cancelDownload and downloadTask fields
 * carry the state shared by the click handler, the event handler and the callbacks.
 * PermissionManager results switch between the logs card and two storage-permission cards.
 */
package garradex.cioffi.dashboard;

import garradex.cioffi.settings.enums.SettingsTransaction;
import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.events.GetLogResponseEvent;

import com.github.jorgecastilloprz.FABProgressCircle;
import com.github.jorgecastilloprz.listeners.FABProgressListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;
import java.util.concurrent.CancellationException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.events.SettingsTransactionEvent;
import garradex.buslogic.events.TabNavigationEvent;
import garradex.buslogic.events.UserAlertEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.permission.PermissionListener;
import garradex.buslogic.permission.PermissionManager;
import garradex.buslogic.utils.FileUtils;
import garradex.buslogic.utils.HelpUtils;
import garradex.cioffi.Permissions;
import garradex.cioffi.R;
import garradex.cioffi.utils.AlertUtils;

/**
 * Implements PermissionListener so PermissionManager can report storage permission results while
 * the listener is added, between onStart and onStop.
 */
public class LogsFragment extends Fragment implements PermissionListener {

    private static final String TAG = LogsFragment.class.getSimpleName();

    //View References
	private CardView cvFilePermissionDenied;
    /**
     * Shown instead of the retry card when the system will no longer show the permission dialog;
     * it sends the user to the app settings.
     */
    private CardView cvFilePermissionDeniedPermanently;
	/**
	 * Made visible in permissionGranted once storage write permission is granted.
	 */
	private CardView cvLogs;

    /**
     * The button doubles as start and cancel; its icon swaps between the download and close
     * drawables to match running.
     */
    private FloatingActionButton fabDownloadLogs;
    private FABProgressCircle fabDownloadLogsProgressCircle;

    private TextView tvDownloadProgress;
    /**
     * The Ion transfer. When it is non-null and neither done nor cancelled, a download is in
     * progress; both the click handler and onGetLogResponseEvent check this.
     */
    private Future<File> downloadTask;
    /**
     * Temporary .tar in internal storage for the current download; deleteLogDownload removes it.
     */
    private File logFilename;

    /**
     * Written in Ion's progress callback and read by the posted UI runnable, so the text shows the
     * latest value when the runnable runs.
     */
    private String progress;

    /**
     * True from the starting tap until a cancel, a failed download or the end of the final
     * animation. It also covers the wait for the log response, when downloadTask is not yet
     * active.
     */
    private boolean running;
    /**
     * Set when the user cancels before the log response arrives, so onGetLogResponseEvent does not
     * start a download for a cancelled request.
     */
    private boolean cancelDownload;


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_diagnostics_logs, container, false);

        //File Permission Error Messages
		this.cvFilePermissionDenied = view.findViewById(R.id.cvFilePermissionDenied);
        // Kept local because only its click listener is needed.
        Button btnRequestFilePermission = view.findViewById(R.id.btnRequestFilePermission);
        this.cvFilePermissionDeniedPermanently = view.findViewById(R.id.cvFilePermissionDeniedPermanently);

		//Log view
		this.cvLogs = view.findViewById(R.id.cvLogs);
        this.fabDownloadLogs = view.findViewById(R.id.fabDownloadLogs);
        this.fabDownloadLogsProgressCircle = view.findViewById(R.id.fabDownloadLogsProgressCircle);
        this.tvDownloadProgress = view.findViewById(R.id.tvDownloadProgress);


        Button btnLogsInstructions = view.findViewById(R.id.btnLogsInstructions);
        btnLogsInstructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anchor is set before the events are posted, so any handler that reads it
                // sees the new value.
                HelpUtils.helpAnchor = "#logs.download.android";
                // Posts a tab change with value 4, then a settings transaction for the help tag.
                EventBus.getDefault().post( new TabNavigationEvent( 4 ) );
                EventBus.getDefault().post( new SettingsTransactionEvent( SettingsTransaction.SETTINGS_TAG_HELP ) );
            }
        });

        //----Anonymous subclasses----
        this.fabDownloadLogs.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared on every tap; only the cancel-before-response branch sets it to true
                // again.
                cancelDownload = false;

                // First case: an Ion transfer is active, so it is cancelled and the partial file
                // is deleted. Resetting the UI and clearing running are left to the completion
                // callback's error branch.
                if (downloadTask != null && !downloadTask.isDone() && !downloadTask.isCancelled()) {
                    downloadTask.cancel(true);
                    deleteLogDownload();
                }else{
                    // Second case: running with no active transfer means the request is still
                    // waiting for its response. Setting cancelDownload makes that response be
                    // ignored when it comes.
                    if (running) {
                        cancelDownload = true;
                        running = false;
                        fabDownloadLogs.setImageResource(R.drawable.ic_file_download_white_24dp);
                        fabDownloadLogsProgressCircle.hide();
                        tvDownloadProgress.setVisibility(View.GONE);
                        deleteLogDownload();
                    } else {
                        cancelDownload = false;
                        running = true;
                        fabDownloadLogsProgressCircle.show();
                        fabDownloadLogs.setImageResource(R.drawable.ic_close_white_24dp);
                        //Ask the device for the log; the download starts when the response arrives
                        APIRequest getLogRequest = new APIRequest(new APIRequest.header(API.GETLOG_REQUEST, 1));
                        // Only asks the device for the log; the Ion download begins in
                        // onGetLogResponseEvent.
                        APIManager.request(getLogRequest);

                        tvDownloadProgress.setVisibility(View.VISIBLE);
                        // Progress text starts at 0% until Ion reports its first bytes.
                        tvDownloadProgress.setText("0%");
                    }
                }
            }
        });

        // Runs after beginFinalAnimation, the last step of a successful download and zip.
        this.fabDownloadLogsProgressCircle.attachListener( new FABProgressListener() {
            @Override
            public void onFABProgressAnimationEnd() {
                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Fab animation ended, showing snackbar");

                // Cleared here so the next tap starts a new download rather than cancelling.
                running = false;
                tvDownloadProgress.setVisibility(View.GONE);
                // LENGTH_INDEFINITE keeps the snackbar up until it is dismissed or its action is
                // used.
                Snackbar mySnackbar = Snackbar.make(fabDownloadLogsProgressCircle, R.string.diagnostics_logs_download_complete, Snackbar.LENGTH_INDEFINITE);
                mySnackbar.setAction(getText(R.string.diagnostics_logs_open), new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent1 = new Intent();
                        // Opens the system downloads list, where the zip was registered through
                        // addCompletedDownload.
                        intent1.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                        startActivity(intent1);
                    }
                });
                mySnackbar.show();
                fabDownloadLogs.setImageResource(R.drawable.ic_file_download_white_24dp);
            }
        });

        btnRequestFilePermission.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back through permissionGranted or permissionDenied, which
                // switch the cards.
                Permissions.requestFilePermission(LogsFragment.this.getContext());
            }
        } );

        this.cvFilePermissionDenied.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permissions.requestFilePermission(LogsFragment.this.getContext());
            }
        } );

        Button btnOpenAppSettings = view.findViewById( R.id.btnOpenAppSettings );
        btnOpenAppSettings.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's details screen so a permanently denied permission can be
                // granted by hand.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:garradex.cioffi"));
                startActivity(intent);
            }
        } );

		//Done accessing the views
		return view;
	}

	@Override
	public void onStart() {
	    super.onStart();
        EventBus.getDefault().register(this);
        // The listener is added before the request so the request's result is not missed.
        PermissionManager.getInstance().addPermissionListener(this);
        // Requested on every start, so the cards reflect the current permission state each time
        // the screen is shown.
        Permissions.requestFilePermission(getContext());
    }

	@Override
	public void onStop(){
        EventBus.getDefault().unregister(this);
        PermissionManager.getInstance().removePermissionListener(this);
        // Cancels the Ion requests started with this context, such as a running log download.
        Ion.getDefault( getContext() ).cancelAll(getContext());
        super.onStop();
    }

    @Override
	public void permissionGranted(String permission) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Permission Granted: " + permission);
        // Only the storage write permission changes the cards; other permissions are just logged.
        if( permission.equals( Manifest.permission.WRITE_EXTERNAL_STORAGE ) ){
            this.cvFilePermissionDenied.setVisibility( View.GONE );
            this.cvFilePermissionDeniedPermanently.setVisibility( View.GONE );
            this.cvLogs.setVisibility( View.VISIBLE );
        }
	}

	@Override
	public void permissionDenied(String permission) {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Permission Denied: " + permission);
        if( permission.equals( Manifest.permission.WRITE_EXTERNAL_STORAGE ) ){
            // shouldShowRequestPermissionRationale is true after a denial that can still be asked
            // again, which gives the retry card. False after a denial means the dialog will not
            // appear, so the settings card is shown.
            if( ActivityCompat.shouldShowRequestPermissionRationale( getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ){
                this.cvFilePermissionDenied.setVisibility( View.VISIBLE );
                this.cvFilePermissionDeniedPermanently.setVisibility( View.GONE );
            }else{
                this.cvFilePermissionDeniedPermanently.setVisibility( View.VISIBLE );
                this.cvFilePermissionDenied.setVisibility( View.GONE );
            }
        }
	}

	@Subscribe
	public void onGetLogResponseEvent( GetLogResponseEvent event ){
        LogManager.getInstance().log(LogLevel.INFO, TAG, "Received onGetLogResponseEvent: " + event.getLogResponse.toString() );

        // Once the fragment is detached, the response is ignored.
        if( getActivity() != null ) {
            // Stops a second response from starting a parallel download while one is running.
            if (downloadTask != null && !downloadTask.isCancelled() && !downloadTask.isDone()  ) {
                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Not starting download ion because it's already running");
                return;
            } else {
                // The user cancelled while the request was pending.
                if (cancelDownload){
                    return;
                }

                // The millisecond timestamp gives each download a new name in getFilesDir, the
                // directory that is zipped afterwards.
                logFilename = new File(getContext().getFilesDir(), "WE_DEVICE_LOGS_" + System.currentTimeMillis() + ".tar" );

                downloadTask = Ion.with(getContext())
                        .load(event.getLogResponse.log.path)
                        .progress(new ProgressCallback() {
                            @Override
                            public void onProgress(long downloaded, long total) {
                                // Example: 1023 of 2048 bytes gives 0.4995, times 100 is 49.95,
                                // and the int cast truncates it to 49%.
                                progress = "" + (int) (100 * ((double) downloaded / (double) total)) + "%";

                                // TextView changes must happen on the UI thread, so the update is
                                // posted there.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvDownloadProgress.setText(progress);
                                    }
                                });
                            }
                        })
                        .write(logFilename)
                        .setCallback(new FutureCallback<File>() {

                            @Override
                            public void onCompleted(Exception e, File file) {
                                LogManager.getInstance().log(LogLevel.DEBUG, TAG, "ION Log Download completed");
                                // A non-null exception covers both failures and cancellation.
                                if (e != null) {
                                    running = false;

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvDownloadProgress.setVisibility(View.GONE);
                                            fabDownloadLogsProgressCircle.hide();
                                            fabDownloadLogs.setImageResource(R.drawable.ic_file_download_white_24dp);
                                        }
                                    });

                                    // Compares the exact class, so only CancellationException
                                    // itself counts as a quiet cancel. Any other exception is
                                    // logged and raised to the user as a UserAlertEvent.
                                    if( !e.getClass().equals( CancellationException.class ) ) {
                                        e.printStackTrace();
                                        LogManager.getInstance().log(LogLevel.ERROR, TAG, "Failed to save logs", e);
                                        EventBus.getDefault().post(new UserAlertEvent(LogsFragment.this.getString(R.string.error_alert_title), LogsFragment.this.getString(R.string.diagnostics_logs_failed_to_download)));
                                    }else{
                                        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Download cancelled by user");
                                    }

                                    // The partial tar is removed after both a failure and a
                                    // cancel.
                                    deleteLogDownload();
                                } else {
                                    // Success: the text switches to the compressing message while
                                    // the zip is built.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    tvDownloadProgress.setText(LogsFragment.this.getText(R.string.diagnostic_logs_download_compressing));
                                                }
                                            });
                                        }
                                    });

                                    // Zipping and the file registration run on a background
                                    // thread; the result flag drives onPostExecute.
                                    AsyncTask<Void, Void, Boolean > setupZip = new AsyncTask<Void, Void, Boolean >() {
                                        // The zip is made even when the screen is left meanwhile
                                        private final Context context = getContext().getApplicationContext();

                                        @Override
                                        protected Boolean doInBackground(Void... params) {

                                            //Zip Files
                                            String zipFilename = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + context.getString( R.string.zipped_log_filename ) + System.currentTimeMillis() + ".zip";

                                            // Every tar and txt file in internal storage,
                                            // including the fresh download, goes into a zip in
                                            // public Downloads. The zip is named from a string
                                            // resource plus the current milliseconds.
                                            if (FileUtils.zipTarAndTxtFilesAtPath(context.getFilesDir().getPath(), zipFilename)) {
                                                // Scanning makes the zip visible to media providers;
                                                // the callback only logs the path and uri.
                                                MediaScannerConnection.scanFile(context,
                                                        new String[] { zipFilename }, null,
                                                        new MediaScannerConnection.OnScanCompletedListener() {
                                                            public void onScanCompleted(String path, Uri uri) {
                                                                LogManager.getInstance().log(LogLevel.INFO, TAG, "Scanned " + path + ":");
                                                                LogManager.getInstance().log(LogLevel.INFO, TAG, "-> uri=" + uri);
                                                            }
                                                        });

                                                File f = new File(zipFilename);

                                                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                                // Registers the zip with DownloadManager as a
                                                // finished download, media-scannable and with a
                                                // notification, so it appears in the downloads list
                                                // the snackbar opens.
                                                downloadManager.addCompletedDownload(f.getName(), f.getName(), true, "application/zip", f.getAbsolutePath(), f.length(),true);

                                                // The tar is deleted once its contents are in the
                                                // zip.
                                                deleteLogDownload();

                                                return true;
                                            } else {

                                                // A failed zip keeps the tar and leads to the error
                                                // dialog in onPostExecute.
                                                return false;
                                            }
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            // the screen was left while zipping: nothing to show
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            // On success the final animation runs, and its end
                                            // listener shows the snackbar.
                                            if (result){
                                                LogsFragment.this.getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LogsFragment.this.getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                fabDownloadLogsProgressCircle.beginFinalAnimation();
                                                            }
                                                        });
                                                    }
                                                });
                                            }else {
                                                LogsFragment.this.getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // On failure the progress text shows the error
                                                        // title, and a dialog reports the zip error.
                                                        tvDownloadProgress.setText(LogsFragment.this.getText( R.string.error_alert_title) );
                                                        AlertUtils.showOKDialog( getContext(), LogsFragment.this.getString( R.string.error_alert_title), getString(R.string.diagnostics_logs_zip_error) );
                                                    }
                                                });
                                            }
                                        }
                                    };
                                    // Starts the background work from inside the Ion callback,
                                    // after the download file is complete.
                                    setupZip.execute();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Called on cancel, on a failed download and after zipping; with a null or missing file it
     * only logs.
     */
    private void deleteLogDownload() {
        LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Deleting downloaded log file from internal data");
        if (logFilename != null && logFilename.exists()) {
            // The delete result is only logged.
            boolean deleted = logFilename.delete();
            LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Log file deleted: " + deleted);
        } else {
            LogManager.getInstance().log(LogLevel.DEBUG, TAG, "Log file doesn't exist");
        }
    }
}
