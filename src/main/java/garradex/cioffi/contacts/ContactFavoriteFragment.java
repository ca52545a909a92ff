/*
 * Shows the favorite contacts list and handles the contact permission around it. onStart
 * subscribes to the EventBus and the PermissionManager, then asks for permission. A READ_CONTACTS
 * grant starts a background load whose result is swapped into the adapter. A denial shows either a
 * retry card or a card linking to the app settings. Drags start through ItemTouchHelper, and
 * favorite events either reload the list or refresh the empty label. onStop undoes both
 * subscriptions, so callbacks arrive only while the fragment is started.
 */
package garradex.cioffi.contacts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.contact.ContactFavoriteModel;
import garradex.buslogic.contact.ContactUtils;
import garradex.buslogic.events.ContactFavoriteEvent;
import garradex.buslogic.events.ContactFavoriteRemovedEvent;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.permission.PermissionListener;
import garradex.buslogic.permission.PermissionManager;
import garradex.cioffi.Permissions;
import garradex.cioffi.R;

public class ContactFavoriteFragment extends Fragment implements PermissionListener, OnDragListener {
	private static final String TAG = ContactFavoriteFragment.class.getSimpleName();

	private RecyclerView recyclerView;
	private ItemTouchHelper itemTouchHelper;
	private ContactFavoriteAdapter adapter;
	private TextView tvFavNoContactsFound;
	/**
	 * Non-null while a load runs. Both load paths check it so only one load runs at a time, and
	 * onPostExecute clears it.
	 */
	private AsyncTask<Void, Void, List<ContactFavoriteModel>> task;
	private CircularProgressView progressView;
	private CardView cvContactPermissionDenied;
	private CardView cvContactPermissionDeniedPermanently;

	//Tracks whether the contacts permission has been requested
	private boolean contactPermissionRequested = false;
	//This flag is set to true only when a permission has been permanently denied
	private boolean contactPermissionPermanentlyDenied = false;
	//When set, only the contact permission is requested instead of all permissions
	private boolean recordAudioPermissionPermanentlyDenied = false;

	public static ContactFavoriteFragment newInstance() {
		return new ContactFavoriteFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contactfavorite, container, false);

		recyclerView = view.findViewById(R.id.favContactRecyclerView);
		recyclerView.setNestedScrollingEnabled(false);
		progressView = view.findViewById(R.id.contactfavorite_progressview);

