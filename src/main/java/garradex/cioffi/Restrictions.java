package garradex.cioffi;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.ClearRestrictionPasswordRequest;
import beam.cioffiapilib.api.UnlockRestrictionRequest;
import beam.cioffiapilib.enums.ClearRestrictionType;

import garradex.buslogic.Preferences;
import garradex.buslogic.log.LogManager;

/**
 * Client side view of the terminal's restrictions: whether call, messaging, data and admin
 * access is held (as the terminal last reported it in {@link CioffiStatus}), the passwords the
 * user entered (kept in the "CIOFFI_PREFS" preferences under the Restriction.*_PASSWORD_KEY
 * names), and the dialogs that unlock a restriction with a password or lock it again.
 * <p>
 * The unlock dialog only sends UnlockRestrictionRequest (10). The answer arrives as
 * UnlockRestrictionResponseEvent at the screen that opened the dialog, which then calls
 * {@link #dismissRestrictionDialog(String)} or {@link #showRestrictionDialogPasswordInvalid(String)}.
 * Each instance holds its own dialog, so only the screen whose dialog is open reacts.
 */
public class Restrictions {

    private static final String TAG = Restrictions.class.getSimpleName();

    private static final String PREFS_FILE = "CIOFFI_PREFS";

    /**
     * Application context, used for the preferences; null when built with a null context.
     */
    private Context context;

    private AlertDialog restrictionDialog;
    private EditText etRestrictionPassword;
    /**
     * Restriction type of the open unlock dialog, -1 when none was opened.
     */
    private int dialogRestrictionType = -1;

    private AlertDialog clearPasswordDialog;

    public Restrictions(Context context) {
        this.context = (context != null) ? context.getApplicationContext() : null;
    }

    /**
     * @return true unless the terminal reported the call restriction as restricted
     */
    public boolean hasCallAccess() {
        return !CioffiStatus.getAccessRestrictionsResponse().call.restricted;
    }

    /**
     * @return true unless the terminal reported the messaging restriction as restricted
     */
    public boolean hasMessagingAccess() {
        return !CioffiStatus.getAccessRestrictionsResponse().sms.restricted;
    }

    /**
     * @return true unless the terminal reported the data restriction as restricted
     */
    public boolean hasDataAccess() {
        return !CioffiStatus.getAccessRestrictionsResponse().data.restricted;
    }

    /**
     * @return true unless the terminal reported the admin restriction as restricted (the default
     * until the terminal answers)
     */
    public boolean hasAdminAccess() {
        return !CioffiStatus.getAccessRestrictionsResponse().admin.restricted;
    }

    /**
     * @param restrictionType Restriction.CALL_RESTRICTION, MESSAGING_RESTRICTION, DATA_RESTRICTION
     *                        or ADMIN_RESTRICTION
     * @return true when a non-empty password is cached for that restriction
     */
    public boolean hasCachedPassword(int restrictionType) {
        return getSecureString(restrictionType) != null;
    }

    /**
     * @param restrictionType one of the Restriction.*_RESTRICTION types
     * @return the cached password of that restriction, or null when none is cached
     */
    public String getSecureString(int restrictionType) {
        String key = getPasswordKey(restrictionType);
        SharedPreferences preferences = getPreferences(null);
        if (key == null || preferences == null) {
            return null;
        }
        String password = Preferences.getString(preferences, key);
        return password.isEmpty() ? null : password;
    }

    /**
     * Drops the cached passwords of the given types and asks the terminal to lock those
     * restrictions again (ClearRestrictionPasswordRequest, 12). The terminal answers with its
     * access restrictions (13, posted as GetAccessRestrictionsResponseEvent).
     *
     * @param logTag caller, for the log only
     * @param context any context, may be null
     * @param clearTypes ClearRestrictionType values: call, sms, data, admin
     */
    public void clearSavedPassword(String logTag, Context context, String[] clearTypes) {
        if (clearTypes == null || clearTypes.length == 0) {
            LogManager.getInstance().log(Log.WARN, TAG, "clearSavedPassword from " + logTag + ": nothing to clear");
            return;
        }

        SharedPreferences preferences = getPreferences(context);
        for (String clearType : clearTypes) {
            LogManager.getInstance().log(Log.DEBUG, TAG, "clearSavedPassword from " + logTag + ": " + clearType);
            String key = getPasswordKey(getRestrictionType(clearType));
            if (key != null && preferences != null) {
                Preferences.removePref(preferences, key);
            }
        }

        APIManager.request(new ClearRestrictionPasswordRequest(new APIRequest.header(API.CLEARRESTRICTIONPASSWORD_REQUEST, 1), clearTypes));
    }

