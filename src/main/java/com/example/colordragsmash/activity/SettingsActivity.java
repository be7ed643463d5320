/*
 * Settings menu that routes each row to its action. Language and privacy policy open in-app
 * screens, rate opens rateLink with ACTION_VIEW, and share sends the app name and the same link
 * through the system share chooser. The layout uses the language saved in preferences.
 */
package com.example.colordragsmash.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.example.colordragsmash.R;
import com.example.colordragsmash.helper.LocaleHelper;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView backBtn;
    ConstraintLayout languageHolder, ppHolder, rateHolder, shareHolder;
    ConstraintLayout NativeHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // init
        languageHolder = findViewById(R.id.language_btn_holder);
        shareHolder = findViewById(R.id.share_btn_holder);
        rateHolder = findViewById(R.id.rate_btn_holder);
        backBtn = findViewById(R.id.btn_back);
        NativeHolder = findViewById(R.id.NativeHolder);
        ppHolder = findViewById(R.id.privacy_policy_holder);

        // set listeners
        languageHolder.setOnClickListener(this);
        shareHolder.setOnClickListener(this);
        rateHolder.setOnClickListener(this);
        ppHolder.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.language_btn_holder:
                Intent languageIntent = new Intent(SettingsActivity.this, LanguageActivity.class);
                startActivity(languageIntent);
                break;
            case R.id.share_btn_holder:
                ShareToAll(getString(R.string.app_name), getString(R.string.rateLink));
                break;
            case R.id.rate_btn_holder:
                // The system picks whichever installed app handles this link's URI.
                Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rateLink)));
                startActivity(rate);
                break;
            case R.id.privacy_policy_holder:
                Intent ppIntent = new Intent(SettingsActivity.this, PrivacyPolicyActivity.class);
                startActivity(ppIntent);
                break;
        }
    }

    /**
     * Builds a plain-text SEND intent with the subject and text as extras. It wraps the intent in
     * a chooser titled shareLinkText, so the user picks the target app each time.
     */
    public void ShareToAll(String subject, String text){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Starts the chosen app in its own task, clearing any task it already has, so it does not
        // open on top of this screen.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.shareLinkText)));
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Same locale wrap as the other activities, falling back to en when nothing is saved.
        SharedPreferences prefs = newBase.getSharedPreferences("Locale", MODE_PRIVATE);
        String restoredLanguage = prefs.getString("Language", "en");
        Context context = LocaleHelper.wrap(newBase, restoredLanguage);
        super.attachBaseContext(context);
    }
}
