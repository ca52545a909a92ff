package garradex.buslogic.contact;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * A DTO used to hold parameter data used by the @see ContactImageLoaderAsyncTask
 */

public class ContactImageLoaderParams
{
    //these fields are final so that they cannot be changed

    private final Context context;

    private final Uri contactUri;

    /**
     * The view and Context stay referenced by the task until onPostExecute runs.
     */
    private final ImageView imageView;

    /**
     * Drawable resource ID used as placeholder, fallback and error image.
     */
    private final int fallbackDrawableResource;


    public ContactImageLoaderParams(Context context, Uri contactUri, ImageView imageView, int fallbackDrawableResource)
    {
        this.context = context;
        this.contactUri = contactUri;
        this.imageView = imageView;
        this.fallbackDrawableResource = fallbackDrawableResource;
    }


    public Context getContext() {
        return this.context;
    }

    public Uri getContactUri() {
        return this.contactUri;
    }

    public ImageView getImageView() { return this.imageView; }

    public int getFallbackDrawableResource() { return this.fallbackDrawableResource; }

}
