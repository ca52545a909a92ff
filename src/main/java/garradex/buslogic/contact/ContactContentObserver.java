package garradex.buslogic.contact;

import android.database.ContentObserver;
import android.net.Uri;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.events.ContactContentChangedEvent;
import garradex.buslogic.log.LogManager;

/**
 * Observes changes in the Android Contacts provider.
 */
public class ContactContentObserver extends ContentObserver
{
    private static final String TAG = ContactContentObserver.class.getSimpleName();

    /**
     * Minimum time in milliseconds between two posted change events
     */
    private static final long THRESHOLD_TIME = 5000;

    /**
     * Keeps track of when the last change event was posted
     */
    private long lastTimeOfUpdate = 0;



    /**
     * With a null Handler, onChange runs on the thread that delivers the notification, not the
     * main thread.
     */
    public ContactContentObserver()
    {
        //no Handler is used for the notifications
        super( null );
    }



    /**
     * Data was changed in the Android Contacts provider. Sets the 'last updated' value, and at most once
     * per threshold time resets the contact list cache and posts a ContactContentChangedEvent to EventBus.
     * @param selfChange
     * @param uri
     */
    @Override
    public void onChange(boolean selfChange, Uri uri)
    {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "onChange: uri: " + uri + ", selfChange: " + selfChange);

        // Recorded for every notification, even ones the throttle below drops. lastTimeOfUpdate
        // starts at 0, so the first change always resets the caches and posts an event. A change
        // within 5000 ms of the last post only updates this time.
        ContactUtils.updateContactLastUpdateTime();

        //throttle so that several change notifications close together only cause one refresh
        if((System.currentTimeMillis() - lastTimeOfUpdate) > THRESHOLD_TIME)
        {
            //ensure caches are reset
            ContactListCache.resetCaches();

            //post ContactContentChangedEvent
            EventBus.getDefault().post(new ContactContentChangedEvent());

            //remember when the last event was posted
            this.lastTimeOfUpdate = System.currentTimeMillis();
        }
    }
}
