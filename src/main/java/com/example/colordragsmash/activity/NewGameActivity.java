/*
 * Shows the combination the player must memorise before play starts, then hands off to the game
 * screen. onCreate reads the mode (1 by default), and init draws a random three-item combination
 * from the drag or smash helper and caches its three drawable ids. A CountDownTimer of
 * Constants.taskTimer then moves a stage counter one step per tick, revealing each item in turn
 * and then showing the go text. When the countdown ends, GamePlay is started with the same mode
 * and this screen finishes. onStop and onResume pause the countdown and restart it from the time
 * that was left.
 */
package com.example.colordragsmash.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.colordragsmash.R;
import com.example.colordragsmash.helper.ColorsDrag;
import com.example.colordragsmash.helper.ComboHelperDrag;
import com.example.colordragsmash.helper.ComboHelperSmash;
import com.example.colordragsmash.helper.Constants;
import com.example.colordragsmash.helper.GlideApp;
import com.example.colordragsmash.helper.LocaleHelper;
import com.example.colordragsmash.helper.ShapesSmash;

import java.util.ArrayList;

public class NewGameActivity extends AppCompatActivity {

    /**
     * 1 selects the drag combination and 2 the smash one. Any other value leaves the ids at 0, and
     * onFinish then starts nothing.
     */
    int mode;
    ImageView img0, img1, img2, img3, img4;
    ImageView imgMain;
    TextView ready;

    // combination array
    ArrayList<ColorsDrag> combinationDrag;
    /**
     * Static, so it outlives this instance. It holds the same list reference as the helper's
     * comboToGuess.
     */
    static ArrayList<ShapesSmash> combinationSmash;

    /**
     * Step counter for the reveal: 1 is an idle tick, 2 to 4 show items 0 to 2, and 5 shows the go
     * text and then stays at 5 for the remaining ticks.
     */
    int stage = 1;

