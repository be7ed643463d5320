/*
 * Shows two statistics pages in a swipeable pager, index 0 for drag mode and index 1 for smash
 * mode, and keeps two dot indicators and two large header holders in step with the page on screen.
 * The small icons and the back button drive navigation. The pager's page-change listener switches
 * the holders, so taps and swipes end in the same state. Before any resources load, the activity's
 * context is wrapped with the language stored in the "Locale" preferences.
 */
package com.example.colordragsmash.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.example.colordragsmash.R;
import com.example.colordragsmash.adapter.ViewPagerAdapterStats;
import com.example.colordragsmash.customView.CircleCustomImage;
import com.example.colordragsmash.helper.LocaleHelper;

public class StatisticsActivity extends AppCompatActivity {

    /**
     * Large header for each mode; once a page has been selected, only the one matching it is
     * visible.
     */
    ConstraintLayout dragPicked, smashPicked;
    ImageView smallDragIV, smallSmashIV, backBtn;
    CircleCustomImage indicator_1, indicator_2;
    /**
     * Resolved colors for the active and inactive indicator dots.
     */
    int colorOn, colorOff;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        dragPicked = findViewById(R.id.dragBigHolder);
        smashPicked = findViewById(R.id.smashBigHolder);
        smallDragIV = findViewById(R.id.drag_small);
        smallSmashIV = findViewById(R.id.smash_small);
        backBtn = findViewById(R.id.btn_back);

        colorOff = getResources().getColor(R.color.indicator_color_off);
        colorOn = getResources().getColor(R.color.indicator_color_on);
        indicator_1 = findViewById(R.id.indicator_1);
        indicator_2 = findViewById(R.id.indicator_2);
        // The pager starts on page 0 and does not report that first page through onPageSelected,
        // so the first dot is lit here by hand.
        indicator_1.setCircleColor(colorOn);
        indicator_2.setCircleColor(colorOff);

        viewPager = findViewById(R.id.viewpager);
        ViewPagerAdapterStats viewPagerAdapterStats = new ViewPagerAdapterStats(this);
        viewPager.setAdapter(viewPagerAdapterStats);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        smallDragIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the icon of the page already shown does nothing; otherwise
                // setCurrentItem fires onPageSelected below, which also updates the dots and the
                // holders.
                if (viewPager.getCurrentItem() != 0) {
                    switchIndicators(true);
                    viewPager.setCurrentItem(0);
                }
            }
        });
        smallSmashIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // Any position other than 0 is treated as the smash page; findViewById returns
                // null when the layout lacks an id, hence the checks on the holders.
                if (position == 0) {
                    switchIndicators(true);
                    if(dragPicked!=null){
                        dragPicked.setVisibility(View.VISIBLE);
                    }
                    if (smashPicked != null) {
                        smashPicked.setVisibility(View.GONE);
                    }
                } else {
                    switchIndicators(false);
                    if (dragPicked != null) {
                        dragPicked.setVisibility(View.GONE);
                    }
                    if (smashPicked != null) {
                        smashPicked.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * true lights the first dot and dims the second; false does the reverse.
     */
    private void switchIndicators(boolean flag) {
        if (flag) {
            indicator_1.setCircleColor(colorOn);
            indicator_2.setCircleColor(colorOff);
        } else {
            indicator_1.setCircleColor(colorOff);
            indicator_2.setCircleColor(colorOn);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource lookup uses the saved language, with English
        // when nothing is stored; mode 0 is private mode.
        SharedPreferences sp = newBase.getSharedPreferences("Locale", 0);
        String language = sp.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, language));
    }
}
