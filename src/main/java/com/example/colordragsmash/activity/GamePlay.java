/*
 * Runs one play session of a memory game in one of two modes chosen by the "mode" extra: mode 1
 * uses a CustomViewDrag with ComboHelperDrag combinations, and any other value uses a
 * CustomViewSmash with ComboHelperSmash shapes. A main CountDownTimer keeps the remaining play
 * time in `timer`. When it runs out, a finish countdown offers a continue that costs tokens before
 * GameFinish is opened. After each level, the active view calls newLevelStart, which adds time and
 * score, draws a new combination and starts a task timer. That timer steps `stage` through a
 * "ready" text, a one-item-per-tick reveal and a "go" text, then finishTask restarts the main
 * timer and the view. The flags paused, running, stopped, stoppedcombo and finished decide which
 * timer runs across lifecycle callbacks, the pause dialog and the continue offer.
 */
package com.example.colordragsmash.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;
import com.example.colordragsmash.R;
import com.example.colordragsmash.customView.CustomViewDrag;
import com.example.colordragsmash.customView.CustomViewSmash;
import com.example.colordragsmash.helper.ColorsDrag;
import com.example.colordragsmash.helper.ComboHelperDrag;
import com.example.colordragsmash.helper.ComboHelperSmash;
import com.example.colordragsmash.helper.Constants;
import com.example.colordragsmash.helper.CustomListener;
import com.example.colordragsmash.helper.FontTextView;
import com.example.colordragsmash.helper.GlideApp;
import com.example.colordragsmash.helper.LocaleHelper;
import com.example.colordragsmash.helper.ShapesSmash;

import java.util.ArrayList;

public class GamePlay extends AppCompatActivity implements View.OnClickListener, CustomListener {


    /**
     * Pause dialog built anew by each pause() call; the resume button and any other dismissal go
     * through its dismiss listener.
     */
    Dialog dialog;

    CustomViewSmash customViewSmash;
    CustomViewDrag customViewDrag;

    /**
     * newGame is the reveal overlay shown between levels, continueholder is the continue offer
     * shown when time runs out, and cont_buttons appears late in the finish countdown to end the
     * game at once.
     */
    ConstraintLayout newGame, continueholder, cont_buttons, text_constraint;

    ConstraintLayout helpNext, helpTime;

    /**
     * ms and cs hold the label text plus the current mistakes or best combo count, rebuilt
     * whenever those values change.
     */
    String mistakesLabel, comboLabel, ms, cs;

    TextView helptimetxt, helpnexttxt, tokenstxt, cont_10, cont_100;

    /**
     * mainTimer counts play time, taskTimer drives the reveal between levels, and timerFinish
     * counts down the continue offer.
     */
    CountDownTimer mainTimer, taskTimer, timerFinish;

    FontTextView timetxt, combotxt, mistakestxt, scoretxt, finish;

    TextView ready;

    /**
     * tokensSP holds the token balance; helpers holds integer bonuses (start time, help time, help
     * next) that default to 0 when unset.
     */
    SharedPreferences tokensSP, helpers;

    SharedPreferences.Editor tokensE;

    /**
     * The fifteen circle views are collected in `circles` and show the combination during the
     * reveal; an item of size n fills 2n-1 of them.
     */
    ImageView pause, circle0, circle1, circle2, circle3, circle4, circle5, circle6, circle7,
            circle8, circle9, circle10, circle11, circle12, circle13, circle14;

    /**
     * The fifteen combo views are split by parity in init: even ones go to circles1 (8 slots for
     * guesses) and odd ones to circlesmini (7 views placed between them).
     */
    ImageView circlec0, circlec1, circlec2, circlec3, circlec4, circlec5, circlec6, circlec7,
            circlec8, circlec9, circlec10, circlec11, circlec12, circlec13, circlec14;

    /**
     * Drawable resource ids of the current combination in order, read by the reveal ticks.
     */
    ArrayList<Integer> ids;

    ImageView maincircle;


    ArrayList<ColorsDrag> combinationDrag;
    ArrayList<ShapesSmash> combinationSmash;
    ArrayList<ImageView> circles, circles1, circlesmini;

    /**
     * mistakes, combo and level are the values last reported by the view and are passed on to
     * GameFinish.
     */
    int score, tokens, mode, level, mistakes, combo;

    /**
     * timer is the remaining main time in ms, set on each tick and frozen during the reveal;
     * timer1 is the last tick value of the task timer; timeLevel holds the time left at level
     * start and becomes the elapsed time in newLevelStart.
     */
    long timer, timer1, timeLevel;
    /**
     * Seconds shown by the finish countdown, from 10 down to 0.
     */
    int finishT;
    /**
     * running is false only while the reveal timer ticks, so onStop knows which timer to cancel;
     * stopped and stoppedcombo tell onResume which timer to restart.
     */
    boolean paused, running, stopped, stoppedcombo;