    int id0, id1, id2;
    CountDownTimer cTimer;
    /**
     * Milliseconds left as of the last tick. onResume uses it to restart the countdown where it
     * stopped.
     */
    long timer;
    /**
     * Set by onStop, so onResume restarts the timer only after a real stop and not on the first
     * resume that follows onCreate.
     */
    boolean stopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_game);

        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", 1);

        // init resources
        init();
        // start timer
        timerCountDown(Constants.taskTimer);
    }


    void init(){
        if (mode == 1){
            // randomize using comboHelpers
            combinationDrag = ComboHelperDrag.getInstance(this).Randomize(3);
            // get drawable id's to assigned to imageViews
            id0 = combinationDrag.get(0).getIdRes();
            id1 = combinationDrag.get(1).getIdRes();
            id2 = combinationDrag.get(2).getIdRes();
        }
        else if (mode == 2){
            // randomise
            ComboHelperSmash.getInstance(this).Randomize(3);
            // set to current array
            combinationSmash = ComboHelperSmash.getInstance(this).comboToGuess;
            // get drawable id's to assigned to imageViews
            id0 = combinationSmash.get(0).returnShape();
            id1 = combinationSmash.get(1).returnShape();
            id2 = combinationSmash.get(2).returnShape();
        }
        // init imageView resources
        ready = findViewById(R.id.readytxt);
        img0 = findViewById(R.id.circle_combo_0);
        img1 = findViewById(R.id.circle_combo_1);
        img2 = findViewById(R.id.circle_combo_2);
        img3 = findViewById(R.id.circle_combo_3);
        img4 = findViewById(R.id.circle_combo_4);
        imgMain = findViewById(R.id.circle_main);
    }


    @Override
    protected void onStop() {
        super.onStop();
        cTimer.cancel();
        stopped = true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (stopped){
            stopped = false;
            // Steps back one stage so the first tick of the new timer repeats the last applied
            // step. For example, if the stop came after stage 3 ran, stage is 4, drops to 3, and
            // the next tick reloads id1 and sets 4 again.
            stage--;
            timerCountDown(timer);
        }
    }


    void timerCountDown(long millisInFuture) {
        cTimer = new CountDownTimer(millisInFuture, Constants.taskTicker) {

            public void onTick(long millisUntilFinished) {

                // Recorded before the switch, so a stop at any point resumes with the time left as
                // of this tick.
                timer = millisUntilFinished;

                switch (stage){
                    case 1:
                        // The first tick only advances the stage, which leaves the ready text on
                        // screen for one tick interval.
                        stage = 2;
                        break;
                    case 2:
                        // hide text tv
                        ready.setVisibility(View.INVISIBLE);
                        // make imageviews visible
                        img0.setVisibility(View.VISIBLE);
                        img1.setVisibility(View.VISIBLE);
                        img2.setVisibility(View.VISIBLE);
                        img3.setVisibility(View.VISIBLE);
                        img4.setVisibility(View.VISIBLE);
                        imgMain.setVisibility(View.VISIBLE);
                        // assign first color/shape
                        try{
                            GlideApp.with(NewGameActivity.this).load(id0).into(img0);
                            GlideApp.with(NewGameActivity.this).load(id0).into(img1);
                            GlideApp.with(NewGameActivity.this).load(id0)
                            .into(imgMain);
                        }catch (Exception | OutOfMemoryError ex){
                        }
                        stage = 3;
                        break;
                    case 3:
                        try{
                            GlideApp.with(NewGameActivity.this).load(id1).into(img2);
                            GlideApp.with(NewGameActivity.this).load(id1).into(img3);
                            GlideApp.with(NewGameActivity.this).load(id1)
                                    .into(imgMain);
                        }catch (Exception | OutOfMemoryError ex){
                        }
                        stage = 4;
                        break;
                    case 4:
                        try{
                            GlideApp.with(NewGameActivity.this).load(id2).into(img3);
                            GlideApp.with(NewGameActivity.this).load(id2).into(img4);
                            GlideApp.with(NewGameActivity.this).load(id2)
                                    .into(imgMain);
                        }catch (Exception | OutOfMemoryError ex){
                        }
                        stage = 5;
                        break;
                    case 5:
                        // Looks up the go string by name at run time and sets it by resource id.
                        // The text therefore follows the locale applied in attachBaseContext.
                        int go = getResources().getIdentifier("go", "string", getPackageName());
                        ready.setText(go);
                        // display text
                        ready.setVisibility(View.VISIBLE);
                        // hide everything else
                        img0.setVisibility(View.INVISIBLE);
                        img1.setVisibility(View.INVISIBLE);
                        img2.setVisibility(View.INVISIBLE);
                        img3.setVisibility(View.INVISIBLE);
                        img4.setVisibility(View.INVISIBLE);
                        imgMain.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            // Runs once the whole countdown has elapsed. finish() removes this screen, so going
            // back from GamePlay does not return to the reveal.
            public void onFinish() {

                if (mode == 1) {
                    Intent intent = new Intent(NewGameActivity.this, GamePlay.class);
                    intent.putExtra("mode", 1);
                    startActivity(intent);
                    NewGameActivity.this.finish();
                }
                else if (mode == 2){
                    Intent intent = new Intent(NewGameActivity.this, GamePlay.class);
                    intent.putExtra("mode", 2);
                    startActivity(intent);
                    NewGameActivity.this.finish();
                }
            }
        }.start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the saved language (en when none is saved) before super, so
        // every resource lookup in this activity uses that language.
        SharedPreferences prefs = newBase.getSharedPreferences("Locale", MODE_PRIVATE);
        String restoredLanguage = prefs.getString("Language", "en");
        Context context = LocaleHelper.wrap(newBase, restoredLanguage);
        super.attachBaseContext(context);
    }


    /**
     * Left empty so the back button cannot interrupt the countdown.
     */
    @Override
    public void onBackPressed() {
        // disable back button
    }
}
