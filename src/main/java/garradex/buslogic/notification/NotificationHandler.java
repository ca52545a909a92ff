/*
 * Builds and posts this app's notifications through one shared NotificationManager, from plain
 * error and message alerts up to ongoing service and call notifications and a full-screen
 * incoming-call alert. getInstance must run before any other method: it stores the manager in a
 * static field and registers the four channels that the builders name on Android O and later. Each
 * create method builds its tap and action PendingIntents, chooses a channel-aware or legacy
 * builder by SDK level, and posts under an ID that replaces any earlier notification with that ID.
 * Button taps arrive as broadcasts limited to this package, or as activity launches.
 */
package garradex.buslogic.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import garradex.buslogic.R;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.utils.RingToneUtils;
import garradex.buslogic.utils.VibrateUtils;

public class NotificationHandler {

    private static final String TAG = NotificationHandler.class.getSimpleName();
    /**
     * Vibration pattern for the silent variants: wait 100 ms, vibrate 100 ms, wait 100 ms, vibrate
     * 100 ms, so two short buzzes with no sound.
     */
    private static final long[] VIBRATE_PATTERN_ONCALL = {100, 100, 100, 100};

    /**
     * Distinct notification IDs. Posting again with the same ID replaces the earlier notification
     * instead of adding a second one, and the cancel methods use the same IDs.
     */
    public static final int NOTIFICATION_BUTTON_ID = 13460;
    public static final int NOTIFICATION_SIMPLE_ID = 13461;
    public static final int NOTIFICATION_EXPANDABLE_ID = 13462;
    public static final int NOTIFICATION_ONGOINGSERVICE_ID = 13463;
    public static final int NOTIFICATION_FULLSCREENINTENT_ID = 13464;
    public static final int NOTIFICATION_FSPENDINGINTENT_ID = 13465;
    public static final int NOTIFICATION_ONGOINGCALL_ID = 13467;
    public static final int NOTIFICATION_API_ERROR_ID = 13468;
    public static final int NOTIFICATION_MESSAGE_ID = 13469;
    public static final int NOTIFICATION_CONNECTION_ERROR_ID = 13470;
    public static final int NOTIFICATION_SIP_ERROR_ID = 13471;
    public static final int NOTIFICATION_MISSEDCALL_ID = 13472;
    public static final int NOTIFICATION_SIM_STATUS_ID = 13473;

    /**
     * Actions of the broadcasts fired by notification taps and buttons. Receivers must match these
     * strings exactly, and getAppBroadcast limits delivery to this package.
     */
    public static final String BROADCAST_ACTION_CALLREJECT = "notification_action_callreject";
    public static final String BROADCAST_ACTION_CALLANSWER = "notification_action_callanswer";
    public static final String BROADCAST_ACTION_CALLHANGUP = "notification_action_callhangup";
    public static final String BROADCAST_ACTION_STOP = "notification_action_stop";
    public static final String BROADCAST_ACTION_SHOWALERT = "notification_action_showalert";
    public static final String BROADCAST_ACTION_READMESSAGE = "notification_action_readmessage";

    /**
     * Extra keys: the alert body goes with SHOWALERT broadcasts and the sender's number with
     * READMESSAGE broadcasts.
     */
    public static final String EXTRA_PHONE_NUMBER = "extra_phone_number";
    public static final String EXTRA_ALERT_TEXT = "extra_alert_text";

    /**
     * Channel IDs used on Android O and later. Only the general channel is public, so callers
     * outside this class can refer to it.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "notification_channel";
    private static final String SERVICE_NOTIFICATION_CHANNEL_ID = "service_notification_channel";
    private static final String RETURN_TO_CALL_NOTIFICATION_CHANNEL_ID = "return_to_call_channel_2";
    private static final String CALL_NOTIFICATION_CHANNEL_ID = "call_notification_channel";
    /**
     * Set once by the first getInstance call from that call's Context. Every other method
     * dereferences it, so calling them before getInstance throws a NullPointerException.
     */
    private static NotificationManager mNotificationManager;