    /**
     * Together with watchedRewardedVideo, selects whether the main timer or afterVideoTimer does
     * the counting after a pause; each timer ignores ticks when the flag does not match its role.
     */
    boolean pauseActivatedAfterVideo;
    boolean watchedRewardedVideo;
    CountDownTimer afterVideoTimer;

    boolean destroy;

    // 1 = "ready" text, 2 = showing the combination, 3 = "go" text, 4 = done
    int stage;

    /**
     * Length of the current combination. circles1 has 8 entries and `circles` 15, so the loops
     * indexing them by size and size*2-1 need size of at most 8.
     */
    int size;

    /**
     * A fresh ObjectKey makes each Glide load use a new cache signature, so images are not served
     * from entries stored under an earlier key.
     */
    Key glideSignature, glideSignatureIndicator, glideSignatureHelp;

    /**
     * Next free index in `circles` during the reveal; it advances by two per item, and by one for
     * the last.
     */
    int circleIndex;

    /**
     * Index of the next item in ids to reveal; it reaches size when the reveal is complete.
     */
    int comboIndex;

    /**
     * Count of correct placements in the current level, raised in setCirclesDrag/setCirclesSmash
     * and reset in newLevelStart.
     */
    int next;

    /**
     * finished is true while the continue offer is open after time ran out; it gates the finish
     * countdown's own move to GameFinish.
     */
    boolean finished, startedContinueTimer;

    /**
     * Records which exit the player took: HOME, RESTART or FINISH.
     */
    InterstitialAction interstitialAction;

