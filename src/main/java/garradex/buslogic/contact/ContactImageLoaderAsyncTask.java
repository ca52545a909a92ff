package garradex.buslogic.contact;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import garradex.buslogic.log.LogManager;

/**
 * AsyncTask to obtain a contact's photo URI in a background thread and load it into an ImageView with Glide,
 * using the fallback drawable when there is no photo.
 */
public class ContactImageLoaderAsyncTask extends AsyncTask<ContactImageLoaderParams, Void, Uri>
{
    private static final String TAG = ContactImageLoaderAsyncTask.class.getSimpleName();

    /**
     * Set in doInBackground and read in onPostExecute. AsyncTask makes background writes visible
     * to onPostExecute.
     */
    private ContactImageLoaderParams params;



    /**
     * Queries the PHOTO_URI of the contact
     * @param contactImageLoaderParams
     * @return the photo URI, or null if the contact has none
     */
    @Override
    protected Uri doInBackground(ContactImageLoaderParams... contactImageLoaderParams)
    {
        // Exactly one params object is expected; any extra ones are ignored.
        this.params = contactImageLoaderParams[0];

        Cursor cursor = null;

        Uri imageUri = null;

        try
        {
            cursor = this.params.getContext().getContentResolver().query( this.params.getContactUri(), new String[] { ContactsContract.Contacts.PHOTO_URI }, null, null, null );

            // A contact with no photo yields a null URI, which Glide renders through fallback().
            if(cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
            {
                imageUri = Uri.parse( cursor.getString(0) );
            }
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        return imageUri;
    }



    @Override
    protected void onPostExecute(Uri imageUri)
    {
        LogManager.getInstance().log( Log.VERBOSE, TAG, "loadContactImageIntoView, imageUri: " + imageUri );

        // When the view is null the query has still run, but nothing is loaded.
        if(this.params.getImageView() != null)
        {
            // One drawable covers loading, a null URI and load failure. With disk caching off, a
            // changed photo at the same URI is never served from Glide's disk cache.
            Glide.with( this.params.getContext() )
                    .load( imageUri )
                    .diskCacheStrategy( DiskCacheStrategy.NONE )
                    .placeholder( this.params.getFallbackDrawableResource() )
                    .fallback( this.params.getFallbackDrawableResource() )
                    .error( this.params.getFallbackDrawableResource() )
                    .into( this.params.getImageView() );
        }
    }
}