    /**
     * Returns the single holder instance. On O and later it registers all four channels on every
     * call. For a channel ID that already exists, the system keeps the user's settings and updates
     * only the name and description, so changing light, vibration or sound here does not reach
     * existing installs.
     */
    public static synchronized NotificationHandler getInstance(Context context) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // On O and later the channel decides sound, vibration and lights. Builder calls such as
        // setSound, setVibrate and setDefaults then only apply on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            // Starts at once, vibrates 1 s, pauses 0.5 s, then vibrates 1 s.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(notificationChannel);



            // Quiet channel for the ongoing service notification: no lights, vibration, badge or
            // sound.
            NotificationChannel notificationChannel2 = new NotificationChannel(SERVICE_NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel2.enableLights(false);
            notificationChannel2.enableVibration(false);
            notificationChannel2.setShowBadge(false);
            notificationChannel2.setSound(null,null);
            mNotificationManager.createNotificationChannel(notificationChannel2);

            // Quiet channel for the ongoing call notification, so a call already in progress makes
            // no sound.
            NotificationChannel notificationChannel3 = new NotificationChannel(RETURN_TO_CALL_NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel3.enableLights(false);
            notificationChannel3.enableVibration(false);
            notificationChannel3.setSound(null, null);
            mNotificationManager.createNotificationChannel(notificationChannel3);


            // The only high-importance channel, which lets the incoming-call notification appear
            // as a heads-up. It plays the default ringtone.
            NotificationChannel notificationChannel4 = new NotificationChannel(CALL_NOTIFICATION_CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel4.enableLights(true);
            notificationChannel4.setLightColor(Color.BLUE);

            // These attributes mark the channel's sound as a ringtone rather than a short
            // notification sound.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            notificationChannel4.setSound(RingToneUtils.getDefaultRingtoneURI(),audioAttributes);
            mNotificationManager.createNotificationChannel(notificationChannel4);

        }
        // The first access loads Holder and runs the constructor exactly once. Class
        // initialization makes this lazy creation correct even without the synchronized keyword.
        return Holder.INSTANCE;
    }

    /**
     * Lazy-holder idiom: INSTANCE is only built when Holder is first referenced.
     */
    private static class Holder {
        static final NotificationHandler INSTANCE = new NotificationHandler();
    }

    /**
     * Wraps a broadcast Intent in a PendingIntent. It changes the caller's Intent by setting the
     * package, and on M and later it adds FLAG_IMMUTABLE to whatever flags the caller passed.
     */
    private static PendingIntent getAppBroadcast(Context context, int requestCode, Intent intent, int flags) {
        // With an explicit package, only receivers in this app get the broadcast, even though the
        // Intent names only an action.
        intent.setPackage(context.getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // `flags` is a local copy, so the caller's value is unchanged. For example,
            // FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    /**
     * Posts a high-priority error alert under the caller's ID. Tapping it broadcasts SHOWALERT
     * carrying the body. setOnlyAlertOnce means reposting the same ID updates the text without
     * sounding or vibrating again.
     */
    public void createConnectionErrorNotification(Context context, int resIcon, CharSequence title, CharSequence body, int ID,boolean is_silent){
        Intent intent=new Intent( BROADCAST_ACTION_SHOWALERT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_ALERT_TEXT, body);
        // Intent matching ignores extras. So the SHOWALERT PendingIntent with request code 0 is
        // one object shared by the connection, SIP and simple notifications, and
        // FLAG_UPDATE_CURRENT overwrites its EXTRA_ALERT_TEXT with the most recent body.
        PendingIntent pendingIntent = getAppBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder;

        // The channel constructor is needed on O and later, where a notification without a channel
        // is not shown. Older releases use the builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        } else mBuilder = new NotificationCompat.Builder(context);
            mBuilder
                .setSmallIcon(resIcon)
                .setContentTitle(title)
                .setContentText(body)
                .setLights(Color.argb(255,0,0,255), 300, 300)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent);

            // On releases before O, silent means no sound but the short vibration above. Otherwise
            // the system default sound, vibration and lights apply. On O and later the channel
            // settings apply instead.
            if(is_silent == true)
                mBuilder.setSound(null).setVibrate(VIBRATE_PATTERN_ONCALL);
            else
            mBuilder.setDefaults(Notification.DEFAULT_ALL);

        // Building and posting happen immediately. The ID chosen by the caller decides which
        // earlier notification, if any, gets replaced.
        mNotificationManager.notify(ID, mBuilder.build());
    }

    /**
     * Same steps as the connection-error alert, including setOnlyAlertOnce and the shared
     * SHOWALERT PendingIntent, differing only in what the caller passes.
     */
    public void createSIPErrorNotification(Context context,int resIcon, CharSequence title, CharSequence body, int ID,boolean is_silent){
        Intent intent=new Intent( BROADCAST_ACTION_SHOWALERT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_ALERT_TEXT, body);
        PendingIntent pendingIntent = getAppBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder ;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID );
            } else mBuilder = new NotificationCompat.Builder(context);
            mBuilder
                .setSmallIcon(resIcon)
                .setContentTitle(title)
                    .setContentText(body)
                    .setLights(Color.argb(255,0,0,255), 300, 300)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setOnlyAlertOnce(true)
                    .setContentIntent(pendingIntent);

            if(is_silent == true)
                mBuilder.setSound(null).setVibrate(VIBRATE_PATTERN_ONCALL);
            else
                mBuilder.setDefaults(Notification.DEFAULT_ALL);

        mNotificationManager.notify(ID, mBuilder.build());
    }