    enum InterstitialAction {RESTART, HOME, FINISH}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        score = 0;
        paused = false;
        running = true;
        destroy = true;
        stage = 1;
        circleIndex = 0;
        comboIndex = 0;
        next = 0;
        finished = false;
        startedContinueTimer = false;
        pauseActivatedAfterVideo = false;
        watchedRewardedVideo = false;
        // Mode defaults to 1 (drag) when the extra is missing.
        mode = getIntent().getIntExtra("mode", 1);
        interstitialAction = InterstitialAction.HOME;
        // init must run after mode is read, because it picks the view by mode. It must also run
        // before the timer is computed, because it opens the helpers preferences used next.
        init();
        // Starting time is the base constant plus any start_time bonus bought as a helper, e.g.
        // base 60000 and bonus 5000 give 65000 ms.
        timer = Constants.mainTimer + helpers.getInt(getResources().getString(R.string.start_time), 0);
        // The first level is timed from here, as later levels are from finishTask.
        timeLevel = timer;
        mainTimerCountDown(timer);

    }

    void init() {
        combinationDrag = new ArrayList<>();
        combinationSmash = new ArrayList<>();
        timetxt = findViewById(R.id.timetxt);
        scoretxt = findViewById(R.id.scoretxt);
        finish = findViewById(R.id.timer);


        pause = findViewById(R.id.btn_menu);
        pause.setOnClickListener(this);
        cont_10 = findViewById(R.id.cont_10);
        cont_100 = findViewById(R.id.cont_100);
        // The continue price and gained seconds come from integer resources; continue_time_gets is
        // in ms, so 10000 would show "= 10s".
        cont_100.setText(String.valueOf(getResources().getInteger(R.integer.continue_price_in_tokens)));
        String cont_text = "= " + String.valueOf(getResources().getInteger(R.integer.continue_time_gets) / 1000) + "s";
        cont_10.setText(cont_text);
        text_constraint = findViewById(R.id.text_constraint);
        cont_buttons = findViewById(R.id.cont_buttons);

        if (mode ==1 ) {
            customViewDrag = findViewById(R.id.custom_view_drag);
            customViewDrag.setVisibility(View.VISIBLE);
            customViewDrag.setCustomListener(this);

            // size is read from the same combination list so the first level's slots match it; the
            // smash branch does the same with comboToGuess.
            combinationDrag = ComboHelperDrag.getInstance(this).combo1C;
            size = ComboHelperDrag.getInstance(this).combo1C.size();

        } else {
            customViewSmash = findViewById(R.id.custom_view_smash);
            customViewSmash.setVisibility(View.VISIBLE);
            customViewSmash.setCustomListener(this);

            size = ComboHelperSmash.getInstance(this).comboToGuess.size();
            combinationSmash = ComboHelperSmash.getInstance(this).comboToGuess;

        }



        newGame = findViewById(R.id.combo_holder_newlevel_constraint);


        mistakestxt = findViewById(R.id.mistakes);
        combotxt = findViewById(R.id.combo);

        ready = findViewById(R.id.readytxt);

        continueholder = findViewById(R.id.continue_game);

        helpNext = findViewById(R.id.btn_help_undefined);
        helpTime = findViewById(R.id.btn_help_time);

        helptimetxt = findViewById(R.id.helptimetxt);
        helpnexttxt = findViewById(R.id.helpundefinedtxt);
        tokenstxt = findViewById(R.id.coinstxt);
        mistakesLabel = getResources().getString(R.string.mistakes_text);
        comboLabel = getResources().getString(R.string.best_combo_text);
        helptimetxt.setText(String.valueOf(Constants.priceTimeHelp));
        helpnexttxt.setText(String.valueOf(Constants.priceNextHelp));

        circles = new ArrayList<>();
        circles1 = new ArrayList<>();
        circlesmini = new ArrayList<>();
        ids = new ArrayList<>();

        newGame.setOnClickListener(this);

        helpNext.setOnClickListener(this);
        helpTime.setOnClickListener(this);

        tokensSP = getSharedPreferences(getResources().getString(R.string.name_tokens), 0);
        // A missing balance counts as 100 tokens and is written back at once, so later reads find
        // the key set.
        tokens = tokensSP.getInt(getResources().getString(R.string.key_tokens), 100);
        tokensE = tokensSP.edit();
        tokensE.putInt(getResources().getString(R.string.key_tokens), tokens);
        tokensE.apply();
        tokenstxt.setText(String.valueOf(tokens));

        helpers = getSharedPreferences(getResources().getString(R.string.name_helpers), 0);


        scoretxt.setText("0");

        circle0 = findViewById(R.id.circle_0);
        circle1 = findViewById(R.id.circle_1);
        circle2 = findViewById(R.id.circle_2);
        circle3 = findViewById(R.id.circle_3);
        circle4 = findViewById(R.id.circle_4);
        circle5 = findViewById(R.id.circle_5);
        circle6 = findViewById(R.id.circle_6);
        circle7 = findViewById(R.id.circle_7);
        circle8 = findViewById(R.id.circle_8);
        circle9 = findViewById(R.id.circle_9);
        circle10 = findViewById(R.id.circle_10);
        circle11 = findViewById(R.id.circle_11);
        circle12 = findViewById(R.id.circle_12);
        circle13 = findViewById(R.id.circle_13);
        circle14 = findViewById(R.id.circle_14);
        maincircle = findViewById(R.id.circle_main_newlevel);


        circles.add(circle0);
        circles.add(circle1);
        circles.add(circle2);
        circles.add(circle3);
        circles.add(circle4);
        circles.add(circle5);
        circles.add(circle6);
        circles.add(circle7);
        circles.add(circle8);
        circles.add(circle9);
        circles.add(circle10);
        circles.add(circle11);
        circles.add(circle12);
        circles.add(circle13);
        circles.add(circle14);

        circlec0 = findViewById(R.id.circle_combo_0);
        circlec1 = findViewById(R.id.circle_combo_1);
        circlec2 = findViewById(R.id.circle_combo_2);
        circlec3 = findViewById(R.id.circle_combo_3);
        circlec4 = findViewById(R.id.circle_combo_4);
        circlec5 = findViewById(R.id.circle_combo_5);
        circlec6 = findViewById(R.id.circle_combo_6);
        circlec7 = findViewById(R.id.circle_combo_7);
        circlec8 = findViewById(R.id.circle_combo_8);
        circlec9 = findViewById(R.id.circle_combo_9);
        circlec10 = findViewById(R.id.circle_combo_10);
        circlec11 = findViewById(R.id.circle_combo_11);
        circlec12 = findViewById(R.id.circle_combo_12);
        circlec13 = findViewById(R.id.circle_combo_13);
        circlec14 = findViewById(R.id.circle_combo_14);

        // Alternating adds interleave the two lists on screen: for size 3, circles1 entries 0..2
        // are circlec0, circlec2, circlec4 and the visible minis are circlec1 and circlec3 between
        // them.
        circles1.add(circlec0);
        circlesmini.add(circlec1);
        circles1.add(circlec2);
        circlesmini.add(circlec3);
        circles1.add(circlec4);
        circlesmini.add(circlec5);
        circles1.add(circlec6);
        circlesmini.add(circlec7);
        circles1.add(circlec8);
        circlesmini.add(circlec9);
        circles1.add(circlec10);
        circlesmini.add(circlec11);
        circles1.add(circlec12);
        circlesmini.add(circlec13);
        circles1.add(circlec14);

        // Shows size guess slots and size-1 mini views for the first combination; the task timer's
        // onFinish repeats this for later levels.
        for (int i = 0; i < size; i++) {
            circles1.get(i).setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < size - 1; i++) {
            circlesmini.get(i).setVisibility(View.VISIBLE);
        }
        ms = mistakesLabel + String.valueOf(0);
        cs = comboLabel + String.valueOf(0);

        mistakestxt.setText(ms);
        combotxt.setText(cs);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // While play runs, the main timer is dropped and `timer` keeps the last ticked value.
        // Otherwise the reveal is under way; taskTimer is set then, because running only turns
        // false inside its tick.
        if (running) {
            if (mainTimer != null) {

                mainTimer.cancel();
                mainTimer = null;

            }
            stopped = true;
        } else {

            taskTimer.cancel();
            stoppedcombo = true;

        }


    }


    @Override
    protected void onResume() {
        super.onResume();

        // The main countdown restarts from the last ticked value, unless time already ran out and
        // the end countdown runs. If the pause dialog is open, its dismiss listener restarts it
        // instead, so the timer never starts twice.
        if (stopped && !paused) {
            stopped = false;
            if (!finished) mainTimerCountDown(timer);
        }
        // The reveal restarts with one second per remaining item plus two seconds, keeping stage
        // and comboIndex. For example, size 4 with comboIndex 2 gives (4-2+1)*1000+1000 = 4000 ms.
        if (stoppedcombo) {
            stoppedcombo = false;
            timer1 = (size - comboIndex + 1) * 1000L + 1000L;
            newTaskTimerCountDown(timer1);

        }

    }


    /**
     * Cancels every stored timer so none of them can tick into this activity's views after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (timerFinish != null) {
            timerFinish.cancel();
            timerFinish = null;
        }
        if (mainTimer != null) {
            mainTimer.cancel();
            mainTimer = null;
        }
        if (taskTimer != null) {
            taskTimer.cancel();
            taskTimer = null;
        }
    }

    /**
     * Stops the main countdown and shows the pause dialog; the remaining time stays in `timer`
     * until the dialog is dismissed.
     */
    void pause() {

        if (mainTimer != null) {
            mainTimer.cancel();
            mainTimer = null;

        }
        // If the after-video timer was counting, it is stopped as well, and
        // pauseActivatedAfterVideo routes the restart back to it.
        if (watchedRewardedVideo && afterVideoTimer != null) {
            afterVideoTimer.cancel();
            afterVideoTimer = null;
        }

        if (watchedRewardedVideo) {
            pauseActivatedAfterVideo = true;
        }
        paused = true;


        dialog = new Dialog(this, R.style.FullScreenDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Sets the full-screen flag on the activity's own window, not the dialog's.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_pause);

        ConstraintLayout resume = dialog.findViewById(R.id.buttonResumeHolder);

        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
        // Every dismissal restarts the countdown from `timer`, whether from the resume button or
        // any other close. The paused check makes a second dismissal start nothing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (paused) {
                    if (watchedRewardedVideo && pauseActivatedAfterVideo)
                        mainTimerAfterVideoAd(timer);
                    else mainTimerCountDown(timer);
                    paused = false;
                }
            }
        });


        ImageView iv_home = dialog.findViewById(R.id.btn_home);
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interstitialAction = InterstitialAction.HOME;
                finish();
            }
        });

        // Restart opens NewGameActivity with the same mode and closes this session.
        ImageView iv_restart = dialog.findViewById(R.id.btn_restart);

        iv_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interstitialAction = InterstitialAction.RESTART;

                Intent intent = new Intent(GamePlay.this, NewGameActivity.class);
                intent.putExtra("mode", mode);
                startActivity(intent);
                finish();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_menu:
                pause();
                break;

            case R.id.btn_help_time:
                // The balance is re-read from preferences before the price check rather than taken
                // from the field.
                tokens = tokensSP.getInt(getResources().getString(R.string.key_tokens), 100);
                if (tokens >= Constants.priceTimeHelp) {
                    // The running timer is cancelled before a new one starts so only one counts
                    // down. The new time is the remaining time plus 1000 ms plus the help_time
                    // bonus, e.g. 5000 with bonus 500 gives 6500 ms.
                    if (mainTimer != null) {
                        mainTimer.cancel();
                        mainTimer = null;
                    }
                    timer += 1000 + helpers.getInt(getResources().getString(R.string.help_time), 0);

                    mainTimerCountDown(timer);
                    tokens -= Constants.priceTimeHelp;
                    tokensE = tokensSP.edit();
                    tokensE.putInt(getResources().getString(R.string.key_tokens), tokens);
                    tokensE.apply();
                    tokenstxt.setText(String.valueOf(tokens));

                }

                break;
            case R.id.btn_help_undefined:
                // Tokens are charged before HelpNext shows the combination; with too few tokens
                // nothing happens.
                tokens = tokensSP.getInt(getResources().getString(R.string.key_tokens), 100);
                if (tokens >= Constants.priceNextHelp) {
                    tokens -= Constants.priceNextHelp;
                    tokensE = tokensSP.edit();
                    tokensE.putInt(getResources().getString(R.string.key_tokens), tokens);
                    tokensE.apply();
                    tokenstxt.setText(String.valueOf(tokens));
                    HelpNext();
                }

                break;
        }
    }

    /**
     * Briefly shows the whole current combination in the guess slots, then blanks them. The timer
     * runs for 1000 ms plus the help_next bonus with ticks every millis-500 ms; onTick loads the
     * images and onFinish replaces them with the empty circle.
     */
    void HelpNext() {
        glideSignatureHelp = new ObjectKey(new Object());

        int millis = 1000 + helpers.getInt(getResources().getString(R.string.help_next), 0);

        new CountDownTimer(millis, millis - 500) {
            @Override
            public void onTick(long l) {

                for (int i = 0; i < size; i++) {
                    try {
                        if (mode == 1) {
                            GlideApp
                                    .with(GamePlay.this)
                                    .load(combinationDrag.get(i).getIdRes())
                                    .signature(glideSignatureHelp)
                                    .into(circles1.get(i));
                        } else {
                            GlideApp
                                    .with(GamePlay.this)
                                    .load(combinationSmash.get(i).returnShape())
                                    .signature(glideSignatureHelp)
                                    .into(circles1.get(i));
                        }
                    } catch (Exception | OutOfMemoryError e) {

                    }
                }


            }

            @Override
            public void onFinish() {
                for (int i = 0; i < size; i++)
                    try {
                        GlideApp
                                .with(GamePlay.this)
                                .load(R.drawable.img_circle_empty)
                                .signature(glideSignatureHelp)
                                .into(circles1.get(i));
                    } catch (Exception | OutOfMemoryError e) {

                    }
            }
        }.start();
    }


    /**
     * Back opens the pause dialog only during active play; during the reveal, the continue offer
     * or an open pause it does nothing, so back never closes this screen.
     */
    @Override
    public void onBackPressed() {
        if (!paused && running && !finished) {
            pause();
        }
    }


    /**
     * Starts the main countdown at once with one-second ticks. Ticks and the end are ignored while
     * paused or when the after-video timer is the active counter.
     */
    void mainTimerCountDown(long timeTask) {
        mainTimer = new CountDownTimer(timeTask, 1000) {
            @Override
            public void onTick(long l) {
                if (!paused && !pauseActivatedAfterVideo)
                    mainOnTickTimer(l);
            }

            @Override
            public void onFinish() {
                // Clearing the reference keeps later cancel calls off a finished timer and lets
                // onDestroy skip it.
                mainTimer = null;
                if (!paused && !pauseActivatedAfterVideo) {
                    mainOnFinishTimer();
                }
            }
        }.start();

    }

    /**
     * Mirror of mainTimerCountDown used after a pause that began while watchedRewardedVideo was
     * set; it only counts while pauseActivatedAfterVideo is true, so the two timers never both
     * update `timer`.
     */
    void mainTimerAfterVideoAd(long timeTask) {
        afterVideoTimer = new CountDownTimer(timeTask, 1000) {
            @Override
            public void onTick(long l) {
                if (!paused && pauseActivatedAfterVideo)
                    mainOnTickTimer(l);
            }

            @Override
            public void onFinish() {
                afterVideoTimer = null;
                if (!paused && pauseActivatedAfterVideo) {
                    mainOnFinishTimer();
                }
            }
        }.start();

    }

    /**
     * Counts down the continue offer. Each tick shows finishT and then lowers it. After the tick
     * showing 5 it reaches 4, and the buttons that end the game at once appear. On finish,
     * GameFinish opens only if the player did not pay to continue.
     */
    void finishTimerCountDown() {
        finishT = 10;
        timerFinish = new CountDownTimer(Constants.finishTimer, 1000) {
            @Override
            public void onTick(long l) {
                finish.setText(String.valueOf(finishT));

                if (finishT > 0) finishT--;


                if (finishT == 4) {
                    cont_buttons.setVisibility(View.VISIBLE);
                    cont_buttons.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startFinishActivity();
                        }
                    });


                }
            }

            @Override
            public void onFinish() {
                if (finished) {
                    interstitialAction = InterstitialAction.FINISH;
                    startFinishActivity();
                }

            }
        }.start();
        // Recorded once the finish countdown is running.
        startedContinueTimer = true;


    }


    /**
     * Stores the remaining ms and shows whole seconds, e.g. 7450 ms shows "7".
     */
    private void mainOnTickTimer(long l) {

        timer = l;
        timetxt.setText(String.valueOf(timer / 1000));


    }

    /**
     * Runs when play time reaches zero. It resets the video flags, starts the finish countdown,
     * stops further play in the active view, and opens the continue offer with its end buttons
     * hidden until the countdown reaches 4.
     */
    private void mainOnFinishTimer() {
        pauseActivatedAfterVideo = false;
        watchedRewardedVideo = false;
        timetxt.setText(String.valueOf(0));
        finishTimerCountDown();

        if (mode == 1) {
            customViewDrag.setNewLevel(false);
            customViewDrag.startDrawing = false;
            customViewDrag.invalidate();
        } else {
            customViewSmash.setNewLevel(false);

            customViewSmash.moving = false;
            customViewSmash.invalidate();
        }

        finished = true;


        continueholder.setVisibility(View.VISIBLE);
        cont_buttons.setVisibility(View.INVISIBLE);


        // Paying the continue fee clears finished, cancels the finish countdown so it cannot open
        // GameFinish, and restarts play with continue_time_gets plus 1000 ms, e.g. 10000 gives
        // 11000. With too few tokens the tap does nothing and the countdown goes on.
        text_constraint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tokens = tokensSP.getInt(getResources().getString(R.string.key_tokens), 100);

                int fee = getResources().getInteger(R.integer.continue_price_in_tokens);

                long continue_time = getResources().getInteger(R.integer.continue_time_gets) + 1000;

                if (tokens >= fee) {
                    finished = false;
                    timerFinish.cancel();
                    tokens -= fee;
                    tokensE = tokensSP.edit();
                    tokensE.putInt(getResources().getString(R.string.key_tokens), tokens);
                    tokensE.apply();
                    timer = continue_time;
                    tokenstxt.setText(String.valueOf(tokens));
                    continueholder.setVisibility(View.GONE);
                    mainTimerCountDown(timer);

                    if (mode == 1) {

                        customViewDrag.setNewLevel(false);


                    } else {

                        customViewSmash.setNewLevel(false);
                    }
                }

            }
        });

    }

    /**
     * Called through CustomListener when the player completes a level; it closes the level and
     * starts the reveal of the next combination.
     */
    @Override
    public void newLevelStart(int gameStageSize, long currentTime, int points, int currentMistakes, int currentCombo, int currentLevel) {

        // The main timer stops here and `timer` stays frozen through the reveal until finishTask
        // restarts it.
        if (mainTimer != null) {
            mainTimer.cancel();
            mainTimer = null;
        }


        paused = false;
        ms = mistakesLabel + String.valueOf(currentMistakes);
        cs = comboLabel + String.valueOf(currentCombo);

        mistakestxt.setText(ms);
        combotxt.setText(cs);


        level = currentLevel;
        mistakes = currentMistakes;
        combo = currentCombo;


        // timeLevel held the time left when the level began, so this leaves the elapsed ms: 30000
        // at start and 27500 now give 2500. For a stage size of 4 that misses the 2000 ms bonus
        // limit.
        timeLevel -= timer;
        timer += currentTime;
        score += points;
        next = 0;


        // This is the speed bonus: 1000 ms and 100 points are added when the level was finished
        // fast enough: within 2000 ms for stage sizes under 5, 4000 ms under 7, else 6000 ms.
        if (gameStageSize < 5) {
            if (timeLevel <= 2000) {
                timer += 1000;
                score += 100;
            }
        } else if (gameStageSize < 7) {
            if (timeLevel <= 4000) {
                timer += 1000;
                score += 100;
            }
        } else if (timeLevel <= 6000) {
            timer += 1000;
            score += 100;
        }


        scoretxt.setText(String.valueOf(score));

        if (mode == 1) {
            // The drag helper returns the new list, while the smash helper is randomized in place
            // and then read through comboToGuess.
            combinationDrag = ComboHelperDrag.getInstance(this).Randomize(gameStageSize);
            size = combinationDrag.size();
        } else {
            ComboHelperSmash.getInstance(this).Randomize(gameStageSize);
            combinationSmash = ComboHelperSmash.getInstance(this).comboToGuess;
            size = combinationSmash.size();
        }
        ids = new ArrayList<>();
        if (mode == 1) {
            for (int i = 0; i < size; i++) {
                ids.add(combinationDrag.get(i).getIdRes());
            }

        } else {
            for (int i = 0; i < size; i++) {
                ids.add(combinationSmash.get(i).returnShape());
            }

        }

        // Both reveal indexes restart at 0 for the new combination.
        comboIndex = 0;
        circleIndex = 0;

        newGame.setVisibility(View.VISIBLE);


        // Reveal time is one second per item plus three, e.g. size 4 gives 7000 ms, covering the
        // ready, reveal and go stages.
        newTaskTimerCountDown(size * 1000L + 3000L);

        glideSignature = new ObjectKey(new Object());


    }


    /**
     * Updates the guess slot at position for the drag mode. Type 1 shows the mistake image for 200
     * ms and then restores the empty circle. Type 0 shows the correct colour in the slot and in
     * the mini view of the same index and counts it in next.
     */
    @Override
    public void setCirclesDrag(int position, int type) {

        glideSignatureIndicator = new ObjectKey(new Object());


        if (type == 1) {

            try {
                GlideApp
                        .with(this)
                        .load(R.drawable.img_mistake)
                        .signature(glideSignatureIndicator)
                        .into(circles1.get(position));
            } catch (Exception | OutOfMemoryError e) {
            }

            new CountDownTimer(200, 200) {
                // The position is copied into a final field so the delayed reset targets the slot
                // that was wrong when the timer started.
                final int p;

                {
                    this.p = position;
                }

                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    try {
                        GlideApp
                                .with(GamePlay.this)
                                .load(R.drawable.img_circle_empty)
                                .signature(glideSignatureIndicator)
                                .into(circles1.get(p));
                    } catch (Exception | OutOfMemoryError e) {
                    }
                }
            }.start();


        } else if (type == 0) {
            try {
                GlideApp
                        .with(this)
                        .load(combinationDrag.get(position).getIdRes())
                        .signature(glideSignatureIndicator)
                        .into(circles1.get(position));
            } catch (Exception | OutOfMemoryError e) {
            }


            next++;
            // circlesmini always has 7 entries, so position 7 throws IndexOutOfBoundsException,
            // which the catch absorbs. Positions at size-1 below 7 load into a mini view that is
            // not shown.
            try {
                GlideApp
                        .with(this)
                        .load(combinationDrag.get(position).getIdRes())
                        .signature(glideSignatureIndicator)
                        .into(circlesmini.get(position));
            } catch (Exception | OutOfMemoryError e) {
            }


        }


    }

    /**
     * Same slot feedback as setCirclesDrag, loading shapes from combinationSmash instead of
     * colours.
     */
    @Override
    public void setCirclesSmash(int position, int type) {


        glideSignatureIndicator = new ObjectKey(new Object());


        if (type == 1) {

            try {
                GlideApp
                        .with(this)
                        .load(R.drawable.img_mistake)
                        .signature(glideSignatureIndicator)
                        .into(circles1.get(position));
            } catch (Exception | OutOfMemoryError e) {
            }

            // As in the drag case, the captured position lets the empty circle return to the right
            // slot after 200 ms.
            new CountDownTimer(200, 200) {
                final int p;

                {
                    this.p = position;
                }

                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    try {
                        GlideApp
                                .with(GamePlay.this)
                                .load(R.drawable.img_circle_empty)
                                .signature(glideSignatureIndicator)
                                .into(circles1.get(p));
                    } catch (Exception | OutOfMemoryError e) {
                    }
                }
            }.start();


        } else if (type == 0) {
            try {
                GlideApp
                        .with(this)
                        .load(combinationSmash.get(position).returnShape())
                        .signature(glideSignatureIndicator)
                        .into(circles1.get(position));
            } catch (Exception | OutOfMemoryError e) {
            }


            next++;
            try {
                GlideApp
                        .with(this)
                        .load(combinationSmash.get(position).returnShape())
                        .signature(glideSignatureIndicator)
                        .into(circlesmini.get(position));
            } catch (Exception | OutOfMemoryError e) {
            }

        }


    }


    /**
     * Stores the view's mistake count for GameFinish and refreshes its label.
     */
    @Override
    public void setMistakes(int mist) {
        mistakes = mist;
        ms = mistakesLabel + String.valueOf(mistakes);
        mistakestxt.setText(ms);
    }

    /**
     * Stores the best combo reported by the view and refreshes its label.
     */
    @Override
    public void setCombo(int cmb) {
        combo = cmb;

        cs = comboLabel + String.valueOf(combo);

        combotxt.setText(cs);
    }


    /**
     * Runs the between-levels reveal as a stage machine on each tick: stage 1 shows "ready", stage
     * 2 reveals one item per tick, and stage 3 clears the circles and shows "go". onFinish then
     * starts play only if stage 4 was reached.
     */
    void newTaskTimerCountDown(final long timeTask1) {
        taskTimer = new CountDownTimer(timeTask1, Constants.taskTicker) {
            @Override
            public void onTick(long l) {
                timer1 = l;
                // Marks the reveal as running so onStop cancels this timer and onResume restarts
                // it.
                running = false;

                switch (stage) {
                    case 1:

                        // The ready and go texts are looked up by resource name at run time.
                        int gotID = getResources().getIdentifier("ready_text", "string", getPackageName());
                        ready.setText(gotID);
                        ready.setVisibility(View.VISIBLE);
                        stage = 2;

                        break;
                    case 2:

                        ready.setVisibility(View.INVISIBLE);

                        // All 2*size-1 reveal circles are made visible on every reveal tick.
                        for (int i = 0; i < size * 2 - 1; i++) {
                            circles.get(i).setVisibility(View.VISIBLE);
                        }


                        maincircle.setVisibility(View.VISIBLE);


                        try {

                            GlideApp
                                    .with(GamePlay.this)
                                    .load(ids.get(comboIndex))
                                    .signature(glideSignature)
                                    .into(circles.get(circleIndex));
                        } catch (Exception | OutOfMemoryError e) {
                        }


                        circleIndex++;


                        // Every item except the last is drawn into two neighbouring circles. For
                        // size 3, item 0 fills circles 0 and 1, item 1 fills 2 and 3, and item 2
                        // fills only 4.
                        if (comboIndex != size - 1) {
                            try {

                                GlideApp
                                        .with(GamePlay.this)
                                        .load(ids.get(comboIndex))
                                        .signature(glideSignature)
                                        .into(circles.get(circleIndex));
                            } catch (Exception | OutOfMemoryError e) {

                            }


                            circleIndex++;
                        }


                        try {

                            GlideApp
                                    .with(GamePlay.this)
                                    .load(ids.get(comboIndex))
                                    .signature(glideSignature)
                                    .into(maincircle);
                        } catch (Exception | OutOfMemoryError e) {

                        }

                        comboIndex++;


                        // After the last item the next tick moves on to the "go" step.
                        if (comboIndex == size) {
                            stage = 3;
                        }


                        break;
                    case 3:


                        for (int i = 0; i < size * 2 - 1; i++) {
                            circles.get(i).setVisibility(View.INVISIBLE);

                            try {

                                GlideApp
                                        .with(GamePlay.this)
                                        .load(R.drawable.img_circle_empty)
                                        .signature(glideSignature)
                                        .into(circles.get(i));
                            } catch (Exception | OutOfMemoryError e) {
                            }
                        }

                        maincircle.setVisibility(View.INVISIBLE);
                        // Resource 0 clears the main circle's image so no item remains for the
                        // next reveal.
                        maincircle.setImageResource(0);

                        gotID = getResources().getIdentifier("go", "string", getPackageName());
                        ready.setText(gotID);
                        ready.setVisibility(View.VISIBLE);
                        stage = 4;


                        break;


                }


            }

            @Override
            public void onFinish() {

                // Hides the reveal and resets the shown guess slots and mini views to empty
                // circles for the new combination.
                newGame.setVisibility(View.GONE);

                for (int i = 0; i < size; i++) {
                    circles1.get(i).setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < size - 1; i++) {
                    circlesmini.get(i).setVisibility(View.VISIBLE);
                }


                for (int i = 0; i < size; i++) {
                    circles1.get(i).setImageResource(R.drawable.img_circle_empty);
                }


                for (int i = 0; i < size - 1; i++) {
                    circlesmini.get(i).setImageResource(R.drawable.img_circle_empty);
                }


                // If time ran out before the go step, stage stays below 4 and play is not
                // restarted here.
                if (stage == 4) {
                    finishTask();
                }


            }
        }.start();
    }

    /**
     * Resumes play after the reveal: it restarts the main timer from the frozen time and saves
     * that time as timeLevel for the next elapsed-time bonus check. It then starts the new game in
     * the active view and resets running and stage so the next reveal begins at "ready".
     */
    void finishTask() {
        mainTimerCountDown(timer);

        timeLevel = timer;
        if (mode == 1) {
            customViewDrag.setNewLevel(false);
            customViewDrag.newGameStart();
        } else {
            customViewSmash.setNewLevel(false);
            customViewSmash.newGameStart();
        }

        running = true;
        stage = 1;

    }

    /**
     * Reads the saved language (default "en") from the "Locale" preferences and passes the base
     * context through LocaleHelper.wrap before the activity attaches it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        SharedPreferences sharedPreferences = newBase.getSharedPreferences("Locale", MODE_PRIVATE);
        String language = sharedPreferences.getString("Language", "en");

        super.attachBaseContext(LocaleHelper.wrap(newBase, language));
    }

    /**
     * Clearing finished keeps the finish countdown's onFinish from launching GameFinish a second
     * time after the end buttons were used; the session results go along as extras.
     */
    private void startFinishActivity() {
        finished = false;
        Intent i = new Intent(GamePlay.this, GameFinish.class);
        i.putExtra("score", score);
        i.putExtra("mistakes", mistakes);
        i.putExtra("combo", combo);
        i.putExtra("mode", mode);
        i.putExtra("level", level);
        startActivity(i);
        destroy = false;
        finish();
    }



}
