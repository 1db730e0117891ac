/*
 * Robolectric tests that drive MainActivity through its form, its request for the default SMS role
 * and the hand-back of that role, the history list and the delete dialogs, then check both the SMS
 * content provider and the history file. setUp makes another package the default SMS app and marks
 * the first run done, so every write goes through the role request and no privacy screen is
 * started. The helpers schedule, answerDefaultRequest and handBack must run in that order for each
 * write, because each consumes the next intent the activity started. start, historyPath,
 * saveHistory and historyList are shared with MainActivityTest.
 */
package com.dordelix.faketextmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Telephony;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dordelix.faketextmessage.util.Preferences;
import com.dordelix.faketextmessage.views.DatePickerButton;
import com.dordelix.faketextmessage.views.TimePickerButton;
import com.google.android.material.card.MaterialCardView;

import host.SmsStore;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephony.ShadowSms;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Creating, listing and deleting messages in the SMS store stand-in, and the history file. */
@RunWith(RobolectricTestRunner.class)
public class FakeMessagesTest {
    private static final String MESSAGING = "com.android.messaging";

    private Application app;

    @Before
    public void setUp() {
        // Work the app puts on Schedulers.io() runs at once on the calling thread, so the saved
        // history has loaded before any assertion; resetRx undoes this after each test.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
        // Registers SmsStore for the "sms" authority, so queries on Telephony.Sms.CONTENT_URI,
        // both the app's and storeRows', reach it.
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        // Another package holds the role, so the app must ask for it before each write; handBack
        // checks the role is later requested back for this package.
        ShadowSms.setDefaultSmsPackage(MESSAGING);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.RECEIVE_MMS,
                Manifest.permission.READ_PHONE_STATE);
        // Without this, start() would first request the privacy screen for a result, and
        // answerDefaultRequest would pick up that request instead.
        Preferences.getInstance(app).setFirstRun(false);
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    /**
     * The tests expect the app to keep its history in this file, since they read and seed the
     * app's history through it.
     */
    static String historyPath() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "message_history.txt").getPath();
    }

    /**
     * Loads what is already saved, which is an empty history when no file exists, appends the
     * messages and writes it all back, so repeated calls accumulate.
     */
    static void saveHistory(FakeMessage... messages) throws IOException {
        FakeMessageHistory history = FakeMessageHistory.LoadFromFile(historyPath());
        for (FakeMessage message : messages) history.add(message);
        FakeMessageHistory.WriteToFile(history, historyPath());
    }

    static RecyclerView historyList(Activity activity) {
        return activity.findViewById(R.id.message_history_recyclerview);
    }

    static MainActivity start() {
        // setup() takes the activity through create, start and resume, so its views and tabs exist
        // on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** 07 March 2021 at the given time, in whole minutes. */
    private static long march7(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so march7(14, 5) is exactly 14:05:00.000
        // local time and compares equal to the minute-rounded dates of storeRows.
        calendar.clear();
        calendar.set(2021, Calendar.MARCH, 7, hour, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * The date is set to midnight on 7 March 2021 and the time to the given hour and minute 5, so
     * the message written should carry march7(hour, 5); the click comes last, once every field is
     * set.
     */
    private static void schedule(Activity activity, String number, String text, int typeButton, int hour) {
        ((EditText) activity.findViewById(R.id.edittext_phone_number)).setText(number);
        ((EditText) activity.findViewById(R.id.edittext_message_contents)).setText(text);
        ((RadioButton) activity.findViewById(typeButton)).setChecked(true);
        ((DatePickerButton) activity.findViewById(R.id.date_picker_button)).setDate(new Date(march7(0, 0)));
        ((TimePickerButton) activity.findViewById(R.id.time_picker_button)).setTime(hour, 5);
        activity.findViewById(R.id.schedule_button).performClick();
    }

    /** Answers the app's request to become the default SMS app, as the user would. */
    private static void answerDefaultRequest(Activity activity, boolean grant) {
        // Takes the role request the schedule click started for a result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The same request is also queued among the plain started activities; popping it here lets
        // handBack's getNextStartedActivity see the hand-back request instead.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.intent.getAction());
        assertEquals(CreateFakeMessageFragment.PACKAGE_NAME,
                request.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        // On a grant the default package is changed before the result arrives, so the app then
        // finds itself the default, as it would after the user agreed.
        if (grant) ShadowSms.setDefaultSmsPackage(CreateFakeMessageFragment.PACKAGE_NAME);
        // The result is matched to the request through its intent; a refusal comes back as
        // RESULT_CANCELED.
        shadowOf(activity).receiveResult(request.intent, grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /** The app asks to give the role back to the previous default, and the user agrees. */
    private static void handBack(Activity activity) {
        // The hand-back is started without asking for a result, and no result is delivered here;
        // the user's agreement is played only by restoring MESSAGING as default.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, intent.getAction());
        assertEquals(MESSAGING, intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        ShadowSms.setDefaultSmsPackage(MESSAGING);
    }

    /** Each row of the SMS store as "address body type date". */
    private List<String> storeRows() {
        List<String> rows = new ArrayList<>();
        // Reads every row and every column of the store, with no selection and no sort order.
        try (Cursor cursor = app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Columns 1 to 4 are read by position as address, body, type and date; the date is
                // cut to the whole minute, so 14:05:37.250 gives the same value as march7(14, 5).
                rows.add(cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getInt(3)
                        + " " + cursor.getLong(4) / 60000 * 60000);
            }
        }
        return rows;
    }

    private static AlertDialog confirm(String title) {
        // The title check makes sure the expected dialog is the one whose positive button is
        // pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the click posted to the main looper before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void createWritesReceivedAndSentMessagesIntoTheStoreAndTheHistory() throws IOException {
        MainActivity activity = start();
        // Each write needs its own role request, toast and hand-back before the next schedule.
        schedule(activity, "5551234", "Hello", R.id.radiobutton_received, 14);
        answerDefaultRequest(activity, true);
        assertEquals("Scheduled message!", ShadowToast.getTextOfLatestToast());
        handBack(activity);
        schedule(activity, "5556789", "On my way", R.id.radiobutton_sent, 9);
        answerDefaultRequest(activity, true);
        handBack(activity);

        // Rows come back in the order written, type 1 for received and 2 for sent, each at the
        // chosen hour and minute 5.
        assertEquals(Arrays.asList("5551234 Hello 1 " + march7(14, 5), "5556789 On my way 2 " + march7(9, 5)), storeRows());
        assertEquals(2, historyList(activity).getAdapter().getItemCount());
        List<FakeMessage> saved = FakeMessageHistory.LoadFromFile(historyPath()).get();
        assertEquals(FakeMessage.Type.SENT, saved.get(1).type);
        assertEquals("On my way", saved.get(1).body);
        // A second, fresh activity reads the same two messages back from the history file.
        assertEquals(2, historyList(start()).getAdapter().getItemCount());
    }

    @Test
    public void emptyFieldWritesNothing() {
        MainActivity activity = start();
        // An empty phone number stops the write before any role request, so nothing reaches the
        // store.
        schedule(activity, "", "Hello", R.id.radiobutton_received, 14);
        assertEquals("Fill out both fields", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Collections.emptyList(), storeRows());
    }

    @Test
    public void refusedDefaultRoleWritesNothing() {
        MainActivity activity = start();
        schedule(activity, "5551234", "Hello", R.id.radiobutton_received, 14);
        // With the role refused, neither the store nor the history list changes.
        answerDefaultRequest(activity, false);
        assertEquals(Collections.emptyList(), storeRows());
        assertEquals(0, historyList(activity).getAdapter().getItemCount());
    }

    @Test
    public void ratingPromptShowsAfterAFewOpensUntilAnswered() {
        MainActivity activity = start();
        schedule(activity, "5551234", "Hello", R.id.radiobutton_received, 14);
        answerDefaultRequest(activity, true);
        handBack(activity);
        // After a single start no rating dialog has appeared.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // These two further starts make three in all, which the test expects to reach the prompt
        // threshold, after which the next write shows it.
        start();
        activity = start();
        schedule(activity, "5551234", "Hello", R.id.radiobutton_received, 14);
        answerDefaultRequest(activity, true);
        handBack(activity);
        // confirm presses Rate, which records the answer and starts the store intent checked next.
        AlertDialog prompt = confirm("Enjoying the app?");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.dordelix.faketextmessage", store.getDataString());

        schedule(activity, "5551234", "Hello", R.id.radiobutton_received, 14);
        // Once answered, scheduling again shows no new dialog: the latest is still the same
        // prompt.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void historyCardsShowDateNumberAndTextWithSentOnTheEndSide() throws IOException {
        // Messages are built as id, address, body, type, date, here one received at 14:05 and one
        // sent at 09:30.
        saveHistory(new FakeMessage(1, "5551234", "Hello", 1, march7(14, 5)),
                new FakeMessage(2, "5556789", "Bye", 2, march7(9, 30)));
        RecyclerView list = historyList(start());

        LinearLayout received = (LinearLayout) list.getChildAt(0);
        // The card time is expected in month/day/year with a 24-hour clock, and the number with a
        // dash after the exchange.
        assertEquals("03/07/21 14:05", ((TextView) received.findViewById(R.id.message_history_time_textview)).getText().toString());
        assertEquals("555-1234", ((TextView) received.findViewById(R.id.message_history_phone_textview)).getText().toString());
        assertEquals("Hello", ((TextView) received.findViewById(R.id.message_history_body_textview)).getText().toString());
        // A received card must not be aligned to the end side, while the sent card below must be,
        // with the fake message card colour.
        assertNotEquals(Gravity.END, received.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

        LinearLayout sent = (LinearLayout) list.getChildAt(1);
        assertEquals("03/07/21 09:30", ((TextView) sent.findViewById(R.id.message_history_time_textview)).getText().toString());
        assertEquals(Gravity.END, sent.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        MaterialCardView card = sent.findViewById(R.id.message_history_cardview);
        assertEquals(app.getResources().getColor(R.color.colorFakeMessageCard), card.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void receivedCardsStayOnTheStartSideWhenASentCardIsRecycled() throws IOException {
        // One sent message followed by 38 received ones gives a list longer than the screen.
        FakeMessage[] messages = new FakeMessage[39];
        messages[0] = new FakeMessage(1, "5556789", "Bye", 2, 0);
        for (int i = 1; i < messages.length; i++) messages[i] = new FakeMessage(i + 1, "5551234", "Hello", 1, 0);
        saveHistory(messages);
        RecyclerView list = historyList(start());

        // Scrolling 20 times 200 pixels lets RecyclerView reuse row views, including the one that
        // showed the sent message; every row still visible is received, so none may keep end
        // alignment.
        for (int i = 0; i < 20; i++) list.scrollBy(0, 200);
        for (int i = 0; i < list.getChildCount(); i++) {
            LinearLayout received = (LinearLayout) list.getChildAt(i);
            assertNotEquals(Gravity.END, received.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        }
    }

    /** Two messages already written by the app, in the store and the history file. */
    private void seedTwoMessages() throws IOException {
        // Writes both messages straight into the store through FakeMessageManager and saves the
        // returned messages as history, without any role request.
        saveHistory(FakeMessageManager.writeInboxMessage(app, "5551234", "Hello", march7(14, 5)),
                FakeMessageManager.writeSentMessage(app, "5556789", "Bye", march7(9, 5)));
    }

    @Test
    public void tappingACardDeletesThatMessage() throws IOException {
        seedTwoMessages();
        // The app already holds the role here, so a delete should go ahead at once.
        ShadowSms.setDefaultSmsPackage(CreateFakeMessageFragment.PACKAGE_NAME);
        MainActivity activity = start();

        // Row 0 is the received Hello message, the first one seeded.
        historyList(activity).getChildAt(0).findViewById(R.id.message_history_cardview).performClick();
        confirm("Delete message?");

        // Only the Bye row is left, in the store, the list and the file.
        assertEquals(Arrays.asList("5556789 Bye 2 " + march7(9, 5)), storeRows());
        assertEquals(1, historyList(activity).getAdapter().getItemCount());
        assertEquals("Bye", FakeMessageHistory.LoadFromFile(historyPath()).get().get(0).body);
    }

    @Test
    public void deletingOneWhileNotTheDefaultOnlyAsksForTheRole() throws IOException {
        seedTwoMessages();
        MainActivity activity = start();

        // Without the role, confirming a delete only starts a role request; no result is
        // delivered, so both messages stay.
        historyList(activity).getChildAt(1).findViewById(R.id.message_history_cardview).performClick();
        confirm("Delete message?");

        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.getAction());
        assertEquals(2, storeRows().size());
        assertEquals(2, historyList(activity).getAdapter().getItemCount());
    }

    @Test
    public void removeAllAsksForTheRoleThenDeletesEveryMessageAndHandsTheRoleBack() throws IOException {
        seedTwoMessages();
        MainActivity activity = start();

        // Remove all first asks for confirmation and touches the store only once the role has been
        // granted.
        activity.findViewById(R.id.message_history_remove_all_button).performClick();
        confirm("Delete messages?");
        assertEquals(2, storeRows().size());
        answerDefaultRequest(activity, true);
        handBack(activity);

        assertEquals(Collections.emptyList(), storeRows());
        assertEquals(0, historyList(activity).getAdapter().getItemCount());
        assertEquals(0, FakeMessageHistory.LoadFromFile(historyPath()).get().size());
    }

    @Test
    public void afterRotationTheVisibleTabsGetTheHistoryAndItsChanges() {
        // recreate() replaces the activity as a rotation would, so the new activity and its tabs
        // must pick up the history and its changes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        MainActivity activity = controller.get();

        schedule(activity, "5551234", "Hello", R.id.radiobutton_received, 14);
        answerDefaultRequest(activity, true);

        assertEquals("Scheduled message!", ShadowToast.getTextOfLatestToast());
        // A single toast shows the schedule was handled once after the recreation.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, historyList(activity).getAdapter().getItemCount());

        handBack(activity);
        activity.findViewById(R.id.message_history_remove_all_button).performClick();
        confirm("Delete messages?");
        answerDefaultRequest(activity, true);
        handBack(activity);
        assertEquals(Collections.emptyList(), storeRows());
    }
}
