/*
 * Lets the player spend tokens on three upgrades (start time, help time and help next), each with
 * its own level and a price that grows after each purchase. The token balance lives in one
 * preferences file; all upgrade values, levels and prices live in another. Each purchase rereads
 * both files, writes the new values back and refreshes the labels. A CountDownTimer animates the
 * balance ticking down to its new value. Green or red status images, loaded through Glide, show
 * which upgrades the balance can currently pay for.
 */
package com.example.colordragsmash.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.example.colordragsmash.R;
import com.example.colordragsmash.helper.GlideApp;
import com.example.colordragsmash.helper.LocaleHelper;

public class UpgradeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * True while a balance animation runs; onPause uses it to decide whether a timer needs
     * cancelling.
     */
    boolean inTimer = false;
    ImageView backBtn;
    /**
     * tokens is the real balance; tokensIncrement is the number the animation shows next and only
     * moves downward toward tokens.
     */
    int tokens, tokensIncrement;
    TextView startTime_TV, help_1_TV, help_2_TV, tokensNumberTextView, textUpgradeLvl_1, textUpgradeLvl_2, textUpgradeLvl_3;
    ConstraintLayout gameTimePriceHolder, help_1_PriceHolder, help_2_PriceHolder;
    CountDownTimer timer;
    ImageView startGameImgStatus, help1ImgStatus, help2ImgStatus;
    /**
     * Drawable resource ids of the affordable and unaffordable status images, looked up by name;
     * getIdentifier returns 0 when no drawable has that name.
     */
    int greenFlagID, redFlagID;
    /**
     * Each flag records whether the image last loaded for that upgrade was the green one, so a
     * check reloads the image only when affordability changes.
     */
    boolean flagStartTime, flagHelp1, flagHelp2;

    /**
     * Working copies of stored values; each purchase method reloads its own from preferences
     * before using them.
     */
    int startTime, helpTime, helpNext, priceStartTime, priceHelpTime, priceHelpNext, levelStartTime, levelHelpTime, levelHelpNext;

    SharedPreferences tokensSP, helpersSP;
    SharedPreferences.Editor tokensSPEditor, helpersSPEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        // Views must be looked up before initData writes text into them.
        initLayout();
        initData();
        initListeners();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sp = newBase.getSharedPreferences("Locale", 0);
        String language = sp.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, language));
    }

    public void tokensCountDownTimer(int priceHelpDegree) {
        inTimer = true;
        // A purchase made during a running animation first snaps the label to the current balance
        // and drops the old timer, so only one timer drives the label.
        if (timer != null) {
            tokensNumberTextView.setText(String.valueOf(tokens));
            timer.cancel();
            timer = null;
        }
        // Runs price*100+100 ms with a tick every 50 ms, and the label moves one token per tick.
        // For a price of 150 bought with 200 tokens, the count runs from 199 to 50 over 150 ticks,
        // about 7.5 s. The rest of the 15.1 s run keeps showing 50.
        timer = new CountDownTimer(priceHelpDegree * 100 + 100, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Stops changing the label once the count has passed the real balance.
                if (tokensIncrement >= tokens) {
                    tokensNumberTextView.setText(String.valueOf(tokensIncrement));
                    tokensIncrement--;
                }
            }

            @Override
            public void onFinish() {
                // Shows the real balance at the end, whatever the last tick displayed.
                tokensNumberTextView.setText(String.valueOf(tokens));
                inTimer = false;
            }
        };
        timer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen mid-animation stops the timer and shows the real balance at once.
        if (inTimer) {
            timer.cancel();
            tokensNumberTextView.setText(String.valueOf(tokens));
        }
    }

    private void initData() {
        // The balance defaults to 100 when none is stored. Each read of a balance or price in this
        // class repeats its own default, and these must agree for labels and purchases to match.
        tokensSP = getSharedPreferences(getResources().getString(R.string.name_tokens), Context.MODE_PRIVATE);
        tokens = tokensSP.getInt(getResources().getString(R.string.key_tokens), 100);
        tokensNumberTextView.setText(String.valueOf(tokens));

        helpersSP = getSharedPreferences(getResources().getString(R.string.name_helpers), Context.MODE_PRIVATE);

        greenFlagID = getResources().getIdentifier("coin_holder_green", "drawable", getPackageName());
        redFlagID = getResources().getIdentifier("coin_holder_red", "drawable", getPackageName());

        // Flags start inverted so the first checks below load every status image
        flagStartTime = tokens < helpersSP.getInt(getResources().getString(R.string.start_time_price), 150);
        flagHelp1 = tokens < helpersSP.getInt(getResources().getString(R.string.help_time_price), 100);
        flagHelp2 = tokens < helpersSP.getInt(getResources().getString(R.string.help_next_price), 20);

        checkStartTime();
        checkHelp_1();
        checkHelp_2();

        // A player who has never bought anything sees prices of 20, 150 and 100 and levels of 0.
        help_2_TV.setText(String.valueOf(helpersSP.getInt(getResources().getString(R.string.help_next_price), 20)));
        startTime_TV.setText(String.valueOf(helpersSP.getInt(getResources().getString(R.string.start_time_price), 150)));
        help_1_TV.setText(String.valueOf(helpersSP.getInt(getResources().getString(R.string.help_time_price), 100)));

        textUpgradeLvl_1.setText(String.valueOf(helpersSP.getInt(getResources().getString(R.string.start_time_level), 0)));
        textUpgradeLvl_2.setText(String.valueOf(helpersSP.getInt(getResources().getString(R.string.help_time_level), 0)));
        textUpgradeLvl_3.setText(String.valueOf(helpersSP.getInt(getResources().getString(R.string.help_next_level), 0)));
    }

    private void initLayout() {
        backBtn = findViewById(R.id.btn_back);
        startTime_TV = findViewById(R.id.tokens_txt);
        help_1_TV = findViewById(R.id.tokens_txt_help_1);
        help_2_TV = findViewById(R.id.tokens_txt_help_2);
        startGameImgStatus = findViewById(R.id.startGame_status);
        help1ImgStatus = findViewById(R.id.help1_status);
        help2ImgStatus = findViewById(R.id.help2_status);
        gameTimePriceHolder = findViewById(R.id.gameTimePriceHolder);
        help_1_PriceHolder = findViewById(R.id.help_1_PriceHolder);
        help_2_PriceHolder = findViewById(R.id.help_2_PriceHolder);
        textUpgradeLvl_1 = findViewById(R.id.textUpgrade1);
        textUpgradeLvl_2 = findViewById(R.id.textUpgrade2);
        textUpgradeLvl_3 = findViewById(R.id.textUpgrade3);
        tokensNumberTextView = findViewById(R.id.tokens_txt_main);
    }

    private void initListeners() {
        gameTimePriceHolder.setOnClickListener(this);
        help_1_PriceHolder.setOnClickListener(this);
        help_2_PriceHolder.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Taps on any other view are ignored.
        switch (view.getId()) {
            case R.id.gameTimePriceHolder:
                lvlUpGameTime();
                break;
            case R.id.help_1_PriceHolder:
                lvlUpHelp_1();
                break;
            case R.id.help_2_PriceHolder:
                lvlUpHelp_2();
                break;
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Failures, including running out of memory, are swallowed, leaving the image view as it was.
     */
    private void loadImageWithGlide(Key key, Context context, int resId, ImageView imgView) {
        try {
            GlideApp.with(context).load(resId).signature(key).transition(DrawableTransitionOptions.withCrossFade()).into(imgView);
        } catch (Exception | OutOfMemoryError ignored) {

        }
    }

    private void checkStartTime() {
        // A fresh object as signature gives this load a cache key no earlier request used, so
        // Glide does not reuse a cached result for it.
        Key key = new ObjectKey(new Object());
        // Acts only when the flag differs from whether the balance now covers the price. For
        // example, price 150 with 50 tokens left after a purchase turns a green image red.
        if (this.flagStartTime != tokens >= helpersSP.getInt(getResources().getString(R.string.start_time_price), 150)) {
            this.flagStartTime = !(tokens < helpersSP.getInt(getResources().getString(R.string.start_time_price), 150));
            if (flagStartTime) {
                loadImageWithGlide(key, this, greenFlagID, startGameImgStatus);
            } else {
                loadImageWithGlide(key, this, redFlagID, startGameImgStatus);
            }
        }
    }

    /**
     * Same pattern as checkStartTime, against the help-time price with default 100.
     */
    private void checkHelp_1() {
        Key key = new ObjectKey(new Object());
        if (this.flagHelp1 != tokens >= helpersSP.getInt(getResources().getString(R.string.help_time_price), 100)) {
            this.flagHelp1 = !(tokens < helpersSP.getInt(getResources().getString(R.string.help_time_price), 100));
            if (flagHelp1) {
                loadImageWithGlide(key, this, greenFlagID, help1ImgStatus);
            } else {
                loadImageWithGlide(key, this, redFlagID, help1ImgStatus);
            }
        }
    }

    /**
     * Same pattern as checkStartTime, against the help-next price with default 20.
     */
    private void checkHelp_2() {
        Key key = new ObjectKey(new Object());
        if (this.flagHelp2 != tokens >= helpersSP.getInt(getResources().getString(R.string.help_next_price), 20)) {
            this.flagHelp2 = !(tokens < helpersSP.getInt(getResources().getString(R.string.help_next_price), 20));
            if (flagHelp2) {
                loadImageWithGlide(key, this, greenFlagID, help2ImgStatus);
            } else {
                loadImageWithGlide(key, this, redFlagID, help2ImgStatus);
            }
        }
    }

    private void lvlUpGameTime() {
        // Balance, level and price are reread from preferences rather than taken from fields, so
        // the purchase works on the values last saved.
        tokens = tokensSP.getInt(getResources().getString(R.string.key_tokens), 100);
        levelStartTime = helpersSP.getInt(getResources().getString(R.string.start_time_level), 0);
        priceStartTime = helpersSP.getInt(getResources().getString(R.string.start_time_price), 150);
        if (tokens >= priceStartTime) {
            // Animation start point, one below the old balance so the first tick already shows a
            // change.
            tokensIncrement = tokens - 1;
            tokens -= priceStartTime;
            tokensSPEditor = tokensSP.edit();
            tokensSPEditor.putInt(getResources().getString(R.string.key_tokens), tokens);
            tokensSPEditor.apply();
            startTime = helpersSP.getInt(getResources().getString(R.string.start_time), 0);
            // Each level adds 1000 to the stored start time.
            startTime += 1000;
            helpersSPEditor = helpersSP.edit();
            helpersSPEditor.putInt(getResources().getString(R.string.start_time), startTime);
            helpersSPEditor.apply();
            levelStartTime++;
            helpersSPEditor = helpersSP.edit();
            helpersSPEditor.putInt(getResources().getString(R.string.start_time_level), levelStartTime);
            helpersSPEditor.apply();
            textUpgradeLvl_1.setText(String.valueOf(levelStartTime));
            // Passed the price just paid, which sets the animation length, before the price is
            // raised.
            tokensCountDownTimer(priceStartTime);
            // The price rises by 30 times the new level: 150 becomes 180 at level 1, then 240 at
            // level 2.
            priceStartTime = priceStartTime + levelStartTime * 3 * 10;
            helpersSPEditor = helpersSP.edit();
            helpersSPEditor.putInt(getResources().getString(R.string.start_time_price), priceStartTime);
            helpersSPEditor.apply();
            // apply updates the in-memory preferences at once, so this read already returns the
            // new price.
            startTime_TV.setText(String.valueOf(helpersSP.getInt(getResources().getString(R.string.start_time_price), 150)));
            // All three statuses are rechecked, since the lower balance may leave any of them
            // unaffordable.
            checkStartTime();
            checkHelp_1();
            checkHelp_2();
        }
    }

    /**
     * Buys one help-time level in the same steps as lvlUpGameTime, with its own keys and a default
     * price of 100.
     */
    private void lvlUpHelp_1() {
        tokens = tokensSP.getInt(getResources().getString(R.string.key_tokens), 100);
        levelHelpTime = helpersSP.getInt(getResources().getString(R.string.help_time_level), 0);
        priceHelpTime = helpersSP.getInt(getResources().getString(R.string.help_time_price), 100);
        if (tokens >= priceHelpTime) {
            tokensIncrement = tokens - 1;
            tokens -= priceHelpTime;
            tokensSPEditor = tokensSP.edit();
            tokensSPEditor.putInt(getResources().getString(R.string.key_tokens), tokens);
            tokensSPEditor.apply();
            helpTime = helpersSP.getInt(getResources().getString(R.string.help_time), 0);
            // Each level adds 1000 to the stored help time.
            helpTime += 1000;
            helpersSPEditor = helpersSP.edit();
            helpersSPEditor.putInt(getResources().getString(R.string.help_time), helpTime);
            helpersSPEditor.apply();
            levelHelpTime++;
            helpersSPEditor = helpersSP.edit();
            helpersSPEditor.putInt(getResources().getString(R.string.help_time_level), levelHelpTime);
            helpersSPEditor.apply();
            textUpgradeLvl_2.setText(String.valueOf(levelHelpTime));
            tokensCountDownTimer(priceHelpTime);
            // The price rises by 20 times the new level: 100, 120, 160, 220.
            priceHelpTime = priceHelpTime + levelHelpTime * 2 * 10;
            helpersSPEditor = helpersSP.edit();
            helpersSPEditor.putInt(getResources().getString(R.string.help_time_price), priceHelpTime);
            helpersSPEditor.apply();
            help_1_TV.setText(String.valueOf(helpersSP.getInt(getResources().getString(R.string.help_time_price), 100)));
            checkStartTime();
            checkHelp_1();
            checkHelp_2();
        }
    }

    /**
     * Buys one help-next level in the same steps as lvlUpGameTime, with its own keys and a default
     * price of 20.
     */
    private void lvlUpHelp_2() {
        tokens = tokensSP.getInt(getResources().getString(R.string.key_tokens), 100);
        levelHelpNext = helpersSP.getInt(getResources().getString(R.string.help_next_level), 0);
        priceHelpNext = helpersSP.getInt(getResources().getString(R.string.help_next_price), 20);
        if (tokens >= priceHelpNext) {
            tokensIncrement = tokens - 1;
            tokens -= priceHelpNext;
            tokensSPEditor = tokensSP.edit();
            tokensSPEditor.putInt(getResources().getString(R.string.key_tokens), tokens);
            tokensSPEditor.apply();
            helpNext = helpersSP.getInt(getResources().getString(R.string.help_next), 0);
            // This upgrade adds 100 per level rather than 1000.
            helpNext += 100;
            helpersSPEditor = helpersSP.edit();
            helpersSPEditor.putInt(getResources().getString(R.string.help_next), helpNext);
            helpersSPEditor.apply();
            levelHelpNext++;
            helpersSPEditor = helpersSP.edit();
            helpersSPEditor.putInt(getResources().getString(R.string.help_next_level), levelHelpNext);
            helpersSPEditor.apply();
            textUpgradeLvl_3.setText(String.valueOf(levelHelpNext));
            tokensCountDownTimer(priceHelpNext);
            // The price rises by 10 times the new level: 20, 30, 50, 80.
            priceHelpNext = priceHelpNext + levelHelpNext * 10;
            helpersSPEditor = helpersSP.edit();
            helpersSPEditor.putInt(getResources().getString(R.string.help_next_price), priceHelpNext);
            helpersSPEditor.apply();
            help_2_TV.setText(String.valueOf(helpersSP.getInt(getResources().getString(R.string.help_next_price), 20)));
            checkStartTime();
            checkHelp_1();
            checkHelp_2();
        }
    }

}