    /**
     * Removes one cached password from the preferences only; nothing is sent to the terminal.
     *
     * @param passwordKey one of the Restriction.*_PASSWORD_KEY names
     */
    public void clearCachedPasswordPreferenceOnly(String passwordKey) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "clearCachedPasswordPreferenceOnly");
        SharedPreferences preferences = getPreferences(null);
        if (passwordKey != null && preferences != null) {
            Preferences.removePref(preferences, passwordKey);
        }
    }

    /**
     * Opens the password dialog of one restriction. OK caches the typed password and sends
     * UnlockRestrictionRequest (10) with it in the slot of that restriction; the dialog stays
     * open, with OK disabled, until the caller handles the response.
     *
     * @param context activity context for the dialog
     * @param restrictionType 0 call, 1 messaging, 2 data, 3 admin
     * @param title dialog title
     * @param description dialog message
     */
    public void showPasswordEntryDialog(Context context, final int restrictionType, String title, String description) {
        if (context == null || getPasswordKey(restrictionType) == null) {
            LogManager.getInstance().log(Log.WARN, TAG, "showPasswordEntryDialog: no context or unknown type " + restrictionType);
            return;
        }
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }

        // A second request replaces the dialog that is still open
        dismissRestrictionDialog(TAG);

        LogManager.getInstance().log(Log.DEBUG, TAG, "showPasswordEntryDialog, type: " + restrictionType);
        dialogRestrictionType = restrictionType;

        etRestrictionPassword = new EditText(context);
        etRestrictionPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etRestrictionPassword.setSingleLine(true);

        // Inset the field like the dialog's message
        FrameLayout container = new FrameLayout(context);
        int padding = Math.round(20 * context.getResources().getDisplayMetrics().density);
        container.setPadding(padding, 0, padding, 0);
        container.addView(etRestrictionPassword);

        restrictionDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(description)
                .setView(container)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();

        restrictionDialog.show();

        // Set after show(), when the button exists, rather than in the builder: OK must not close
        // the dialog
        final Button btnOK = restrictionDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final EditText etPassword = etRestrictionPassword;
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = etPassword.getText().toString();
                if (password.isEmpty()) {
                    etPassword.setError(v.getContext().getString(R.string.restrictions_error_invalid_password));
                    return;
                }
                btnOK.setEnabled(false);
                etPassword.setEnabled(false);
                unlock(restrictionType, password);
            }
        });
    }

    /**
     * Caches the password and sends it in the slot of its restriction.
     */
    private void unlock(int restrictionType, String password) {
        SharedPreferences preferences = getPreferences(null);
        if (preferences != null) {
            Preferences.saveString(preferences, getPasswordKey(restrictionType), password);
        }

        UnlockRestrictionRequest.restriction restriction = new UnlockRestrictionRequest.restriction();
        restriction.password = password;

        LogManager.getInstance().log(Log.DEBUG, TAG, "Sending unlock request, type: " + restrictionType);
        APIManager.request(new UnlockRestrictionRequest(new APIRequest.header(API.UNLOCKRESTRICTION_REQUEST, 1),
                restrictionType == Restriction.ADMIN_RESTRICTION ? restriction : null,
                restrictionType == Restriction.DATA_RESTRICTION ? restriction : null,
                restrictionType == Restriction.CALL_RESTRICTION ? restriction : null,
                restrictionType == Restriction.MESSAGING_RESTRICTION ? restriction : null));
    }

    /**
     * Shows the message on the open password dialog, lets the user type again and drops the
     * rejected password of that restriction from the cache (preferences only).
     */
    public void showRestrictionDialogPasswordInvalid(String message) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "showRestrictionDialogPasswordInvalid, type: " + dialogRestrictionType);

        String key = getPasswordKey(dialogRestrictionType);
        if (key != null) {
            clearCachedPasswordPreferenceOnly(key);
        }

        if (isRestrictionDialogShowing()) {
            restrictionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
            etRestrictionPassword.setEnabled(true);
            etRestrictionPassword.setText("");
            etRestrictionPassword.setError(message);
            etRestrictionPassword.requestFocus();
        }
    }

    /**
     * Closes the password dialog if it is open.
     *
     * @param logTag caller, for the log only
     */
    public void dismissRestrictionDialog(String logTag) {
        if (isRestrictionDialogShowing()) {
            LogManager.getInstance().log(Log.DEBUG, TAG, "dismissRestrictionDialog from " + logTag);
            restrictionDialog.dismiss();
        }
        restrictionDialog = null;
        etRestrictionPassword = null;
    }

    public boolean isRestrictionDialogShowing() {
        return restrictionDialog != null && restrictionDialog.isShowing();
    }

    /**
     * Asks whether to lock a restriction again; OK clears its cached password through
     * restrictions.clearSavedPassword, which also tells the terminal.
     *
     * @param restrictions the instance to clear with; this one when null
     * @param context activity context for the dialog
     * @param restrictionType 0 call, 1 messaging
     */
    public void showClearPasswordConfirmation(final Restrictions restrictions, final Context context, int restrictionType) {
        final String clearType;
        final int messageResId;
        switch (restrictionType) {
            case Restriction.CALL_RESTRICTION:
                clearType = ClearRestrictionType.call;
                messageResId = R.string.restrictions_title_clear_call_pass_confirm;
                break;
            case Restriction.MESSAGING_RESTRICTION:
                clearType = ClearRestrictionType.sms;
                messageResId = R.string.restrictions_title_clear_sms_pass_confirm;
                break;
            default:
                LogManager.getInstance().log(Log.WARN, TAG, "showClearPasswordConfirmation: unsupported type " + restrictionType);
                return;
        }
        if (context == null) {
            return;
        }
        if (clearPasswordDialog != null && clearPasswordDialog.isShowing()) {
            clearPasswordDialog.dismiss();
        }

        final Restrictions target = (restrictions != null) ? restrictions : this;
        clearPasswordDialog = new AlertDialog.Builder(context)
                .setMessage(messageResId)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogManager.getInstance().log(Log.DEBUG, TAG, "Clearing pass for: " + clearType);
                        target.clearSavedPassword(TAG, context, new String[]{clearType});
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        clearPasswordDialog.show();
    }

    /**
     * Closes any open dialog; called when the owner goes away.
     */
    public void destroy() {
        dismissRestrictionDialog(TAG);
        if (clearPasswordDialog != null && clearPasswordDialog.isShowing()) {
            clearPasswordDialog.dismiss();
        }
        clearPasswordDialog = null;
    }

    private SharedPreferences getPreferences(Context fallback) {
        Context c = (context != null) ? context : fallback;
        return (c != null) ? c.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE) : null;
    }

    private static String getPasswordKey(int restrictionType) {
        switch (restrictionType) {
            case Restriction.CALL_RESTRICTION:
                return Restriction.CALL_PASSWORD_KEY;
            case Restriction.MESSAGING_RESTRICTION:
                return Restriction.MESSAGING_PASSWORD_KEY;
            case Restriction.DATA_RESTRICTION:
                return Restriction.DATA_PASSWORD_KEY;
            case Restriction.ADMIN_RESTRICTION:
                return Restriction.ADMIN_PASSWORD_KEY;
            default:
                return null;
        }
    }

    /**
     * @return the Restriction type of a ClearRestrictionType value, -1 when unknown
     */
    private static int getRestrictionType(String clearType) {
        if (ClearRestrictionType.call.equals(clearType)) {
            return Restriction.CALL_RESTRICTION;
        } else if (ClearRestrictionType.sms.equals(clearType)) {
            return Restriction.MESSAGING_RESTRICTION;
        } else if (ClearRestrictionType.data.equals(clearType)) {
            return Restriction.DATA_RESTRICTION;
        } else if (ClearRestrictionType.admin.equals(clearType)) {
            return Restriction.ADMIN_RESTRICTION;
        }
        return -1;
    }
}
