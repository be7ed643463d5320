/*
 * Displays the privacy policy in the saved language and makes links in both text views tappable.
 * If inflating the layout throws, the catch shows an error toast and calls finish(). The discard
 * button closes the screen through onBackPressed.
 */
package com.example.colordragsmash.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.colordragsmash.R;
import com.example.colordragsmash.helper.LocaleHelper;

public class PrivacyPolicyActivity extends AppCompatActivity {

    View backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            // set content view
            setContentView(R.layout.activity_privacy_policy);
        }catch (Exception | OutOfMemoryError ex){
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
        }

        // init views
        TextView bodyTV = findViewById(R.id.txtPrivacyPolicyBody);
        // LinkMovementMethod makes link spans in the text respond to taps. Without it they render
        // but do nothing when touched.
        bodyTV.setMovementMethod(LinkMovementMethod.getInstance());

        TextView linkTV = findViewById(R.id.txtPrivacyPolicyLink);
        linkTV.setMovementMethod(LinkMovementMethod.getInstance());

        backBtn = findViewById(R.id.discardBtn);

        // set on click listeners
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The discard button behaves like the system back button.
                onBackPressed();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same locale wrap as the other screens: the saved Language, or en by default.
        SharedPreferences prefs = newBase.getSharedPreferences("Locale", MODE_PRIVATE);
        String restoredLanguage = prefs.getString("Language", "en");
        Context context = LocaleHelper.wrap(newBase, restoredLanguage);
        super.attachBaseContext(context);
    }

}
