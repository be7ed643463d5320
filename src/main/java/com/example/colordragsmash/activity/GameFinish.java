/*
 * Shows the end-of-game results screen. On creation it reads score, mistakes, combo, mode and
 * level from the launching intent, takes ten points off per mistake, turns each full hundred of
 * the remaining score into a token, adds the tokens to the stored balance and updates the per-mode
 * records in the profile preferences. The figures are then revealed by CountDownTimers: a non-zero
 * score counts up while a second timer writes the mistakes and penalty rows, and when that timer
 * ends the tokens count up. The buttons go back or start a new game in the same mode.
 */
package com.example.colordragsmash.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.colordragsmash.R;
import com.example.colordragsmash.helper.LocaleHelper;

public class GameFinish extends AppCompatActivity implements View.OnClickListener {

    TextView highScoretxt , bestCombotxt, mistakestxt, negativeScoretxt, tokensWontxt, scoretxt;
    int combo, mistakes, negativeScore, score, tokens, mode, level;
    SharedPreferences profile, tokensSP;
    ImageView home, restart, rewardAd;
    SharedPreferences.Editor profileE, tokensE;
    ConstraintLayout task_holder;
    int numOfPlays, totalTokens, greenColor, redColor;
    /**
     * Which row the list timer writes next: 1 for mistakes, 2 for the penalty.
     */
    int listStep = 1;
    /**
     * The next value the score animation shows, advanced by 10 per tick.
     */
    int shownScore = 0;
    /**
     * The next token count to show; it stays at its default 0 when the score is 0, because the
     * token timer is then never started.
     */
    int shownTokens;
    boolean restarted = false;
    boolean destroy = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_finish);
        Intent i = getIntent();
        score = i.getIntExtra( "score", 0);
        mistakes = i.getIntExtra("mistakes", 0);
        combo = i.getIntExtra("combo", 0);
        // Any mode other than 1 is handled as smash in init.
        mode = i.getIntExtra("mode", 1);
        level = i.getIntExtra("level", 1);
        init();
    }

    void init() {
        // Worked example: a score of 1250 with 3 mistakes gives a penalty of 30, a final score of
        // 1220 and 12 tokens; integer division drops the remaining 20 points.
        negativeScore = mistakes * 10;
        score -= negativeScore;
        tokens = score / 100;
        tokensSP = getSharedPreferences(getResources().getString(R.string.name_tokens), 0);
        // An absent balance starts at 100 before this game's tokens are added, and the new total
        // is written at once, so the reward is kept even if the screen is left before the
        // animation ends.
        totalTokens = tokensSP.getInt(getResources().getString(R.string.key_tokens), 100);
        totalTokens += tokens;
        tokensE = tokensSP.edit();
        tokensE.putInt(getResources().getString(R.string.key_tokens) , totalTokens);
        tokensE.apply();
        highScoretxt = findViewById(R.id.sethighscore);
        bestCombotxt = findViewById(R.id.setcombo);
        mistakestxt = findViewById(R.id.setmistakes);
        negativeScoretxt = findViewById(R.id.setnegativescore);
        tokensWontxt = findViewById(R.id.settokens);
        scoretxt = findViewById(R.id.scoretxt);
        home = findViewById(R.id.btn_home);
        restart = findViewById(R.id.btn_restart);
        task_holder = findViewById(R.id.task_holder);
        rewardAd = findViewById(R.id.imgDoubleTokens);
        home.setOnClickListener(this);
        restart.setOnClickListener(this);
        int highScore , bestCombo, leveln;

        profile = getSharedPreferences(getResources().getString(R.string.name_profile), 0);
        if (mode == 1) {  // game mode .. drag mode
            // Each record below is read, compared and written only when beaten, so a lower level,
            // combo or score leaves the stored value as it was.
            leveln = profile.getInt(getResources().getString(R.string.level_drag), 0);
            if (leveln < level) {
                profileE = profile.edit();
                profileE.putInt(getResources().getString(R.string.level_drag), level);
                profileE.apply();
            }

            bestCombo = profile.getInt(getResources().getString(R.string.best_combo_drag), 0);
            if (bestCombo < combo) {
                profileE = profile.edit();
                profileE.putInt(getResources().getString(R.string.best_combo_drag), combo);
                profileE.apply();
            }
            highScore =profile.getInt(getResources().getString(R.string.high_score_drag), 0);
            // The label shows the stored best as read before this game is compared, so a new
            // record appears there only on a later results screen.
            highScoretxt.setText(String.valueOf(highScore));
            if ( score > highScore) {
                profileE = profile.edit();
                profileE.putInt(getResources().getString(R.string.high_score_drag), score);
                profileE.apply();
            }
            // update number of games played.. for drag version
            numOfPlays = profile.getInt(getResources().getString(R.string.num_of_plays_drag), 0);
            // The play count grows by one on every visit to this screen, whatever the score.
            numOfPlays++;
            profileE = profile.edit();
            profileE.putInt(getResources().getString(R.string.num_of_plays_drag) , numOfPlays);
            profileE.apply();
        } else { // smash mode ... copy code as above
            leveln = profile.getInt(getResources().getString(R.string.level_smash), 0);
            if (leveln < level) {
                profileE = profile.edit();
                profileE.putInt(getResources().getString(R.string.level_smash), level);
                profileE.apply();
            }

            bestCombo = profile.getInt(getResources().getString(R.string.best_combo_smash), 0);
            if (bestCombo < combo) {
                profileE = profile.edit();
                profileE.putInt(getResources().getString(R.string.best_combo_smash), combo);
                profileE.apply();
            }
            highScore =profile.getInt(getResources().getString(R.string.high_score_smash), 0);
            highScoretxt.setText(String.valueOf(highScore));
            if ( score > highScore) {
                profileE = profile.edit();
                profileE.putInt(getResources().getString(R.string.high_score_smash), score);
                profileE.apply();
            }
            // update number of games played - smash version
            numOfPlays = profile.getInt(getResources().getString(R.string.num_of_plays_smash), 0);
            numOfPlays++;
            profileE = profile.edit();
            profileE.putInt(getResources().getString(R.string.num_of_plays_smash) , numOfPlays);
            profileE.apply();
        }

        // This row shows this game's combo, not the stored best.
        bestCombotxt.setText(String.valueOf(combo));
        greenColor = ContextCompat.getColor(this, R.color.Green);
        redColor = ContextCompat.getColor(this, R.color.Red);

        // With a score of exactly 0 the score and token labels are filled in directly, since
        // ListCountDown starts the token timer only for a non-zero score.
        if ( score != 0)
            ScoreCountDown();
        else {
            scoretxt.setText(String.valueOf(0));
            tokensWontxt.setText(String.valueOf(shownTokens));
        }

        // Runs alongside the score animation, not after it.
        ListCountDown();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    void ScoreCountDown() {
       // The timer runs score * 100 ms, ticking every 10 ms while counting up by 10, so the shown
       // value reaches the score well before the timer ends. For a negative score the duration is
       // negative, the count never starts and onFinish shows the score at once.
       new CountDownTimer(score * 100, 10) {
           @Override
           public void onTick(long millisUntilFinished) {
               // The last step shows the score itself, also when it is not a multiple of 10; the
               // remaining ticks do nothing.
               if ( shownScore < score + 10) {
                   // Example for a score of 45: ticks show 0, 10, 20, 30 and 40; at shownScore 50
                   // the test 50 < 55 still passes and min(50, 45) shows 45; shownScore becomes 60
                   // and later ticks are skipped.
                   scoretxt.setText(String.valueOf(Math.min(shownScore, score)));
                   shownScore = shownScore + 10;
               }
           }

           @Override
           public void onFinish() {
               scoretxt.setText(String.valueOf(score));
           }
       }.start();
    }

    void ListCountDown() {
        // 2500 ms with one-second ticks; the steps alternate, so the mistakes row is written first
        // and the penalty row on the next tick, red when there were mistakes and green when there
        // were none.
        new CountDownTimer(2500, 1000){
            @Override
            public void onTick(long millisUntilFinished) {
                switch ( listStep) {
                    case 1: {
                        if (mistakes > 0)
                            mistakestxt.setTextColor(redColor);
                        else
                            mistakestxt.setTextColor(greenColor);
                        mistakestxt.setText(String.valueOf(mistakes));
                        listStep = 2;
                        break;
                    }
                    case 2: {
                        if ( mistakes > 0)
                            negativeScoretxt.setTextColor(redColor);
                        else
                            negativeScoretxt.setTextColor(greenColor);
                        // The penalty carries a leading minus even when it is 0.
                        String s = "-" + String.valueOf(negativeScore);
                        negativeScoretxt.setText(s);
                        listStep = 1;
                    }
                }
            }
            @Override
            public void onFinish() {
                // Token counting starts only after the rows are written, counting from 0.
                if ( score != 0) {
                    shownTokens = 0;
                    TokensCountDown();
                }
            }
        }.start();
    }

    void TokensCountDown() {
        // One 100 ms tick per token plus one spare interval: for 12 tokens the timer runs 1300 ms,
        // ticks show 0 to 11 and onFinish writes +12, so the plus sign appears only on the final
        // value.
        new CountDownTimer( tokens * 100 + 100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if ( shownTokens < tokens) {
                    tokensWontxt.setText(String.valueOf(shownTokens));
                    shownTokens = shownTokens + 1;
                }
            }

            @Override
            public void onFinish() {
                tokensWontxt.setText("+" + String.valueOf(tokens));
                shownTokens = tokens;
            }
        }.start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads the chosen language, en when none is stored, and wraps the base context before
        // handing it to super, so resource lookups in this activity use that locale.
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("Locale", 0);
        String language = sharedPreferences.getString("Language", "en");

        super.attachBaseContext(LocaleHelper.wrap(newBase, language));
    }

    void TokensCountDown2() {
        // Runs for half the token count in 100 ms steps and counts on from the current shownTokens
        // up to and including tokens, then shows the signed total and hides the rewardAd image.
        new CountDownTimer( tokens / 2 * 100 + 100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if ( shownTokens <= tokens ) {
                    tokensWontxt.setText(String.valueOf(shownTokens));
                    shownTokens = shownTokens + 1;
                }

            }

            @Override
            public void onFinish() {
                tokensWontxt.setText("+" + String.valueOf(tokens));
                rewardAd.setVisibility(View.INVISIBLE);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        Intent in;
        switch ( v.getId()) {
            case R.id.btn_home: {
                // Leaves through the normal back handling, which finishes this screen.
                onBackPressed();
                break;
            }
            case R.id.btn_restart : {
                restarted = true;
                in = new Intent( this, NewGameActivity.class);
                in.putExtra("mode", mode);
                startActivity(in);
                destroy = false;
                finish();
                break;
            }
        }
    }
}
