/*
 * Shows the achievements list in a vertical RecyclerView filled by AchievementsAdapter, above a
 * token balance read from shared preferences (100 when nothing is stored yet).
 * tokensCountDownTimer animates the shown balance upward by one per tick toward a new total, and
 * onPause cuts a running animation short by showing the final total at once. Every screen's
 * context is wrapped in the language saved under "Locale"/"Language", with "en" as the default.
 */
package com.example.colordragsmash.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.colordragsmash.R;
import com.example.colordragsmash.adapter.AchievementsAdapter;
import com.example.colordragsmash.helper.LocaleHelper;

public class AchievementsActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AchievementsAdapter adapter;
    int totalTokens;
    int tokensIncrement;
    ImageView backBtn;
    TextView tokensNumberTextView;
    SharedPreferences tokensSP;
    CountDownTimer timer;
    /**
     * True from the start of a count-up until its onFinish runs; onPause checks it to decide
     * whether a timer must be cancelled.
     */
    boolean inTimer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);

        recyclerView = findViewById(R.id.recycler);
        backBtn = findViewById(R.id.btn_back);
        recyclerView.setHasFixedSize(true);

        tokensSP = getSharedPreferences(getResources().getString(R.string.name_tokens), 0);
        totalTokens = tokensSP.getInt(getResources().getString(R.string.key_tokens), 100);

        tokensNumberTextView = findViewById(R.id.tokens_txt);
        tokensNumberTextView.setText(String.valueOf(totalTokens));

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AchievementsAdapter(this);
        recyclerView.setAdapter(adapter);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so resources loaded later already use the saved language.
        SharedPreferences sp_app = newBase.getSharedPreferences("Locale", 0);
        String appLanguage = sp_app.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, appLanguage));
    }

    /**
     * The timer lasts 100 + steps * 100 ms and ticks every 50 ms; each tick shows tokensIncrement
     * and adds one while it is not above totalTokens. For example, steps = 5, newIncrement = 95
     * and newTotal = 100 give a 600 ms timer that shows 95 through 100, after which onFinish
     * writes 100.
     */
    public void tokensCountDownTimer(int steps, int newIncrement, int newTotal){
        totalTokens = newTotal;
        tokensIncrement = newIncrement;
        inTimer = true;
        // A count still in progress is stopped so that two timers never write to the same
        // TextView; the view first jumps to the new total.
        if (timer != null) {
            tokensNumberTextView.setText(String.valueOf(totalTokens));
            timer.cancel();
            timer = null;
        }
        timer = new CountDownTimer(100 + (steps * 100), 50) {      //ticks every 50 ms

            @Override
            public void onTick(long millisUntilFinished) {
                if(tokensIncrement <= totalTokens) {
                    tokensNumberTextView.setText(String.valueOf(tokensIncrement));
                    tokensIncrement++;
                }
            }

            @Override
            public void onFinish() {
                tokensNumberTextView.setText(String.valueOf(totalTokens));
                inTimer = false;
            }
        };
        timer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The final total is written at once so the label is not left partway through the count
        // when the screen returns.
        if(inTimer) {
            timer.cancel();
            tokensNumberTextView.setText(String.valueOf(totalTokens));
        }
    }
}
