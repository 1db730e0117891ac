package com.dordelix.faketextmessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.dordelix.faketextmessage.fakemessagehistory.OnHistoryChangedListener;
import com.dordelix.faketextmessage.fakemessagehistory.OnHistoryLoadedListener;
import com.dordelix.faketextmessage.legal.AboutActivity;
import com.dordelix.faketextmessage.legal.PrivacyInterstitialActivity;
import com.dordelix.faketextmessage.util.Preferences;
import com.dordelix.faketextmessage.util.RatingPrompt;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the Create and History tabs. It loads the saved message history, saves it again on every
 * change and requests banner ads according to the stored ad consent.
 */
public class MainActivity extends AppCompatActivity implements OnHistoryChangedListener {
    /**
     * This name is relative to getFilesDir(). Loading and writing both build the same path from
     * it, so renaming it makes the existing history look empty.
     */
    private static final String FMH_FILEPATH = "message_history.txt";
    /**
     * The interstitial's result is only acted on when this code comes back in onActivityResult.
     */
    private static final int PRIVACY_INTERSTITIAL_REQUEST_CODE = 1234;
    private static final String TAG = "MainActivity";
    /**
     * This is assigned from the io thread when loading finishes, so it stays null until the load
     * succeeds.
     */
    public FakeMessageHistory history;
    private List<OnHistoryLoadedListener> listeners;
    private List<OnHistoryChangedListener> historyChangedListeners;
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // holds the subscriptions so they can be disposed of together
        compositeDisposable = new CompositeDisposable();

        // create fragments
        final Fragment[] fragments = { CreateFakeMessageFragment.newInstance(), FakeMessageHistoryFragment.newInstance() };

        // make fragment a swipe-able tab
        final ViewPager viewPager = findViewById(R.id.fake_message_fragment_viewpager);
        // Fragments and titles are matched by index: 0 is Create, 1 is History.
        final FakeMessageFragmentPagerAdapter adapter = new FakeMessageFragmentPagerAdapter(getSupportFragmentManager(),
                fragments,
                new String[] { "Create", "History" });
        // After a configuration change the pager reattaches the fragments that the FragmentManager
        // restored, so those are the ones that must get the history.
        for (int i = 0; savedInstanceState != null && i < fragments.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(adapter.getTag(i));
            if (restored != null) fragments[i] = restored;
        }
        final CreateFakeMessageFragment createFragment = (CreateFakeMessageFragment) fragments[0];
        final FakeMessageHistoryFragment historyFragment = (FakeMessageHistoryFragment) fragments[1];
        viewPager.setAdapter(adapter);

        // assign callbacks
        listeners = new ArrayList<>();
        // Both tabs get the loaded history. Only the history tab is told about later changes.
        listeners.add(createFragment);
        listeners.add(historyFragment);
        historyChangedListeners = new ArrayList<>();
        historyChangedListeners.add(historyFragment);

        // Try to load history from file to memory
        // done on a background thread so that a large file doesn't freeze the UI on startup
        // subscribeOn defines execution thread -- when loadMessageHistory is called, it will
        // be executed on a background thread specified by Schedulers
        compositeDisposable.add(loadMessageHistory()
                .subscribeOn(Schedulers.io())
                .subscribe(history -> {
                    // load history and call the listeners
                    // This is done on the background thread
                    this.history = history;
                    // Listeners are registered before the subscription starts, so a fast load
                    // can't finish before they exist. If loading fails, the empty error handler
                    // means no listener is ever called.
                    for (OnHistoryLoadedListener listener : listeners) {
                        listener.onHistoryLoaded(this.history);
                    }
                }, error -> {

                }));

        // This runs in onCreate, so the SDK is initialized before onStart can call loadAd.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    }



    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity becomes visible again, so the rating check and the
        // ad request repeat on each return, not just at launch.
        RatingPrompt.OnOpen(this);
        Preferences preferences = Preferences.getInstance(this);
        if (preferences.isFirstRun()) {
            // this is the first time the app is run, so go to interstitial asking for ad consent
            Intent intent = new Intent(this, PrivacyInterstitialActivity.class);
            startActivityForResult(intent, PRIVACY_INTERSTITIAL_REQUEST_CODE);
            // The flag is cleared before any result arrives. If the user leaves the interstitial
            // without RESULT_OK, no consent is saved and later starts use whatever getAdConsent
            // returns.
            preferences.setFirstRun(false);
        }
        else {
            // if not first run, load ad with saved ad consent in preferences
            boolean consent = preferences.getAdConsent();
            loadAd(consent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PRIVACY_INTERSTITIAL_REQUEST_CODE) {
            // Only RESULT_OK saves consent and loads an ad. A cancelled interstitial saves
            // nothing.
            if (resultCode == Activity.RESULT_OK) {
                Preferences prefs = Preferences.getInstance(this);
                boolean consent = false;
                // Missing data or a missing extra both count as no consent.
                if (data != null) consent = data.getBooleanExtra("AD_CONSENT", false);
                // save this result in preferences so we can load the appropriate ad in the future
                prefs.setAdConsent(consent);
                loadAd(consent);
            }
        }
    }

    private void loadAd(boolean consent) {
        // The banner keeps its layout visibility until one of the listener callbacks fires.
        final AdView banner = findViewById(R.id.adView);
        AdRequest request;
        if (!consent) { // if no consent, request non-personalized ads via the "npa" extra bundle
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            request = new AdRequest.Builder().build();
        }

        // only show the ad view if there's an ad to show; otherwise, don't display it at all,
        // giving a larger useable space in the app
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                banner.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                banner.setVisibility(View.VISIBLE);
            }
        });
        // Each call replaces the listener and sends a new request, so this runs once per onStart.
        banner.loadAd(request);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ensure we dispose of any subscriptions to observables before destroying
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // load message history from file on a background thread
    private Observable<FakeMessageHistory> loadMessageHistory() {
        // fromCallable defers the file read until subscription, so subscribeOn decides the thread.
        // A thrown exception goes to onError instead of crashing.
        return Observable.fromCallable(() -> {
            String path = getFilesDir().getAbsolutePath() + "/" + FMH_FILEPATH;
            return FakeMessageHistory.LoadFromFile(path);
        });
    }

    // write message history to file on a background thread
    private Observable<Boolean> writeMessageHistory(FakeMessageHistory history) {
        // RxJava 2 does not allow fromCallable to return null, so a constant true is emitted just
        // to complete the stream.
        return Observable.fromCallable(() -> {
            String path = getFilesDir().getAbsolutePath() + "/" + FMH_FILEPATH;
            FakeMessageHistory.WriteToFile(history, path);
            return true;
        });
    }

    /**
     * The write is started on the io thread and the listeners are notified right away, without
     * waiting for the write. Write errors are dropped.
     */
    @Override
    public void onHistoryChanged(FakeMessageHistory history) {
        // write the history to file so we can load it up next time we run the app
        compositeDisposable.add(writeMessageHistory(history).subscribeOn(Schedulers.io()).subscribe((value) -> {}, (error) -> {}));

        // notify the listeners that we have an updated message history
        for (OnHistoryChangedListener listener : historyChangedListeners) {
            listener.onHistoryChanged(history);
        }
    }
}
