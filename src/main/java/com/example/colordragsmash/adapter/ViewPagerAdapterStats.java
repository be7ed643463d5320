/*
 * Shows two statistics pages in a pager, built from values in the PROFILE_INFO preferences. Page 0
 * shows the drag mode and any other position shows the smash mode. Each page inflates the same
 * statistics layout and reads its four counters when the page is created, showing 0 for any
 * missing key.
 */
package com.example.colordragsmash.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.colordragsmash.R;

public class ViewPagerAdapterStats extends PagerAdapter {

    private Context context;
    /**
     * Only read here; the keys differ only by their _drag or _smash suffix.
     */
    SharedPreferences profile;

    public ViewPagerAdapterStats(Context ctx){
        context = ctx;
        profile = context.getSharedPreferences("PROFILE_INFO", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // Two pages, matching the two branches in instantiateItem.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity comparison identifies the
        // page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.statistics, collection, false);
        TextView highScoreTxt = layout.findViewById(R.id.hs);
        TextView bestComboTxt = layout.findViewById(R.id.bc);
        TextView numOfPlaysTxt = layout.findViewById(R.id.nup);
        TextView levelTxt = layout.findViewById(R.id.ml);
        if(position == 0) {
            highScoreTxt.setText(String.valueOf(profile.getInt("high_score_drag",0)));
            bestComboTxt.setText(String.valueOf(profile.getInt("best_combo_drag",0)));
            numOfPlaysTxt.setText(String.valueOf(profile.getInt("num_of_plays_drag",0)));
            levelTxt.setText(String.valueOf(profile.getInt("level_drag",0)));
        }else {
            highScoreTxt.setText(String.valueOf(profile.getInt("high_score_smash",0)));
            bestComboTxt.setText(String.valueOf(profile.getInt("best_combo_smash",0)));
            numOfPlaysTxt.setText(String.valueOf(profile.getInt("num_of_plays_smash",0)));
            levelTxt.setText(String.valueOf(profile.getInt("level_smash",0)));
        }
        // The layout is inflated without attaching to the container, so it must be added here
        // before it is returned as the page key.
        collection.addView(layout);
        return layout;
    }

}
