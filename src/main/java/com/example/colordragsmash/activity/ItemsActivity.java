/*
 * Shows the item shop as two pages in a ViewPager, drag items first and smash items second, with
 * the token balance above them. Tapping a small icon or swiping keeps two circle indicators and
 * the two large holders in step with the current page. The balance is read from the tokens
 * preferences, 100 when absent. The public tokensCountDownTimer animates the balance from the
 * pre-purchase value down to the new one.
 */
package com.example.colordragsmash.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.colordragsmash.R;
import com.example.colordragsmash.adapter.ItemsFragmetPagerAdapter;
import com.example.colordragsmash.customView.CircleCustomImage;
import com.example.colordragsmash.helper.LocaleHelper;

public class ItemsActivity extends AppCompatActivity {
    ImageView smallDragIV, smallSmashIV, backBtn;
    ConstraintLayout dragPicked, smashPicked ;
    /**
     * The running balance animation, kept so that a later call can cancel it.
     */
    CountDownTimer timer;
    int colorOn, colorOff;
    CircleCustomImage indicator_1, indicator_2;
    /**
     * True while a balance animation runs; it is set back to false only when a timer finishes, not
     * when one is cancelled.
     */
    boolean inTimer = false;
    TextView tokensNumberTextView;
    SharedPreferences tokensSP;
    int tokens, tokensIncrement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);

        dragPicked = findViewById(R.id.dragBigHolder);
        smashPicked = findViewById(R.id.smashBigHolder);


        smallDragIV = findViewById(R.id.drag_small);
        smallSmashIV = findViewById(R.id.smash_small);

        // init colors
        colorOff = getResources().getColor(R.color.indicator_color_off);
        colorOn = getResources().getColor(R.color.indicator_color_on);

        // indicator settings
        indicator_1 = findViewById(R.id.indicator_1);
        indicator_2 = findViewById(R.id.indicator_2);
        // The first page shows at start, so the first indicator begins lit.
        indicator_1.setCircleColor(colorOn);
        indicator_2.setCircleColor(colorOff);

        // tokens settings
        tokensNumberTextView = findViewById(R.id.tokens_txt_main);
        tokensSP = getSharedPreferences(getResources().getString(R.string.name_tokens), 0);
        tokens = tokensSP.getInt(getResources().getString(R.string.key_tokens), 100);
        tokensNumberTextView.setText(String.valueOf(tokens));


        backBtn = findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final ViewPager viewPager = findViewById(R.id.viewpager);
        ItemsFragmetPagerAdapter pagerAdapter = new ItemsFragmetPagerAdapter(getSupportFragmentManager());

        // Page order matters: index 0 is drag and index 1 is smash, which the click handlers and
        // onPageSelected rely on.
        pagerAdapter.addFragment(new ItemsDrag());
        pagerAdapter.addFragment(new ItemsSmash());
        viewPager.setAdapter(pagerAdapter);

        smallDragIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The guard ignores a tap on the icon of the page already shown; otherwise
                // setCurrentItem also fires onPageSelected, which sets the indicators again and
                // swaps the holders.
                if (viewPager.getCurrentItem() != 0) {
                    switchIndicators(true);
                    viewPager.setCurrentItem(0);
                }
            }
        });

        smallSmashIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (viewPager.getCurrentItem() != 1) {
                    switchIndicators(false);
                    viewPager.setCurrentItem(1);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0 ) {
                    switchIndicators(true);
                    // Each holder is checked for null before use, so paging still updates the
                    // indicators if a holder is not found in the layout.
                    if (dragPicked != null)
                        dragPicked.setVisibility(View.VISIBLE);
                    if (smashPicked != null)
                        smashPicked.setVisibility(View.GONE);
                }
                else {
                    switchIndicators(false);
                    if (dragPicked != null)
                        dragPicked.setVisibility(View.GONE);
                    if (smashPicked != null)
                        smashPicked.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * true lights the first indicator and false the second; exactly one is lit at a time.
     */
    private void switchIndicators(boolean isDragPicked) {
        if (isDragPicked) {
            indicator_1.setCircleColor(colorOn);
            indicator_2.setCircleColor(colorOff);
        } else {
            indicator_1.setCircleColor(colorOff);
            indicator_2.setCircleColor(colorOn);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences = newBase.getSharedPreferences("Locale", 0);
        String language = sharedPreferences.getString("Language", "en");

        // The stored language, en by default, wraps the base context before super sees it, so this
        // screen's resources use that locale.
        super.attachBaseContext(LocaleHelper.wrap(newBase, language));
    }

    public void tokensCountDownTimer(int itemPrice, int tokensB4Purchase, int tokensAfterPurchase) {
        tokens =  tokensAfterPurchase;
        tokensIncrement = tokensB4Purchase;
        inTimer = true;
        // A previous animation is cut short: the label jumps to the new final balance and the old
        // timer is cancelled before the new one counts from tokensB4Purchase.
        if ( timer != null) {
            tokensNumberTextView.setText(String.valueOf(tokens));// set as final tokens
            timer.cancel();
            timer = null;
        }

        // Example: a price of 30 taking the balance from 130 to 100 runs 3100 ms with 50 ms ticks;
        // the label steps from 130 down to 100 over 31 ticks, about 1550 ms, later ticks do
        // nothing and onFinish writes 100 again. If tokensB4Purchase is below tokensAfterPurchase,
        // no tick writes and only onFinish sets the label.
        timer = new CountDownTimer( itemPrice * 100 + 100, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                if ( tokensIncrement >=  tokens) {
                    tokensNumberTextView.setText(String.valueOf(tokensIncrement));
                    tokensIncrement--;
                }

            }

            @Override
            public void onFinish() {
                tokensNumberTextView.setText(String.valueOf(tokens)); // set as final tokens
                inTimer = false;
            }
        }.start();
    }

}
