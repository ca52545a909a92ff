package garradex.cioffi.messaging;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import garradex.buslogic.BackPressedListener;
import garradex.buslogic.events.MessagingTransactionEvent;
import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;
import garradex.cioffi.CioffiActivity;
import garradex.cioffi.R;

public class MessagingContainerFragment extends Fragment implements BackPressedListener {

    private static final String TAG = MessagingContainerFragment.class.getSimpleName();

    private Fragment messagingFragment;

    /**
     * Static, so the selected page outlives this fragment and can be set before the fragment
     * exists. MessagingUtils sets it before posting the tab event, so a newly created container
     * starts on the conversation page.
     */
    private static int currentMessagingFragment = MessagingUtils.CONTACTS_TAG;

    public static MessagingContainerFragment newInstance() {
        return new MessagingContainerFragment();
    }

    public static synchronized void setCurrentFragment (int inputCurrentFragment) {
        currentMessagingFragment = inputCurrentFragment;
    }
    public static synchronized int getCurrentFragment() {return currentMessagingFragment; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View messagingContainer = inflater.inflate(R.layout.fragment_messaging_container, container, false);

        // based on the current fragment type, setup the correct child fragment
        setMessageContactsView(currentMessagingFragment);

        return messagingContainer;
    }

    public void onStart(){
        super.onStart();

        // Register the Event Bus
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStart");
        // Registered here and unregistered in onStop; the two must stay paired, since EventBus
        // rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);

        ((CioffiActivity) getActivity()).addBackPressedListener(this);
    }

    @Override
    public void onStop() {
        // Un-register the event bus
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onStop");

        EventBus.getDefault().unregister(this);

        ((CioffiActivity)getActivity()).removeBackPressedListener(this);

        if(messagingFragment != null) {
            messagingFragment.onStop();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "onPause");
        if(messagingFragment != null) {
            messagingFragment.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if(messagingFragment != null) {
            messagingFragment.onDestroy();
        }
        super.onDestroy();
    }



    //function from Backpressed Listener
    public boolean onBackPressed(){

        // only handle the back press while this page is visible to the user
        if(getUserVisibleHint()){
            LogManager.getInstance().log(LogLevel.VERBOSE, TAG, "Back Pressed - Messaging In Foreground");

            // check the state of the fragment view
            if(currentMessagingFragment != MessagingUtils.CONTACTS_TAG) {
                // not on the contacts list, go back to it
                setMessageContactsView(MessagingUtils.CONTACTS_TAG);
                // return as handled
                return true;
            }

        }

        // False lets the activity handle the press. True is returned only when a non-contacts page
        // was replaced by the contacts page.
        return false;
    }

    /**
     * Any value other than CONVERSATION_TAG shows the contacts page. CONVERSATION_TAG here opens a
     * conversation without calling setPhoneNumber, unlike setMessageConversationView.
     */
    private void setMessageContactsView(int inputCurrency) {

        currentMessagingFragment = inputCurrency;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();

        // based on the fragment type, set the fragment container with the correct fragment view
        switch(inputCurrency){
            case MessagingUtils.CONTACTS_TAG:
                messagingFragment = new MessagingContactsFragment();
                break;
            case MessagingUtils.CONVERSATION_TAG:
                messagingFragment = new MessagingConversationFragment();
                break;

            default:
                messagingFragment = new MessagingContactsFragment();
        }

        // apply the fragment contactsView to the container
        fragmentTransaction.replace(R.id.flMessagingContainer, messagingFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // add the transaction to the back-stack
        fragmentTransaction.addToBackStack(null);

        // Allows the switch to run even after the activity saved its state, for instance when an
        // event arrives in the background. The change may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void setMessageConversationView(String inputNumber) {

        currentMessagingFragment = MessagingUtils.CONVERSATION_TAG;
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction =  fragmentManager.beginTransaction();

        messagingFragment = new MessagingConversationFragment();
        ((MessagingConversationFragment)messagingFragment).setPhoneNumber(inputNumber);

        // apply the fragment contactsView to the container
        fragmentTransaction.replace(R.id.flMessagingContainer, messagingFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // add the transaction to the back-stack
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.commitAllowingStateLoss();
    }

    // subscribe methods
    @Subscribe
    public void onMessagingTransactionEvent(final MessagingTransactionEvent event){
        LogManager.getInstance().log(LogLevel.INFO, TAG, "MessagingTransactionEvent received: " + event.tag);
        // EventBus delivers on the posting thread by default, so the fragment switch is moved to
        // the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // based on the event tag, create the correct child fragment
                if (event.tag == MessagingUtils.CONVERSATION_TAG) {

                    // set the message conversation view
                    setMessageConversationView(event.phoneNumber);

                } else if (event.tag == MessagingUtils.CONTACTS_TAG) {
                    setMessageContactsView(event.tag);
                }
            }
        });
    }


}
