/*
 * Builds and shows the app's dialogs: plain OK, OK/Cancel, OK with a task, and two custom-layout
 * prompts for discarding settings and for restarting the device. The plain OK and OK-task dialogs
 * are kept in static fields so that cancelAllAlerts can dismiss them later; the other dialogs are
 * not tracked. The custom prompts animate a card in once shown and animate it out before
 * dismissing. Any caller Runnable runs only in the end action of that exit animation. All of these
 * create and show windows, so they belong on the Android UI thread.
 */
package garradex.cioffi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;

import com.jaouan.revealator.Revealator;

import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;

public class AlertUtils {

    private static final String TAG = AlertUtils.class.getSimpleName();

    /**
     * Holds the last plain OK dialog created. showOKDialog reads it to skip duplicates, and
     * cancelAllAlerts clears it.
     */
    private static AlertDialog alertOKDialog;
    /**
     * Holds the last OK-task dialog created, so that cancelAllAlerts can dismiss it.
     */
    private static AlertDialog alertOKTaskDialog;

    public static String notificationAlertText = null;

    /**
     * The dialog is not cancelable, so back or an outside tap does not close it. Both buttons only
     * dismiss, so the caller learns nothing about which button was chosen.
     */
    public static void showOKCancelDialog(Context context, String title, String message) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Showing OK Cancel Dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Synchronized on the class so that concurrent callers read and replace alertOKDialog one at a
     * time. If the tracked dialog is still showing with the same message text, the call returns
     * without showing a second copy. A different message, or a dismissed dialog, creates a new
     * dialog and overwrites the field, and any earlier dialog stays on screen.
     */
    public static synchronized void showOKDialog(Context context, String title, String message) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Showing OK Dialog [" + title + "], with message: " + message);
        if (alertOKDialog != null) {
            if (alertOKDialog.isShowing()) {
                // Only the displayed message text is compared; the title plays no part in the
                // duplicate check.
                TextView msg = alertOKDialog.findViewById(android.R.id.message);
                if (msg != null && (msg.getText() != null) && msg.getText().equals(message)) {
                    return;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        alertOKDialog = builder.create();
        alertOKDialog.show();
    }

    /**
     * Inflates the discard layout into a dialog whose window background is transparent, so only
     * the card shows. Cancel closes the dialog. Discard closes it and then runs the Runnable, and
     * both wait for the unreveal animation to finish.
     */
    public static void showDiscardDialog(Activity activity, final Runnable runnable) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Showing Discard Dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialog = LayoutInflater.from(activity.getApplicationContext())
                .inflate(R.layout.dialog_settings_discard, null);
        builder.setView(dialog);
        final CardView revealView = dialog.findViewById(R.id.revealView);
        Button btnCancel = dialog.findViewById(R.id.btnEdit);
        Button btnDiscard = dialog.findViewById(R.id.btnDiscard);
        final AlertDialog alertNewMessage = builder.create();
        // The reveal animation starts in the show listener, only once the dialog is on screen. Any
        // exception from it is logged, and the dialog stays open without the animation.
        alertNewMessage.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    Revealator.reveal(revealView).start();
                } catch (Exception ex) {
                    LogManager.getInstance().log(Log.WARN, TAG, "Reealator error", ex);
                }
            }
        });
        Window window = alertNewMessage.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertNewMessage.show();
        // Dismissal is placed in the unreveal end action, so the card finishes animating out
        // before the dialog closes.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Revealator.unreveal(revealView).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        alertNewMessage.dismiss();
                    }
                }).start();
            }
        });
        btnDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Revealator.unreveal(revealView).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        alertNewMessage.dismiss();
                        runnable.run();
                    }
                }).start();
            }
        });
    }

    /**
     * Follows the same reveal pattern as showDiscardDialog, using the reboot-required layout. Both
     * buttons dismiss and then run the Runnable, so it runs whether or not a restart was
     * requested.
     */
    public static void showRestartPrompt(Context context, final Runnable runnable) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Showing Discard Dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialog = LayoutInflater.from(context)
                .inflate(R.layout.dialog_settings_reboot_required, null);
        builder.setView(dialog);
        final CardView revealView = dialog.findViewById(R.id.revealView);
        Button btnRestartNow = dialog.findViewById(R.id.btnRestartNow);
        Button btnRestartLater = dialog.findViewById(R.id.btnRestartLater);
        final AlertDialog alertRestart = builder.create();
        alertRestart.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try {
                    Revealator.reveal(revealView).start();
                } catch (Exception ex) {
                    LogManager.getInstance().log(Log.WARN, TAG, "Reealator error", ex);
                }
            }
        });
        Window window = alertRestart.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertRestart.show();
        btnRestartLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Revealator.unreveal(revealView).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        alertRestart.dismiss();
                        runnable.run();
                    }
                }).start();
            }
        });
        btnRestartNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Revealator.unreveal(revealView).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        alertRestart.dismiss();
                        // Only Restart Now issues the RESTART_REQUEST through APIManager, and it
                        // does so before the Runnable is invoked.
                        APIManager.request(new APIRequest(new APIRequest.header(API.RESTART_REQUEST, 1)));
                        runnable.run();
                    }
                }).start();
            }
        });
    }

    /**
     * OK runs the task inside the click handler and then dismisses. Cancel, back and an outside
     * tap only dismiss. This method has no duplicate check, unlike showOKDialog, and each call
     * overwrites alertOKTaskDialog.
     */
    public static void showOKTaskDialog(Context context, String title, String message, final Runnable task) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Showing OK task Dialog [" + title + "], with message: " + message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                task.run();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // This listener handles back presses and outside touches, since the dialog is cancelable.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        alertOKTaskDialog = builder.create();
        alertOKTaskDialog.show();
    }

    /**
     * Each tracked dialog is dismissed and its field cleared only while it is showing. A dialog
     * that was already closed keeps its reference until the next show call overwrites it.
     */
    public static void cancelAllAlerts() {
        if (alertOKTaskDialog != null && alertOKTaskDialog.isShowing()) {
            alertOKTaskDialog.dismiss();
            alertOKTaskDialog = null;
        }
        if (alertOKDialog != null && alertOKDialog.isShowing()) {
            alertOKDialog.dismiss();
            alertOKDialog = null;
        }
    }
}
