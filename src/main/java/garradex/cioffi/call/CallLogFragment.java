/*
 * Shows the terminal's call log as a list and lets the user select rows for deletion. On resume it
 * requests call logs from the terminal API and at once loads the locally stored copy. Each API
 * response is converted in a background task, stored through CallLogManager and then read back
 * from the local database, so the list always shows the merged database rather than the raw
 * response. Selection lives in deleteList as adapter positions; toolbar events change it, and its
 * state is broadcast back as title and icon events. EventBus registration and the back-press
 * listener are held only between onStart and onStop.
 */
package garradex.cioffi.call;

import beam.cioffiapilib.api.APIResult;
import garradex.buslogic.SortDirection;
import beam.cioffiapilib.connection.TCPConnectionState;
import garradex.buslogic.sip.SIPConnectionState;
import android.Manifest;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beam.cioffiapilib.api.APIManager;
import beam.cioffiapilib.api.API;
import beam.cioffiapilib.api.APIRequest;
import beam.cioffiapilib.api.DeleteCallLogsRequest;
import beam.cioffiapilib.api.GetCallLogsResponse;
import beam.cioffiapilib.connection.ConnectionManager;
import beam.cioffiapilib.events.DeleteAllCallLogsResponseEvent;
import beam.cioffiapilib.events.DeleteCallLogsResponseEvent;
import beam.cioffiapilib.events.GetAccessRestrictionsResponseEvent;
import beam.cioffiapilib.events.GetCallLogsResponseEvent;
import beam.cioffiapilib.events.GetSatelliteServiceModeResponseEvent;
import beam.cioffiapilib.events.UnlockRestrictionResponseEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.BackPressedListener;
import garradex.buslogic.RecyclerItemSelectedListener;
import garradex.buslogic.callLog.CallLogManager;
import garradex.buslogic.callLog.CallLogModel;
import garradex.buslogic.contact.Contact;
import garradex.buslogic.contact.ContactUtils;
import garradex.buslogic.events.CallLogToolbarEvent;
import garradex.buslogic.events.CallLogToolbarTitleEvent;
import garradex.buslogic.events.TabChangedEvent;
import garradex.buslogic.log.LogManager;
import garradex.buslogic.permission.PermissionManager;
import garradex.buslogic.sip.SIPProxy;
import garradex.cioffi.CioffiActivity;
import garradex.cioffi.CioffiStatus;
import garradex.cioffi.R;
import garradex.cioffi.utils.APITextHelper;
import garradex.cioffi.utils.AlertUtils;
import garradex.cioffi.utils.CioffiUtils;

public class CallLogFragment extends Fragment implements BackPressedListener {
    private static final String TAG = CallLogFragment.class.getSimpleName();

    /**
     * Adapter positions, not call log IDs, of the selected rows; created lazily by
     * addToDeleteList, so null means nothing has been selected yet. Positions become IDs only when
     * a delete is sent, so they must still match the adapter's current data at that point.
     */
    private ArrayList<Integer> deleteList;

    private TextView tvNoCallLogs;
    private RecyclerView rvCallLog;
    private CallLogRecyclerAdapter callLogRecyclerAdapter;
    private CardView cvCallLog;


    public CallLogFragment() {
        // Empty constructor is required for fragment subclasses
    }

    public static CallLogFragment newInstance() {
        return new CallLogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_callhistory, container, false);
        tvNoCallLogs = view.findViewById(R.id.tvNoCallLogs);
        rvCallLog = view.findViewById(R.id.rvCallLog);
        cvCallLog = view.findViewById(R.id.cvCallLog);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCallLog.setLayoutManager(layoutManager);
        rvCallLog.setNestedScrollingEnabled(false);

        // The adapter starts empty; rows arrive later through setData in getLocalCallLogList.
        ArrayList<CallLogModel> callLogs = new ArrayList<CallLogModel>();

        callLogRecyclerAdapter = new CallLogRecyclerAdapter(callLogs, getContext(), new RecyclerItemSelectedListener() {
            @Override
            public void itemClicked(int position) {
                // A tap places a call only while SIP is connected; in any other state the tap is
                // silently ignored.
                if (SIPProxy.getConnectionState() == SIPConnectionState.SIP_CONNECTION_STATE_CONNECTED) {
                    // Without microphone permission the user gets a rationale dialog instead of a
                    // permission request, and no call is started.
                    if (PermissionManager.getInstance().hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
                        CallLogModel callLogModel = callLogRecyclerAdapter.getItem(position);
                        if (callLogModel != null) {
                            // The model's phone number goes through String.valueOf before
                            // CioffiUtils.initiateCall receives it.
                            CioffiUtils.initiateCall(getContext(), String.valueOf(callLogModel.getPhoneNumber()));
                        }
                    } else {
                        AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), getString(R.string.call_accecssrequest_microphonepermissionrationale));
                    }
                }
            }

