package com.dordelix.faketextmessage.legal;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dordelix.faketextmessage.R;

/**
 * Shown on the first start: tells the user that the app shows ads and asks whether they may be
 * personalised. Either answer returns RESULT_OK with the boolean extra AD_CONSENT; back cancels.
 */
public class PrivacyInterstitialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_interstitial);

        findViewById(R.id.privacy_personalized_button).setOnClickListener(v -> finishWithConsent(true));
        findViewById(R.id.privacy_non_personalized_button).setOnClickListener(v -> finishWithConsent(false));
    }

    private void finishWithConsent(boolean consent) {
        setResult(RESULT_OK, new Intent().putExtra("AD_CONSENT", consent));
        finish();
    }
}
