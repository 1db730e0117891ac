/*
 * Robolectric tests of MainActivity's start: the two tabs with the saved history, the first-start
 * privacy screen and the ad request its answer leads to, the About screen's expandable cards, the
 * permission overlay and the date and time picker buttons. Unlike FakeMessagesTest, no first-run
 * flag or permission is set beforehand, so each test starts as a first run without permissions.
 * Activities started for a result are built by hand from the recorded intent and their results fed
 * back through receiveResult.
 */
package com.dordelix.faketextmessage;

import static com.dordelix.faketextmessage.FakeMessagesTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dordelix.faketextmessage.legal.AboutActivity;
import com.dordelix.faketextmessage.legal.PrivacyInterstitialActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/** Start, ad consent, About, permissions and the date and time pickers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void loadHistoryAtOnce() {
        // Loading the saved history runs on the calling thread, so it has finished when start()
        // returns and the checks below see it.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    @Test
    public void startShowsCreateAndHistoryTabsWithTheSavedHistory() throws Exception {
        // Written to the file the app reads its history from, before the activity exists.
        FakeMessagesTest.saveHistory(new FakeMessage(7, "5551234", "Hi", 1, 0));

        MainActivity activity = start();

        ViewPager pager = activity.findViewById(R.id.fake_message_fragment_viewpager);
        assertEquals("Create", pager.getAdapter().getPageTitle(0));
        assertEquals("History", pager.getAdapter().getPageTitle(1));
        // The activity's history field holds what was loaded, and the History tab's list shows the
        // same single message.
        assertEquals(1, activity.history.get().size());
        assertEquals(1, FakeMessagesTest.historyList(activity).getAdapter().getItemCount());
    }

    /** Answers the first start's interstitial with the given button, or with back when 0. */
    private static MainActivity firstStart(int answer) {
        // This is a first run, so the start requests the privacy screen for a result.
        MainActivity activity = start();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PrivacyInterstitialActivity.class.getName(), request.intent.getComponent().getClassName());
        // The privacy screen is built from the request's intent and run here by hand.
        Activity interstitial = Robolectric.buildActivity(PrivacyInterstitialActivity.class, request.intent).setup().get();
        // Back leaves the default result, RESULT_CANCELED with no intent, unlike either button,
        // which returns RESULT_OK with AD_CONSENT.
        if (answer == 0) interstitial.onBackPressed();
        else interstitial.findViewById(answer).performClick();
        assertTrue(interstitial.isFinishing());
        // The privacy screen's result code and intent are handed back to MainActivity as the
        // answer to its request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(interstitial).getResultCode(),
                shadowOf(interstitial).getResultIntent());
        return activity;
    }

    @Test
    public void firstStartStoresAdConsentAndLaterStartsUseIt() {
        AdView banner = firstStart(R.id.privacy_personalized_button).findViewById(R.id.adView);
        // Personalised consent sends the ad request with no AdMobAdapter extras.
        assertNull(banner.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class));
        assertEquals(View.GONE, banner.getVisibility());

        MainActivity later = start();
        // A later start shows no privacy screen and keeps requesting personalised ads.
        assertNull(shadowOf(later).getNextStartedActivityForResult());
        assertNull(((AdView) later.findViewById(R.id.adView)).lastRequest.getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void declinedConsentRequestsNonPersonalisedAds() {
        AdView banner = firstStart(R.id.privacy_non_personalized_button).findViewById(R.id.adView);
        // Declined consent adds an AdMobAdapter extras bundle with "npa" set to "1".
        assertEquals("1", banner.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void cancelledConsentLoadsNoAdUntilTheNextStart() {
        // Back leaves no ad request at all on this start.
        assertNull(((AdView) firstStart(0).findViewById(R.id.adView)).lastRequest);

        MainActivity later = start();
        // The next start does not ask again and, with no consent stored, requests non-personalised
        // ads.
        assertNull(shadowOf(later).getNextStartedActivityForResult());
        AdView banner = later.findViewById(R.id.adView);
        assertEquals("1", banner.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void aboutOpensCardsThatExpandAndCollapse() {
        MainActivity activity = start();
        // A RoboMenu lets the options menu be created and an item selected without a real toolbar.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.item_about));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        View card = Robolectric.buildActivity(AboutActivity.class, intent).setup().get().findViewById(R.id.about_app_card);
        TextView body = card.findViewById(R.id.expandableCardBodyTextview);
        Button more = card.findViewById(R.id.expandableCardButton);
        // The card body starts at one line; More lifts the limit to Integer.MAX_VALUE and Less
        // sets it back to one.
        assertEquals(1, body.getMaxLines());
        more.performClick();
        assertEquals("Less", more.getText().toString());
        assertEquals(Integer.MAX_VALUE, body.getMaxLines());
        more.performClick();
        assertEquals("More", more.getText().toString());
        assertEquals(1, body.getMaxLines());
    }

    @Test
    public void grantingWhatTheOverlayAsksForRemovesItForGood() {
        MainActivity activity = start();
        View overlay = activity.findViewById(R.id.grantPermissionsOverlay);
        // No permissions are granted in this class, so the overlay shows at start.
        assertEquals(View.VISIBLE, overlay.getVisibility());

        activity.findViewById(R.id.grantRuntimePermissionsButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting in the application first makes the permissions really held when the activity
        // checks them.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A fresh int array is all zeros, which is PERMISSION_GRANTED, for every requested
        // permission.
        int[] results = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals(View.GONE, overlay.getVisibility());

        // A new start finds the permissions held and hides the overlay at once.
        assertEquals(View.GONE, start().findViewById(R.id.grantPermissionsOverlay).getVisibility());
    }

    @Test
    public void refusedPermissionKeepsTheOverlay() {
        MainActivity activity = start();
        activity.findViewById(R.id.grantRuntimePermissionsButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Denying only the first permission is enough to keep the overlay.
        results[0] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grantPermissionsOverlay).getVisibility());
    }

    @Test
    public void dateAndTimeButtonsShowNowThenThePickedValue() {
        MainActivity activity = start();
        Button date = activity.findViewById(R.id.date_picker_button_button);
        Button time = activity.findViewById(R.id.time_picker_button_button);
        Calendar now = Calendar.getInstance();
        assertEquals(DateFormat.getDateInstance().format(new Date()), date.getText().toString());
        // The time button is expected on a 12-hour clock, so hour 0 becomes 12 and hour 17 becomes
        // 5.
        int hour = now.get(Calendar.HOUR_OF_DAY) % 12 == 0 ? 12 : now.get(Calendar.HOUR_OF_DAY) % 12;
        assertTrue(time.getText().toString().startsWith(hour + ":"));

        date.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog is set directly and confirmed with its positive button, as a user's pick
        // would be.
        datePicker.updateDate(2021, Calendar.MARCH, 7);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        time.performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(17, 7);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirmations posted to the main looper before the button texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        Calendar picked = Calendar.getInstance();
        // picked keeps today's time of day, but only its date is formatted, so that part does not
        // matter.
        picked.set(2021, Calendar.MARCH, 7);
        assertEquals(DateFormat.getDateInstance().format(picked.getTime()), date.getText().toString());
        // 17:07 on a 12-hour clock with a lower-case day period.
        assertEquals("5:07 pm", time.getText().toString());
    }
}