            @Override
            public void itemLongPressed(int position) {
            }
        });
        rvCallLog.setAdapter(callLogRecyclerAdapter);
        // Swipe handling on rows is delegated to CallLogTouchHelper, which shares the same adapter
        // instance.
        new ItemTouchHelper(new CallLogTouchHelper(callLogRecyclerAdapter, getContext())).attachToRecyclerView(rvCallLog);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogManager.getInstance().log(Log.DEBUG, TAG, "onResume");

        // The request and the local load run together: stored entries appear right away, and the
        // later GetCallLogsResponseEvent refreshes the list again through processCallLogs.
        APIManager.request(new APIRequest(new APIRequest.header(API.GETCALLLOGS_REQUEST, 1)));
        getLocalCallLogList();
    }

    @Override
    public void onDestroy() {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onResume");

        // Clears any selection so the adapter's highlights and the toolbar title do not outlive
        // the fragment.
        resetHighlightedItems();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((CioffiActivity) getActivity()).addBackPressedListener(this);
        // Every @Subscribe handler below runs only while registered here, so between onStart and
        // onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering before resetHighlightedItems means the title and icon events it posts
        // reach other subscribers, but this fragment's own handler never sees them.
        EventBus.getDefault().unregister(this);
        ((CioffiActivity) getActivity()).removeBackPressedListener(this);

        resetHighlightedItems();
        super.onStop();
    }

    @Override
    public boolean onBackPressed() {
        // The press is consumed, by returning true, only when the fragment is visible and at least
        // one row is selected; it then clears the selection instead. Otherwise false lets the
        // activity handle the press.
        if (getUserVisibleHint() && isVisible()) {
            if (deleteList != null && deleteList.size() > 0) {
                callLogRecyclerAdapter.toggleAll(false);
                deleteList.clear();
                updateTitleSelectionCount();
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * No duplicate check: adding the same position twice counts it twice. The only caller,
     * select-all, clears the list first, so each position is added once there.
     */
    private void addToDeleteList(int position) {
        if (deleteList == null) {
            deleteList = new ArrayList<>();
        }
        deleteList.add(position);
        callLogRecyclerAdapter.toggleItemSelection(position, true);
        updateTitleSelectionCount();
    }

    /**
     * Example: 3 rows selected gives a title of "3" followed by the selected text. With no
     * selection the title falls back to the call log label.
     */
    private void updateTitleSelectionCount() {
        // Title
        if (deleteList != null && deleteList.size() > 0) {
            EventBus.getDefault().post(new CallLogToolbarTitleEvent(deleteList.size() + getString(R.string.general_text_selected)));
        } else {
            EventBus.getDefault().post(new CallLogToolbarTitleEvent(getText(R.string.call_segmented_call_log).toString()));
        }

        // Toolbar button icon
        if (deleteList == null || deleteList.size() <= 0) {
            // None selected
            EventBus.getDefault().post(new CallLogToolbarEvent(0));
        } else if (deleteList != null && deleteList.size() == callLogRecyclerAdapter.getItemCount()) {
            // All selected
            EventBus.getDefault().post(new CallLogToolbarEvent(1));
        } else {
            // Some selected
            EventBus.getDefault().post(new CallLogToolbarEvent(2));
        }
    }

    /**
     * Does nothing when nothing is selected, so in that case no title or icon events are posted.
     */
    private void resetHighlightedItems() {
        if (deleteList != null && deleteList.size() > 0) {
            callLogRecyclerAdapter.toggleAll(false);
            deleteList.clear();
            updateTitleSelectionCount();
        }
    }

    /**
     * Runs off the UI thread. The response's logs are not displayed directly but stored and then
     * reloaded, so the adapter sees the database's view of the data.
     */
    private void processCallLogs(GetCallLogsResponse response) {
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... voids) {
                ArrayList<CallLogModel> messages = new ArrayList<>();
                for (GetCallLogsResponse.logs log : response.logs) {
                    messages.add(new CallLogModel(log.id, log.number, log.time, log.type, log.duration));
                }
                LogManager.getInstance().log(Log.VERBOSE, TAG, "Processed " + messages.size() + " call log items from API");

                // The converted list is handed to CallLogManager before the reload, so the
                // following query can include it.
                CallLogManager.updateLocalMessages(messages);
                getLocalCallLogList();
                return null;
            }
        }.execute();
    }

    private void getLocalCallLogList() {
        new AsyncTask<Object, Object, ArrayList<CallLogModel>>() {
            @Override
            protected ArrayList<CallLogModel> doInBackground(Object... objects) {
                // Sorted by the "time" column in descending order, so the newest call is first.
                ArrayList<CallLogModel> callLogModels = CallLogManager.getAllCallLogs("time", SortDirection.SORT_DESC);
                LogManager.getInstance().log(Log.VERBOSE, TAG, "Retrieved " + callLogModels.size() + " call log items from local DB");
                // Contact names are looked up only with READ_CONTACTS granted. Rows with an empty
                // number are skipped, and rows with no matching contact keep their existing
                // display name.
                if (PermissionManager.getInstance().hasPermission(getContext(), Manifest.permission.READ_CONTACTS)) {
                    for (CallLogModel callLogModel : callLogModels) {
                        if (!callLogModel.getPhoneNumber().equals("")) {
                            Contact contact = ContactUtils.getContactIDAndNameByNumber(getContext(), callLogModel.getPhoneNumber());
                            if (contact != null) {
                                callLogModel.setDisplayName(contact.getDisplayName());
                            }
                        }
                    }
                }
                return callLogModels;
            }

            @Override
            protected void onPostExecute(ArrayList<CallLogModel> callLogModels) {
                // The task can finish after the fragment has left its activity; in that case
                // getActivity() returns null and the result is dropped without touching the views.
                Activity a = getActivity();
                if (a != null) {
                    a.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty result shows the "no call logs" text and hides both
                            // the list and its card.
                            if (callLogModels == null || callLogModels.size() == 0) {
                                tvNoCallLogs.setVisibility(View.VISIBLE);
                                rvCallLog.setVisibility(View.GONE);
                                cvCallLog.setVisibility(View.GONE);
                            } else {
                                tvNoCallLogs.setVisibility(View.GONE);
                                rvCallLog.setVisibility(View.VISIBLE);
                                cvCallLog.setVisibility(View.VISIBLE);
                            }

                            callLogRecyclerAdapter.setData(callLogModels);
                        }
                    });
                }
            }
        }.execute();
    }

    @Subscribe
    public void onCallLogToolbarEvent(CallLogToolbarEvent callLogToolbarEvent) {
        // 4 toggles select-all, 5 deletes the selection and 6 clears it. This fragment also posts
        // CallLogToolbarEvents (0–3); they come back to this handler and match no case, so they
        // have no effect here.
        switch (callLogToolbarEvent.type) {
            case 4:
                // Select all
                if (deleteList != null && deleteList.size() == callLogRecyclerAdapter.getItemCount()) {
                    // All are selected, so deselect all
                    callLogRecyclerAdapter.toggleAll(false);
                    deleteList.clear();
                } else {
                    if (deleteList != null) {
                        deleteList.clear();
                    }
                    // Some or none selected so all not selected, so select all
                    callLogRecyclerAdapter.toggleAll(true);
                    // Each addToDeleteList call also marks the row and reposts the title, so the
                    // title is updated once per row and then once more below.
                    for (int i = 0; i < callLogRecyclerAdapter.getItemCount(); i++) {
                        addToDeleteList(i);
                    }
                    EventBus.getDefault().post(new CallLogToolbarEvent(3));
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        updateTitleSelectionCount();
                    }
                });
                break;
            case 5:
                // Delete selected
                if (ConnectionManager.getConnectionState() == TCPConnectionState.TCP_CONNECTION_STATE_CONNECTED) {
                    if (deleteList != null && deleteList.size() > 0) {
                        // Positions are mapped to IDs at delete time. Example: deleteList [0, 2]
                        // sends the IDs of the first and third rows of the current adapter data.
                        int[] messageIDs = new int[deleteList.size()];
                        for (int i = 0; i < deleteList.size(); i++) {
                            messageIDs[i] = callLogRecyclerAdapter.getItem(deleteList.get(i)).getId();
                        }
                        // The terminal performs the deletion. The list on screen changes only
                        // after onDeleteCallLogsResponseEvent requests the logs again.
                        APIManager.request(new DeleteCallLogsRequest(new APIRequest.header(API.DELETECALLLOGS_REQUEST, 1), messageIDs));
                    }
                    if (deleteList != null) {
                        // The selection is cleared as soon as the request is sent, without waiting
                        // for the response.
                        deleteList.clear();
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTitleSelectionCount();
                        }
                    });
                } else {
                    // When not connected, nothing is sent and the selection stays as it was.
                    AlertUtils.showOKDialog(getContext(), getString(R.string.alert_title_warning), getString(R.string.general_error_please_connect));
                }
                break;
            case 6:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetHighlightedItems();
                    }
                });
                break;
        }
    }

    @Subscribe
    public void onGetSatelliteServiceModeResponseEvent(GetSatelliteServiceModeResponseEvent event) {
        // Only a successful response is stored in CioffiStatus. After that, every row is rebound
        // so the adapter redraws with the new status.
        if (event.getSatelliteServiceModeResponse.header.result == APIResult.SUCCESS) {
            CioffiStatus.setSatelliteServiceMode(event.getSatelliteServiceModeResponse);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (callLogRecyclerAdapter != null) {
                        callLogRecyclerAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Subscribe
    public void onGetCallLogsResponseEvent(GetCallLogsResponseEvent event) {
        LogManager.getInstance().log(Log.DEBUG, TAG, "onGetCallLogsResponseEvent: " + event.getCallLogsResponse.toString());
        // processCallLogs is started from the UI thread, where its AsyncTask is created and
        // executed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processCallLogs(event.getCallLogsResponse);
            }
        });
    }

    @Subscribe
    public void onDeleteAllCallLogsResponseEvent(DeleteAllCallLogsResponseEvent event) {
        // The database is cleared on the posting thread whatever the response contains. The reload
        // that follows therefore usually finds no rows and shows the empty view.
        CallLogManager.clearDatabase();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clear list of call logs
                callLogRecyclerAdapter.setData(new ArrayList<CallLogModel>());

                // Query call log list to refresh UI
                getLocalCallLogList();
            }
        });
    }

    @Subscribe
    public void onDeleteCallLogsResponseEvent(DeleteCallLogsResponseEvent event) {
        // An error is shown. Either way the same request as in onResume is sent again, so the list
        // shows the entries the terminal kept (the selection was already cleared).
        if (event.deleteCallLogsResponse != null && event.deleteCallLogsResponse.header.result != APIResult.SUCCESS) {
            AlertUtils.showOKDialog(getContext(), getString(R.string.error_alert_title), APITextHelper.getAPIErrorDescription(getContext(), event.deleteCallLogsResponse.header.result));
        }
        APIManager.request(new APIRequest(new APIRequest.header(API.GETCALLLOGS_REQUEST, 1)));
    }

    @Subscribe
    public void onTabChangedEvent(TabChangedEvent tabChangedEvent) {
        // Switching tabs drops any selection, so highlights and the selection title do not carry
        // over to another tab.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetHighlightedItems();
            }
        });
    }

    @Subscribe
    public void onGetAccessRestrictionsResponseEvent(GetAccessRestrictionsResponseEvent getAccessRestrictionsResponseEvent) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Received GetAccessRestrictionsResponseEvent: " + getAccessRestrictionsResponseEvent.getAccessRestrictionsResponse.toString());
        final Activity activity = getActivity();
        // Both the activity and the adapter must exist. The restrictions are stored with the
        // application context and the rows are then redrawn.
        if (activity != null && callLogRecyclerAdapter != null) {
            CioffiStatus.setAccessRestrictionsResponse(activity.getApplicationContext(), getAccessRestrictionsResponseEvent.getAccessRestrictionsResponse);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    callLogRecyclerAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Subscribe
    public void onUnlockRestrictionResponseEvent(UnlockRestrictionResponseEvent unlockRestrictionResponseEvent) {
        LogManager.getInstance().log(Log.VERBOSE, TAG, "Received UnlockRestrictionResponseEvent: " + unlockRestrictionResponseEvent.unlockRestrictionResponse.toString());

        final Activity activity = getActivity();
        // Restrictions are updated only on a SUCCESS result; any other result leaves CioffiStatus
        // and the list unchanged.
        if (activity != null && callLogRecyclerAdapter != null && unlockRestrictionResponseEvent.unlockRestrictionResponse.header.result == APIResult.SUCCESS) {
            CioffiStatus.updateRestrictions(activity.getApplicationContext(), unlockRestrictionResponseEvent.unlockRestrictionResponse);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    callLogRecyclerAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
