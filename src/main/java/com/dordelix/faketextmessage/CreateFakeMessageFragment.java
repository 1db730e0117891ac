/*
 * Collects a phone number, body, date, time and a sent or received choice, then inserts them as a
 * row in the device's SMS store. Writing needs this app to be the default SMS app, so the schedule
 * handler first asks the system to switch, resumes from onActivityResult once the switch is done,
 * and after writing asks to switch back to the package kept in previousDefaultSmsPackage. The
 * created message is appended to the history handed in through onHistoryLoaded, and the host
 * activity, which must implement OnHistoryChangedListener, is told about the change. A permissions
 * overlay stays visible until all five SMS and phone permissions are granted.
 */
package com.dordelix.faketextmessage;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dordelix.faketextmessage.fakemessagehistory.OnHistoryChangedListener;
import com.dordelix.faketextmessage.fakemessagehistory.OnHistoryLoadedListener;
import com.dordelix.faketextmessage.util.RatingPrompt;
import com.dordelix.faketextmessage.views.DatePickerButton;
import com.dordelix.faketextmessage.views.TimePickerButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreateFakeMessageFragment extends Fragment implements OnHistoryLoadedListener {

    /**
     * Compared with the current default SMS package and sent as the requested package when asking
     * to become default, so it must equal the app's package id or isDefaultSmsApp never returns
     * true.
     */
    public static final String PACKAGE_NAME = "com.dordelix.faketextmessage";
    private static final String TAG = CreateFakeMessageFragment.class.getCanonicalName();

    /**
     * Checked in onActivityResult to know the result came from the default-SMS change request.
     */
    private static final int REQUEST_CODE_DEFAULT_SMS = 1;
    private static final int REQUEST_CODE_TEXT_PERMISSIONS = 3454;
    /**
     * Bundle key under which previousDefaultSmsPackage survives recreation of this fragment.
     */
    private static final String SAVED_INSTANCE_PREVIOUS_DEFAULT_SMS = "PREVIOUS_DEFAULT_SMS";

    private Button grantPermissionsButton;
    private View grantPermissionsOverlay;

    private TimePickerButton timePickerButton;
    private DatePickerButton datePickerButton;

    private EditText messagePhoneNumberEditText;
    private EditText messageContentsEditText;
    private RadioGroup messageTypeRadioGroup;

    /**
     * Stays null until onHistoryLoaded delivers it, and the history it delivers may be null, so
     * the schedule handler checks it before adding.
     */
    private FakeMessageHistory history;
    private OnHistoryChangedListener historyChangedListener;
    /**
     * Package that was the default SMS app before this screen first took over; it is handed back
     * to the system after each write.
     */
    private String previousDefaultSmsPackage;

    /**
     * Attaches an empty arguments bundle; the fragment reads nothing from it.
     */
    public static CreateFakeMessageFragment newInstance() {
        CreateFakeMessageFragment fragment = new CreateFakeMessageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_fake_message, container, false);

        messagePhoneNumberEditText = view.findViewById(R.id.edittext_phone_number);
        messageContentsEditText = view.findViewById(R.id.edittext_message_contents);

        messageTypeRadioGroup = view.findViewById(R.id.radiogroup_message_type);

        timePickerButton = view.findViewById(R.id.time_picker_button);
        datePickerButton = view.findViewById(R.id.date_picker_button);

        Button scheduleButton = view.findViewById(R.id.schedule_button);

        grantPermissionsButton = view.findViewById(R.id.grantRuntimePermissionsButton);
        grantPermissionsOverlay = view.findViewById(R.id.grantPermissionsOverlay);

        // Below API level M the click does nothing, because permissions there are granted at
        // install time.
        grantPermissionsButton.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissionsToRequest = {
                        Manifest.permission.READ_SMS,
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.RECEIVE_MMS,
                        Manifest.permission.READ_PHONE_STATE
                };

                // The outcome arrives in onRequestPermissionsResult under the same request code.
                requestPermissions(permissionsToRequest, REQUEST_CODE_TEXT_PERMISSIONS);
            }
        });

        //Check if the user has granted all permissions necessary for app to run
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECEIVE_MMS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            //Show a button to request user for permissions
            grantPermissionsOverlay.setVisibility(View.VISIBLE);
        }

        // The button passes its view, while onActivityResult calls the same method with null; the
        // parameter is never read.
        scheduleButton.setOnClickListener(this::onScheduleMessageButtonClicked);

        //Get the base package name of default SMS app
        if (savedInstanceState == null) {
            // Read only on first creation. After recreation, possibly while this app is itself the
            // default, the saved value is used so the package restored later is not this app's
            // own.
            previousDefaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(getContext());
        } else {
            previousDefaultSmsPackage = savedInstanceState.getString(SAVED_INSTANCE_PREVIOUS_DEFAULT_SMS);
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
            historyChangedListener = (OnHistoryChangedListener) context;
        } else {
            throw new RuntimeException("Activity must implement OnHistoryChangedListener.");
        }
    }

    /**
     * Validates the fields, makes sure this app is the default SMS app, writes the message to the
     * Sent or Inbox folder chosen by the radio group, records it in the history and then asks the
     * system to restore the previous default app. If the switch is still needed it returns early
     * and is called again from onActivityResult, where the text fields still hold the user's
     * input.
     */
    public void onScheduleMessageButtonClicked(View view) {
        String phoneNumber = messagePhoneNumberEditText.getText().toString();
        String messageContents = messageContentsEditText.getText().toString();

        //If either of the fields are empty
        if (phoneNumber.isEmpty() || messageContents.isEmpty())
        {
            // Nothing is written and the default SMS app is left unchanged.
            Toast.makeText(getContext(), "Fill out both fields", Toast.LENGTH_SHORT).show();
            return;
        }

        //If this app isn't the default SMS app
        if (!isDefaultSmsApp())
        {
            //Change the default SMS app
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, PACKAGE_NAME);
            // Stops here; scheduling continues in onActivityResult only if the user accepted the
            // switch.
            startActivityForResult(intent, REQUEST_CODE_DEFAULT_SMS);
            return;
        }

        //Get what the user set the date of the message to
        Calendar calendar = calculateScheduleDate(datePickerButton.getDate(), timePickerButton.getTime());

        //When the message will be received on the device (in epoch time)
        long scheduleDateMillis = calendar.getTimeInMillis();

        //Save the message to the device
        FakeMessage fakeMessage = null;

        //Which radio button is selected
        if (messageTypeRadioGroup.getCheckedRadioButtonId() == R.id.radiobutton_sent)
            fakeMessage = FakeMessageManager.writeSentMessage(getContext(), phoneNumber, messageContents, scheduleDateMillis);
        else if (messageTypeRadioGroup.getCheckedRadioButtonId() == R.id.radiobutton_received)
            fakeMessage = FakeMessageManager.writeInboxMessage(getContext(), phoneNumber, messageContents, scheduleDateMillis);

        //If the fake message was successfully created
        if (fakeMessage != null)
        {
            //If the loading the history from file didn't fail
            if (history != null) {
                //Add the fake message to history
                history.add(fakeMessage);

                //Notify that the history changed
                historyChangedListener.onHistoryChanged(history);
            }
            else {
                // The message is already in the SMS store, but with no loaded history it cannot be
                // tracked or later removed from the history screen.
                Toast.makeText(getContext(), "Error: couldn't save history", Toast.LENGTH_SHORT).show();
            }

            // Shown even after the history error above, since the write itself succeeded.
            Toast.makeText(getContext(), "Scheduled message!", Toast.LENGTH_SHORT).show();
        }
        else {
            // FakeMessageManager returns null when the insert is refused or the new row cannot be
            // read back; it also stays null if neither radio button is checked.
            Toast.makeText(getContext(), "Error: couldn't write message", Toast.LENGTH_SHORT).show();
        }

        //Change the default SMS app back to whatever it was before
        Intent i = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        // Reached on success and on failure alike, so the user is always offered to return to the
        // earlier default SMS app.
        i.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, previousDefaultSmsPackage);
        // Plain startActivity: no result is awaited, so the app does not check whether the switch
        // back was accepted.
        startActivity(i);

        //Show a rating prompt
        RatingPrompt.ShowDialog(getContext());
    }

    /**
     * True only when the system's default SMS package equals PACKAGE_NAME; a null default package
     * gives false.
     */
    private boolean isDefaultSmsApp() {
        //Get the base package name of default SMS app
        String defaultSms = Telephony.Sms.getDefaultSmsPackage(getActivity());

        return PACKAGE_NAME.equals(defaultSms);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_DEFAULT_SMS)
        {
            // If the user declined the switch, isDefaultSmsApp stays false and the message is
            // dropped without notice.
            Log.e(TAG, "right request code");

            //If this app is now the default SMS app
            if (isDefaultSmsApp()) {
                //Start over - try to schedule the message again
                onScheduleMessageButtonClicked(null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_TEXT_PERMISSIONS:
                // Starts true only when results exist, so an empty array from an interrupted
                // request counts as not granted; one denied entry, for example SEND_SMS, also
                // makes it false and keeps the overlay visible.
                boolean grantedAllPermissions = grantResults.length > 0;
                for (int grantResult: grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        grantedAllPermissions = false;
                    }
                }

                //If the user granted ALL permissions
                if (grantedAllPermissions) {
                    //Hide the grant permissions button
                    grantPermissionsOverlay.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Called with the loaded history; a null value here makes later schedules show the history
     * error.
     */
    @Override
    public void onHistoryLoaded(FakeMessageHistory history) {
        this.history = history;
    }

    /**
     * Formats the date's year, month and day with the default time zone and parses them back as
     * integers; the month is lowered by one because Calendar months start at zero, so "MM" giving
     * "04" becomes 3. Seconds and milliseconds are not set, so they keep the values of the current
     * time from getInstance.
     */
    private Calendar calculateScheduleDate(Date date, TimePickerButton.HourMinute time) {
        //Combine the chosen date with the chosen hour and minute
        Calendar calendar = Calendar.getInstance();
        calendar.set(
                Integer.parseInt(new SimpleDateFormat("yyyy").format(date)),
                Integer.parseInt(new SimpleDateFormat("MM").format(date)) - 1,
                Integer.parseInt(new SimpleDateFormat("dd").format(date)),
                time.hour,
                time.minute);

        return calendar;
    }

}