    /**
     * Like the error alerts but without setOnlyAlertOnce, so each repost with the same ID alerts
     * again.
     */
    public void createSimpleNotification(Context context, int resIcon, CharSequence title, CharSequence body, int ID, boolean is_silent){
        Intent intent=new Intent(BROADCAST_ACTION_SHOWALERT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_ALERT_TEXT, body);
        PendingIntent pendingIntent = getAppBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder ;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID );
        } else mBuilder = new NotificationCompat.Builder(context);
            mBuilder
                .setSmallIcon(resIcon)
                .setContentTitle(title)
                    .setContentText(body)
                    .setLights(Color.argb(255,0,0,255), 300, 300)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent);

            if(is_silent == true)
                mBuilder.setSound(null).setVibrate(VIBRATE_PATTERN_ONCALL);
            else
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mNotificationManager.notify(ID, mBuilder.build());
    }

    /**
     * The tap target is an activity, so it does not go through getAppBroadcast and gets no package
     * restriction.
     */
    public void createMissedCallNotification(Context context, Class startActivity, int resIcon, CharSequence title, CharSequence body, int ID, boolean is_silent){
        Intent intent=new Intent(context, startActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // FLAG_UPDATE_CURRENT combined with FLAG_IMMUTABLE on M and later. Because the flags
        // include SINGLE_TOP, an instance already on top receives the Intent instead of a new one
        // being created.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        NotificationCompat.Builder mBuilder ;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID );
        } else mBuilder = new NotificationCompat.Builder(context);
            mBuilder
                .setSmallIcon(resIcon)
                .setContentTitle(title)
                    .setContentText(body)
                    .setLights(Color.argb(255,0,0,255), 300, 300)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent);

            if(is_silent == true)
                mBuilder.setSound(null).setVibrate(VIBRATE_PATTERN_ONCALL);
            else
                mBuilder.setDefaults(Notification.DEFAULT_ALL);

        mNotificationManager.notify(ID, mBuilder.build());
    }

    /**
     * Posts a message notification whose tap broadcasts READMESSAGE with the sender's number. The
     * number is also written to the log before posting.
     */
    public void createMessageNotification(Context context, int resIcon, CharSequence title, CharSequence body, int ID, String phoneNumber, boolean is_silent){
        LogManager.getInstance().log(Log.INFO,TAG,"Creating Message NOTIFICATION from number: "+phoneNumber);
        Intent intent=new Intent( BROADCAST_ACTION_READMESSAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        // Request code 0 and a fixed action make this one shared PendingIntent.
        // FLAG_UPDATE_CURRENT therefore leaves it carrying the latest phone number.
        PendingIntent pendingIntent = getAppBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID );
        } else mBuilder = new NotificationCompat.Builder(context);
            // The body goes only into BigTextStyle, with no setContentText, so the full text shows
            // when the notification is expanded. There is no setOnlyAlertOnce, so reposts alert
            // again.
            mBuilder
                .setSmallIcon(resIcon)
                .setContentTitle(title)
                    .setAutoCancel(true)
                    .setLights(Color.argb(255,0,0,255), 300, 300)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setContentIntent(pendingIntent);

            if(is_silent == true)
                mBuilder.setSound(null).setVibrate(VIBRATE_PATTERN_ONCALL);
            else
                mBuilder.setDefaults(Notification.DEFAULT_ALL);

        mNotificationManager.notify(ID, mBuilder.build());
    }

    /**
     * Shows `text` as an inbox-style list with one line per sentence. It always uses
     * NOTIFICATION_EXPANDABLE_ID, so a new call replaces the previous list. There is no tap
     * intent, and a null `text` throws at split.
     */
    public void createExpandableNotification(Context context, String text, String title, int resIcon) {

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // The regex escapes the dot, so the split happens at literal periods. For example, "Bus
        // late. Stop moved." gives ["Bus late", " Stop moved"]: trailing empty strings are dropped
        // and leading spaces are kept. An empty `text` gives one empty line.
        String[] strings = text.split("\\.");
        inboxStyle.setBigContentTitle(title);
        for (String str : strings) {
            inboxStyle.addLine(str);
        }
        NotificationCompat.Builder mBuilder ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID );
        } else mBuilder = new NotificationCompat.Builder(context);

            mBuilder
                .setSmallIcon(resIcon)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setLights(Color.argb(255,0,0,255), 300, 300)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentText(text)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_NOTIFICATION)
                .setStyle(inboxStyle);
        // Sound is set on the builder here, so it applies only before O. On later releases the
        // general channel's settings decide.
        mNotificationManager.notify(NOTIFICATION_EXPANDABLE_ID, mBuilder.build());
    }

    /**
     * Posts a notification with two buttons under NOTIFICATION_BUTTON_ID. The ticker shows
     * `alertText`. There is no content intent, so only the buttons act.
     */
    public void createButtonNotification(Context context, Class startActivity, int resIcon, int resActionIcon1, int resActionIcon2, String actionText1, String actionText2, String title, String text, String alertText){
        Intent activityIntent = new Intent(context, startActivity);
        // Both buttons below use this one PendingIntent, so either one opens startActivity the
        // same way.
        PendingIntent pendingIntentActivity = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder ;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID );
        } else mBuilder = new NotificationCompat.Builder(context);

            mBuilder
                .setSmallIcon(resIcon)
                .setContentTitle(title)
                    .setContentText(text)
                    .setTicker(alertText)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setLights(Color.argb(255,0,0,255), 300, 300)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_NOTIFICATION)
                    .setVibrate(VibrateUtils.VIBRATE_NOTIFICATION_PATTERN)
                    .addAction(resActionIcon1, actionText1, pendingIntentActivity)
                    .addAction(resActionIcon2, actionText2, pendingIntentActivity);
        mNotificationManager.notify(NOTIFICATION_BUTTON_ID, mBuilder.build());
    }

    /**
     * Posts the persistent notification for a running service on the quiet service channel.
     * setOngoing keeps it from being swiped away, so it disappears only through cancelNotification
     * or cancelAll with NOTIFICATION_ONGOINGSERVICE_ID.
     */
    public void createOngoingServiceNotification(final Context context, final Class<?> activityClass, final String ticker, final String title, final String text, final int smallIconResId, final int actionIconResId, final String actionTitle){

        Intent notificationIntent = new Intent(context, activityClass);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        NotificationCompat.Builder mBuilder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context, SERVICE_NOTIFICATION_CHANNEL_ID );
        } else mBuilder = new NotificationCompat.Builder(context);

        mBuilder
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(smallIconResId > 0 ? smallIconResId : R.mipmap.ic_default_notification)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .addAction(actionIconResId, actionTitle, getAppBroadcast(context, 0, new Intent(BROADCAST_ACTION_STOP), 0))
                .setOngoing(true);

        mNotificationManager.notify(NOTIFICATION_ONGOINGSERVICE_ID, mBuilder.build());
    }

    /**
     * Posts the ongoing-call notification on the quiet return-to-call channel. Tapping it reopens
     * the call screen, and the single action broadcasts CALLHANGUP.
     */
    public void createOngoingCallNotification(final Context context, final Class<?> activityClass, final String ticker, final String title,final String text, final int smallIconResId, final int actionIconResId, final String actionTitle, long now){

        Intent notificationIntent = new Intent(context, activityClass);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT cancels the previous PendingIntent for this activity and request
        // code 0, so earlier copies stop working and only this notification's copy is valid.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        PendingIntent pendingIntent2 = getAppBroadcast(context, 0, new Intent(BROADCAST_ACTION_CALLHANGUP), 0);
        NotificationCompat.Builder mBuilder ;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context, RETURN_TO_CALL_NOTIFICATION_CHANNEL_ID );
        } else mBuilder = new NotificationCompat.Builder(context);
        mBuilder
                .setSmallIcon(smallIconResId > 0 ? smallIconResId : R.mipmap.ic_default_notification)
                .setTicker(ticker)
                .setWhen(now)
                .setUsesChronometer(true)
                .setContentTitle(title)
                .setContentText(text)
                .setLights(Color.argb(255,0,0,255), 300, 300)
                .setContentIntent(pendingIntent)
                .addAction(actionIconResId, actionTitle, pendingIntent2)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true);

        mNotificationManager.notify(NOTIFICATION_ONGOINGCALL_ID, mBuilder.build());
    }


    /**
     * Posts the incoming-call alert on the high-importance ringing channel. setFullScreenIntent
     * launches notificationIntent over the screen where the system permits it, otherwise it shows
     * as a heads-up. The two buttons broadcast answer and reject, and autoCancel false keeps it up
     * until cancelFullScreenIntentNotification removes it.
     */
    public void createFullScreenIntentNotification(final Context context, Intent notificationIntent, int smallIconResId, String title, String text,long[] vibrationPattern, String actionTexts1, String actionTexts2, int actionRes1, int actionRes2) {
        Intent replyIntent = new Intent(BROADCAST_ACTION_CALLREJECT);
        Intent replyIntent2 = new Intent(BROADCAST_ACTION_CALLANSWER);
        // setFlags replaces any flags the caller set on its Intent, and NEW_TASK is required to
        // start an activity from outside an activity context.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // A dedicated request code keeps this PendingIntent apart from the others created with
        // code 0. CANCEL_CURRENT invalidates the one from an earlier call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_FSPENDINGINTENT_ID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        PendingIntent pendingIntent1 = getAppBroadcast(context, 0, replyIntent, 0);
        PendingIntent pendingIntent2 = getAppBroadcast(context, 0, replyIntent2, 0);
        NotificationCompat.Builder mBuilder ;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context, CALL_NOTIFICATION_CHANNEL_ID);
        } else mBuilder = new NotificationCompat.Builder(context);


            mBuilder
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(smallIconResId)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setVibrate(vibrationPattern)
                .setSound(RingToneUtils.getDefaultRingtoneURI(),AudioManager.STREAM_RING)
                    .setAutoCancel(false)
                    .setLights(Color.argb(255,0,0,255), 300, 300)
                    .addAction(actionRes1, actionTexts1, pendingIntent2)
                    .addAction(actionRes2, actionTexts2, pendingIntent1)
                .setFullScreenIntent(pendingIntent, true);

        // The fixed ID lets a second incoming call replace the first alert, and lets the cancel
        // method below find it.
        mNotificationManager.notify(NOTIFICATION_FULLSCREENINTENT_ID, mBuilder.build());
    }

    /**
     * Removes the incoming-call alert. It is not auto-cancelled, so the answer, reject and timeout
     * paths must call this.
     */
    public void cancelFullScreenIntentNotification(){
        mNotificationManager.cancel(NOTIFICATION_FULLSCREENINTENT_ID );
    }

    /**
     * Removes the notification with this ID. An ID that is not showing is ignored.
     */
    public void cancelNotification(int notificationID){
        mNotificationManager.cancel(notificationID );
    }
    /**
     * Removes every notification this app posted, including the ongoing service and call
     * notifications.
     */
    public void cancelAll(){
        mNotificationManager.cancelAll();
    }
}