		Button btnOpenAppSettings = view.findViewById(R.id.btnOpenAppSettings);
		btnOpenAppSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens this app's system settings page, the remaining route once the contact
				// permission has been permanently denied.
				Intent intent = new Intent(
						Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.parse("package:garradex.cioffi")
				);
				startActivity(intent);
			}
		});

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);

		//This label shows the user if there are no results and hides the result table.
		tvFavNoContactsFound = view.findViewById(R.id.tvFavNoContactsFound);

		//Default visibility
		updateEmptyListText();
		// On the fragment's first view the adapter is still null at the call above, so that call
		// does nothing. The label keeps its layout visibility until the first load finishes.
		adapter = new ContactFavoriteAdapter(getActivity(), this);

		recyclerView.setAdapter(adapter);

		// init drag drop of contacts
		ItemTouchHelper.Callback callback = new ContactFavoriteTouchHelper(adapter, getContext());
		// onStartDrag relies on this field, so it must be set before any drag can begin.
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recyclerView);

		cvContactPermissionDenied = view.findViewById(R.id.cvContactPermissionDenied);
		cvContactPermissionDeniedPermanently = view.findViewById(R.id.cvContactPermissionDeniedPermanently);
		Button btnRequestContactPermission = view.findViewById(R.id.btnRequestContactPermission);
		btnRequestContactPermission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestContactPermissions();
			}
		});

		return view;
	}

	private void updateEmptyListText() {
		if (tvFavNoContactsFound != null && adapter != null) {
			// Shown only when the adapter has no rows, which includes the time before any data
			// arrives.
			tvFavNoContactsFound.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		LogManager.getInstance().log(Log.DEBUG, TAG, "onStart");
		LogManager.getInstance().log(Log.DEBUG, TAG, "Requesting Contact Permissions");

		// Both registrations come before the request below, so a result delivered during start
		// reaches this fragment.
		EventBus.getDefault().register(this);
		PermissionManager.getInstance().addPermissionListener(this);

		boolean hasContactPermission = (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
		LogManager.getInstance().log(Log.DEBUG, TAG, "Has contact permission: " + hasContactPermission);

		// A granted permission still goes through requestContactPermissions, since loading starts
		// only in permissionGranted. Without the permission, a new request is made only if none
		// was made before and it was not permanently denied, so the dialog does not reappear on
		// every start.
		if (hasContactPermission) {
			requestContactPermissions();
		} else if (!contactPermissionPermanentlyDenied && !contactPermissionRequested) {
			requestContactPermissions();
		}
	}

	private void requestContactPermissions() {
		// track that it was requested
		contactPermissionRequested = true;
		if (recordAudioPermissionPermanentlyDenied) {
			Permissions.requestContactPermission(getContext());
		} else {
			Permissions.requestAllPermissions(getContext());
		}
	}

	@Override
	public void onStop() {
		LogManager.getInstance().log(Log.DEBUG, TAG, "onStop");
		// Pairs with the registration in onStart; EventBus rejects registering the same subscriber
		// twice, so the two must stay matched.
		EventBus.getDefault().unregister(this);
		PermissionManager.getInstance().removePermissionListener(this);
		super.onStop();
	}

	@Override
	public void permissionGranted(String permission) {
		LogManager.getInstance().log(Log.DEBUG, TAG, "Contact Permission Granted: " + permission);
		// Grants for other permissions are ignored here.
		if (permission.equals(Manifest.permission.READ_CONTACTS)) {
			// The cards are null until onCreateView has run.
			if (cvContactPermissionDenied != null) {
				cvContactPermissionDenied.setVisibility(View.GONE);
				cvContactPermissionDeniedPermanently.setVisibility(View.GONE);
			}
			// A grant that arrives while a load is running does not start a second one.
			if (task == null) {
				task = new AsyncTask<Void, Void, List<ContactFavoriteModel>>() {
					@Override
					protected List<ContactFavoriteModel> doInBackground(Void... voids) {
						// Runs off the main thread and calls getContext, which returns null if the
						// fragment has been detached by then.
						return ContactUtils.getFavoritesArray(getContext());
					}

					@Override
					protected void onPostExecute(final List<ContactFavoriteModel> result) {
						if (adapter != null)
							adapter.swapData(result);

						updateEmptyListText();

						hideProgressView();
						// Clearing the task lets the next grant or favorite event load again.
						task = null;
					}
				}.execute();
			}
		}
	}

	@Override
	public void permissionDenied(String permission) {
		LogManager.getInstance().log(Log.DEBUG, TAG, permission + " Permission Denied");
		if (permission.equals(Manifest.permission.READ_CONTACTS)) {
			hideProgressView();
			if (cvContactPermissionDenied != null) {
				if (getActivity() != null) {
					// After a plain denial the rationale check returns true and the retry card is
					// shown. A false result after a denial means the system will not ask again, so
					// the settings card is shown instead.
					if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
						cvContactPermissionDenied.setVisibility(View.VISIBLE);
						tvFavNoContactsFound.setVisibility(View.GONE);
						cvContactPermissionDeniedPermanently.setVisibility(View.GONE);
					} else {
						// permission was denied permanently, offer navigation to app settings
						contactPermissionPermanentlyDenied = true;
						// With the flag set, later starts no longer request the permission unless
						// it has been granted in the meantime.
						cvContactPermissionDeniedPermanently.setVisibility(View.VISIBLE);
						cvContactPermissionDenied.setVisibility(View.GONE);
						tvFavNoContactsFound.setVisibility(View.GONE);
					}
				}
			}
		} else {
			LogManager.getInstance().log(Log.DEBUG, TAG, permission + " was denied and will be ignored because it's not contact related");
		}
	}

	private void hideProgressView() {
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStartDrag(ContactFavoriteAdapter.FavoriteContactViewHolder holder) {
		// The helper starts the drag before the holder changes its look. onStopDrag only restores
		// the look.
		itemTouchHelper.startDrag(holder);
		holder.onItemStartDrag();
	}

	@Override
	public void onStopDrag(ContactFavoriteAdapter.FavoriteContactViewHolder holder) {
		holder.onItemStopDrag();
	}

	@Subscribe
	public void onContactFavoriteEvent(ContactFavoriteEvent event) {
		if (event != null) {
			if (adapter != null) {
				// A favorite change triggers a full reload, but only after onCreateView has built
				// the adapter.
				loadFavorites();
			}
		}
	}

	@Subscribe
	public void onContactFavoriteRemovedEvent(ContactFavoriteRemovedEvent event) {
		if (event != null) {
			// A removal only refreshes the empty label; the list is not reloaded.
			updateEmptyListText();
		}
	}

	/**
	 * Same load as in permissionGranted, guarded by the same task field, so a favorite event and a
	 * grant never run two loads at once.
	 */
	private void loadFavorites() {
		if (task == null) {
			task = new AsyncTask<Void, Void, List<ContactFavoriteModel>>() {
				@Override
				protected List<ContactFavoriteModel> doInBackground(Void... voids) {
					return ContactUtils.getFavoritesArray(getContext());
				}

				@Override
				protected void onPostExecute(final List<ContactFavoriteModel> result) {
					if (adapter != null)
						adapter.swapData(result);

					updateEmptyListText();

					hideProgressView();
					task = null;
				}
			}.execute();
		}
	}
}
