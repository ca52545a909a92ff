/*
 * Shows favorite contacts as rows with a name and a round photo, and lets rows be reordered by
 * dragging. The list comes from swapData, which replaces it only when a different list object
 * arrives. addItem, removeItem and swapItemPositions edit the list in place and send the matching
 * fine-grained notification. Binding builds a Contact from each favorite and stores it in the
 * holder, whose click listener posts a ContactDetailsEvent carrying it. While dragged, holders
 * change elevation, transparency and background.
 */
package garradex.cioffi.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import garradex.buslogic.contact.Contact;
import garradex.buslogic.contact.ContactFavoriteModel;
import garradex.buslogic.contact.ContactUtils;
import garradex.buslogic.events.ContactDetailsEvent;
import garradex.buslogic.image.CircleTransform;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.R;

public class ContactFavoriteAdapter extends RecyclerView.Adapter<ContactFavoriteAdapter.FavoriteContactViewHolder> {
	private static final String TAG = ContactFavoriteAdapter.class.getSimpleName();

	private final Context context;
	/**
	 * Stays null until swapData is first called. getItemCount, onBindViewHolder and getItemId
	 * treat null as an empty list.
	 */
	private List<ContactFavoriteModel> data;

	/**
	 * The activity serves as the context for image loading and for the drag colors.
	 */
	public ContactFavoriteAdapter(Activity activity, OnDragListener onDragListener) {
		context = activity;
	}

	public ContactFavoriteModel getItem(int position) {
		// Positions at or past the end return null rather than throwing.
		if (position < data.size())
			return data.get(position);
		else
			return null;
	}

	public void addItem(ContactFavoriteModel model, int position) {
		// A position equal to the size appends. A null model or a position past the end is ignored
		// and no notification is sent.
		if (model != null && position <= data.size()) {
			data.add(position, model);
			notifyItemInserted(position);
		}
	}

	public void removeItem(int position) {
		// A position at or past the end is ignored, so no removal is announced for a row that does
		// not exist.
		if (position < data.size()) {
			data.remove(position);
			notifyItemRemoved(position);
		}
	}

	/**
	 * This is our custom view holder we created which we can use
	 * in the binding of the data to the views.
	 */
	public class FavoriteContactViewHolder extends RecyclerView.ViewHolder {
		public final TextView favContactName;
		public final ImageView favContactImage;
		public final RelativeLayout favContactRelativeLayout;
		public final RelativeLayout favContactLayout;

		public FavoriteContactViewHolder(View view) {
			super(view);
			favContactName = view.findViewById(R.id.favContactName);
			favContactImage = view.findViewById(R.id.favContactImage);
			favContactRelativeLayout = view.findViewById(R.id.favContactRelativeLayout);
			favContactLayout = (RelativeLayout) view;
			// The listener reads the contact field when clicked, not when set. A recycled holder
			// therefore posts the Contact from its most recent bind.
			favContactLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogManager.getInstance().log(Log.DEBUG, TAG, "Favorite list contact clicked - linearlayout");
					EventBus.getDefault().post(new ContactDetailsEvent(contact));
				}
			});
		}

		//region Drag Drop

		/* drag drop stuff */
		private static final float RECYCLER_ITEM_DRAG_ELEVATION_DRAGGING = 30.0f;
		/**
		 * Dragging lifts the card 30 units in Z and fades it to 85 percent opacity. The resting
		 * values put it back flat and opaque.
		 */
		private static final float RECYCLER_ITEM_DRAG_ELEVATION_RESTING = 0.0f;
		private static final float RECYCLER_ITEM_DRAG_ALPHA_DRAGGING = 0.85f;
		private static final float RECYCLER_ITEM_DRAG_ALPHA_RESTING = 1.0f;

		public void onItemStartDrag() {
			// setTranslationZ exists only from Lollipop on, so older devices get just the alpha
			// and color change.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				favContactRelativeLayout.setTranslationZ(RECYCLER_ITEM_DRAG_ELEVATION_DRAGGING);
			}
			favContactRelativeLayout.setAlpha(RECYCLER_ITEM_DRAG_ALPHA_DRAGGING);
			favContactRelativeLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
		}

		public void onItemStopDrag() {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				favContactRelativeLayout.setTranslationZ(RECYCLER_ITEM_DRAG_ELEVATION_RESTING);
			}
			favContactRelativeLayout.setAlpha(RECYCLER_ITEM_DRAG_ALPHA_RESTING);
			// Stopping sets the background to white, not back to whatever the layout defined.
			favContactRelativeLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
		}
		//endregion

		public Contact contact;
		/**
		 * Both fields are filled on each bind: the contact is read by the click listener and the
		 * URI by the photo load.
		 */
		public String contactThumbnailUri;
	}

	// Create new views (invoked by the layout manager)
	@Override
	public FavoriteContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_contactfavorite, viewGroup, false);
		return new FavoriteContactViewHolder(view);
	}

	public void swapItemPositions(int fromPosition, int toPosition) {
		// The rows swap their sort orders as the store does, so an undone removal stores the new one.
		long sortOrder = data.get(fromPosition).getSortOrder();
		data.get(fromPosition).setSortOrder(data.get(toPosition).getSortOrder());
		data.get(toPosition).setSortOrder(sortOrder);
		// Afterwards each slot keeps its old sort order value. With order 10 at slot 0 and 20 at
		// slot 1, the row moved to slot 1 now carries 20 and the row moved to slot 0 carries 10.
		Collections.swap(data, fromPosition, toPosition);
		notifyItemMoved(fromPosition, toPosition);
	}

	public void swapData(final List<ContactFavoriteModel> data) {
		/*
		 * Always check if the data is different before setting it because it
		 * could cause the recycler to lose focus on a selected item
		 */
		if (this.data != data) {
			this.data = data;
			notifyDataSetChanged();
		}
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(FavoriteContactViewHolder viewHolder, int position) {
		// Skips binding before data arrives or after the list has shrunk; such a holder keeps its
		// earlier content.
		if (data != null && data.size() > position) {
			final ContactFavoriteModel favoriteContact = data.get(position);
			viewHolder.favContactName.setText(favoriteContact.getDisplayName());
			Contact contact = new Contact();
			contact.setContactId(favoriteContact.getContactId());
			contact.setDisplayName(favoriteContact.getDisplayName());
			// The lookup URI combines the id with the lookup key, so the contacts provider can
			// still resolve the contact if its id changes.
			contact.setContactUri(ContactsContract.Contacts.getLookupUri(contact.getContactId(), favoriteContact.getContactLookupKey()));
			contact.setContactLookupKey(favoriteContact.getContactLookupKey());
			viewHolder.contact = contact;
			viewHolder.contactThumbnailUri = favoriteContact.getContactImageUri();
			// The signature is the last contact update time, so a cached photo is reused until
			// contacts change and is then loaded again. The default icon covers a null URI, the
			// loading wait and a failed load.
			Glide
					.with(context)
					.load(viewHolder.contactThumbnailUri)
					.transform(new CircleTransform(context))
					.signature(new StringSignature(String.valueOf(ContactUtils.getContactLastUpdateTime())))
					.fallback(R.drawable.contact_default_icon)
					.placeholder(R.drawable.contact_default_icon)
					.error(R.drawable.contact_default_icon)
					.into(viewHolder.favContactImage);
		}
	}

	@Override
	public int getItemCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public long getItemId(int position) {
		// The row id is the contact id, or NO_ID when no row exists at that position.
		if (data != null && position < data.size()) {
			return data.get(position).getContactId();
		}
		return RecyclerView.NO_ID;
	}
}
