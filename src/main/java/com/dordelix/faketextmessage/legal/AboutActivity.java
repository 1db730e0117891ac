package com.dordelix.faketextmessage.legal;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dordelix.faketextmessage.R;

/**
 * About the app and its ads, as expandable cards.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
