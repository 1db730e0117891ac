/*
 * Shows the recorded fake messages in a RecyclerView and lets the user delete all of them from the
 * device's SMS store. The history arrives through onHistoryLoaded or onHistoryChanged, each of
 * which installs a fresh adapter when the view exists, and onCreateView installs one if the
 * history came first. Deleting needs this app to be the default SMS app: the dialog's Yes either
 * deletes at once or asks for the switch, and onActivityResult then deletes and asks to restore
 * the remembered package. After a deletion the host activity's listener receives the emptied
 * history.
 */
package com.dordelix.faketextmessage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dordelix.faketextmessage.fakemessagehistory.OnHistoryChangedListener;
import com.dordelix.faketextmessage.fakemessagehistory.OnHistoryLoadedListener;

public class FakeMessageHistoryFragment extends Fragment implements OnHistoryLoadedListener, OnHistoryChangedListener {

    /**
     * Must equal the app's package id for the default-app check and the switch request to work.
     */
    private static final String PACKAGE_NAME = "com.dordelix.faketextmessage";
    private static final String TAG = FakeMessageHistoryFragment.class.getCanonicalName();

    /**
     * Distinct from the create screen's code, so only this fragment's switch request triggers the
     * deletion in onActivityResult.
     */
    private static final int REQUEST_CODE_DEFAULT_SMS = 1643;
    private static final String SAVED_INSTANCE_PREVIOUS_DEFAULT_SMS = "PREVIOUS_DEFAULT_SMS";

    private RecyclerView fmhRecyclerView;

    private FakeMessageHistory history;
    private OnHistoryChangedListener historyChangedListener;
    private String previousDefaultSmsPackage;

    public FakeMessageHistoryFragment() {}

    public static FakeMessageHistoryFragment newInstance() {
        return new FakeMessageHistoryFragment();
    }

    /**
     * A retained instance keeps history and previousDefaultSmsPackage across configuration
     * changes, while views are rebuilt in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Keep this fragment instance across configuration changes
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fake_message_history, container, false);

        fmhRecyclerView = view.findViewById(R.id.message_history_recyclerview);
        fmhRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        MaterialButton removeAllButton = view.findViewById(R.id.message_history_remove_all_button);
        removeAllButton.setOnClickListener(this::onRemoveAllButtonClicked);

        //Get the base package name of default SMS app
        if (savedInstanceState == null) {
            // Read only on first creation; after recreation the saved value is used so this app's
            // own package is not remembered as the previous default.
            previousDefaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(getContext());
        } else {
            previousDefaultSmsPackage = savedInstanceState.getString(SAVED_INSTANCE_PREVIOUS_DEFAULT_SMS);
        }

        // History may be delivered before the view exists, when the other callbacks skip setting
        // the adapter, so it is set here instead.
        if (history != null) {
            //Set adapter for messages
            MessageHistoryRecyclerViewAdapter adapter = new MessageHistoryRecyclerViewAdapter(history, historyChangedListener);
            fmhRecyclerView.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        //Save the name of previous default SMS package
        outState.putString(SAVED_INSTANCE_PREVIOUS_DEFAULT_SMS, previousDefaultSmsPackage);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //This fragment requires that the parent activity implements OnHistoryChangedListener
        if (context instanceof OnHistoryChangedListener) {
            // The activity is passed to every adapter created here, as well as being notified
            // after deletions.
            historyChangedListener = (OnHistoryChangedListener) context;
        } else {
            throw new RuntimeException("Activity must implement OnHistoryChangedListener.");
        }
    }

    @Override
    public void onHistoryLoaded(FakeMessageHistory history) {
        this.history = history;

        //Set adapter for messages
        MessageHistoryRecyclerViewAdapter adapter = new MessageHistoryRecyclerViewAdapter(history, historyChangedListener);

        if (fmhRecyclerView != null)
            fmhRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onHistoryChanged(FakeMessageHistory history) {
        this.history = history;

        //Set adapter for messages
        MessageHistoryRecyclerViewAdapter adapter = new MessageHistoryRecyclerViewAdapter(history, historyChangedListener);

        if (fmhRecyclerView != null)
            fmhRecyclerView.setAdapter(adapter);
    }

    /**
     * Asks for confirmation; nothing is deleted if the user picks No.
     */
    public void onRemoveAllButtonClicked(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Delete messages?")
                .setMessage("Are you sure you want to delete all messages?")
                .setPositiveButton("Yes", (dialog, which) -> {

                    //If this app isn't the default SMS app
                    if (!isDefaultSmsApp())
                    {
                        //Change the default SMS app
                        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, PACKAGE_NAME);
                        // Nothing is deleted here; deletion happens in onActivityResult only if
                        // the user accepts the switch.
                        startActivityForResult(intent, REQUEST_CODE_DEFAULT_SMS);
                    }
                    else {
                        // Already the default app, so no switch was made here and none is undone
                        // afterwards.
                        deleteAllFakeMessages();
                    }

                }).setNegativeButton("No", (dialogInterface, i) -> {

                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Removes entries from the front: each one's store row is deleted by id and then the entry is
     * dropped, whatever row count deleteMessage returns. With a null history nothing happens and
     * no listener is called.
     */
    private void deleteAllFakeMessages() {
        if (history != null) {
            while (!history.get().isEmpty()) {
                FakeMessage message = history.get().get(0);

                FakeMessageManager.deleteMessage(getContext(), message.id);

                //Remove from history
                history.get().remove(0);
            }

            // The listener receives the same history object, now empty.
            historyChangedListener.onHistoryChanged(history);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If the user declined the switch, nothing is deleted.
        if (requestCode == REQUEST_CODE_DEFAULT_SMS)
        {
            //If this app is now the default SMS app
            if (isDefaultSmsApp())
            {
                deleteAllFakeMessages();

                //Change the default SMS app back to whatever it was before
                Intent i = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                i.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, previousDefaultSmsPackage);
                // The restore request is sent only after this fragment made the switch itself.
                startActivity(i);
            }
        }
    }

    private boolean isDefaultSmsApp() {
        //Get the base package name of default SMS app
        String defaultSms = Telephony.Sms.getDefaultSmsPackage(getActivity());

        return PACKAGE_NAME.equals(defaultSms);
    }

}
