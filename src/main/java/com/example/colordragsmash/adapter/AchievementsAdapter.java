package com.example.colordragsmash.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.colordragsmash.R;
import com.example.colordragsmash.activity.AchievementsActivity;
import com.example.colordragsmash.helper.Constants;
import com.example.colordragsmash.helper.GlideApp;

/**
 * One row per entry of Constants.achievementsGoal, in four blocks of six (level, combo, high
 * score, plays); within a block even rows are drag and odd rows are smash.
 */
public class AchievementsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String messagePart_1;
    private String messagePart_2;
    private String[] levelArray;
    private String[] comboArray;
    private String[] highScoreArray;
    private String[] playsArray;
    private SharedPreferences.Editor editor;
    private SharedPreferences.Editor tokensEditor;
    private SharedPreferences profile;
    private SharedPreferences challengeSharedPref;
    private SharedPreferences tokens;
    private Context context;

    public AchievementsAdapter(Context context) {

        this.context = context;

        //profile
        profile = this.context.getSharedPreferences(this.context.getResources().getString(R.string.name_profile), Context.MODE_PRIVATE);
        //achievements
        challengeSharedPref = this.context.getSharedPreferences(this.context.getResources().getString(R.string.name_challenges), Context.MODE_PRIVATE);
        //tokens
        tokens = this.context.getSharedPreferences(this.context.getResources().getString(R.string.name_tokens), Context.MODE_PRIVATE);
        //initializing some global variables
        levelArray = new String[2];
        // Index 0 is the drag key and index 1 the smash key, so position % 2 picks the mode for
        // every block.
        levelArray[0] = this.context.getResources().getString(R.string.level_drag);
        levelArray[1] = this.context.getResources().getString(R.string.level_smash);
        comboArray = new String[2];
        comboArray[0] = this.context.getResources().getString(R.string.best_combo_drag);
        comboArray[1] = this.context.getResources().getString(R.string.best_combo_smash);
        highScoreArray = new String[2];
        highScoreArray[0] = this.context.getResources().getString(R.string.high_score_drag);
        highScoreArray[1] = this.context.getResources().getString(R.string.high_score_smash);
        playsArray = new String[2];
        playsArray[0] = this.context.getResources().getString(R.string.num_of_plays_drag);
        playsArray[1] = this.context.getResources().getString(R.string.num_of_plays_smash);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.achievements_item, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Every listener and visibility is set on both branches of finalCheck, since recycled rows
     * keep the state of whatever position they showed before.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        //all the views
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // The views are looked up on each bind rather than cached in the holder.
        TextView upgrade_1 = viewHolder.constraintLy.findViewById(R.id.upgrade_1_Txt);
        ConstraintLayout tokensHolder = viewHolder.constraintLy.findViewById(R.id.gameTimePriceHolder);
        ImageView trophyImg = viewHolder.constraintLy.findViewById(R.id.btn_upgrade_1);
        ImageView tokensImg = viewHolder.constraintLy.findViewById(R.id.tokens_img);
        TextView tokensTxt = viewHolder.constraintLy.findViewById(R.id.tokens_txt);
        ProgressBar progressBar = viewHolder.constraintLy.findViewById(R.id.progress_circular);
        //current position
        int current = viewHolder.getAdapterPosition();
        //creating the message for the view
        createMessage(current);
        //setting the message to the text_view
        upgrade_1.setText(messagePart_1 + " " + String.valueOf(Constants.achievementsGoal[current]) + " " + messagePart_2);
        //setting the tokens that the gamer will get when he achieved the goal
        tokensTxt.setText(String.valueOf(Constants.achievementsTokenAwards[current]));
        //checking the progress made for the specific position
        checkAchievement(current, trophyImg, tokensHolder, progressBar, tokensImg, tokensTxt);

    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        View constraintLy;

        MyViewHolder(View constraintLy) {
            super(constraintLy);
            this.constraintLy = constraintLy;
        }
    }

    /**
     * Setting the progress with the help of ProgressBar.
     *
     * @param key_name:  String. The key name that shared preferences will use to get the values from.
     * @param position:  int. The position of the recycle view.
     * @param tokensHolder: ConstraintLayout. The view that collects the reward when clicked.
     * @param progressBar:  ProgressBar. The progress.
     * @param tokensImg: ImageView. Shown or hidden depending on what the user would achieve.
     * @param tokensTxt:  TextView. Shown or hidden depending on what the user would achieve.
     */
    private void finalCheck(String key_name, final int position, final ConstraintLayout tokensHolder, ProgressBar progressBar, final ImageView tokensImg, final TextView tokensTxt) {
        // Any failure, including a missing goal entry or an out-of-memory error, leaves the row as
        // it was bound.
        try {
            // The reward shows unless the paid branch below hides it.
            if (tokensImg != null) tokensImg.setVisibility(View.VISIBLE);
            if (tokensTxt != null) tokensTxt.setVisibility(View.VISIBLE);
            // A stored value at or above the goal fills the bar; the done flag then decides
            // whether the reward can still be collected.
            if (profile.getInt(key_name, 0) >= Constants.achievementsGoal[position]) {
                // The done flag key is the achievements_done string with the position appended, so
                // each row has its own flag.
                if (!challengeSharedPref.getBoolean(context.getResources().getString(R.string.achievements_done) + String.valueOf(position), false)) {
                    progressBar.setProgress(100);

                    // Only an uncollected, completed achievement makes the holder clickable.
                    tokensHolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A second tap before the rebind below finds the reward collected.
                            if (challengeSharedPref.getBoolean(context.getResources().getString(R.string.achievements_done) + String.valueOf(position), false)) return;

                            // The done flag is written before the tokens are added, so the rebind
                            // below finds the reward collected and clears this listener.
                            editor = challengeSharedPref.edit();
                            editor.putBoolean(context.getResources().getString(R.string.achievements_done) + String.valueOf(position), true);
                            editor.apply();

                            tokensEditor = tokens.edit();
                            // A player with no stored tokens yet counts as starting with 100.
                            int tokensStart = tokens.getInt(context.getResources().getString(R.string.key_tokens), 100);
                            int tokensEnd = tokensStart + Constants.achievementsTokenAwards[position];
                            //adding the award to the current tokens
                            tokensEditor.putInt((context.getResources().getString(R.string.key_tokens)), tokensEnd);
                            tokensEditor.apply();

                            ((AchievementsActivity) context).tokensCountDownTimer(Constants.achievementsTokenAwards[position], tokensStart + 1, tokensEnd);
                            if (tokensImg != null) tokensImg.setVisibility(View.INVISIBLE);
                            if (tokensTxt != null) tokensTxt.setVisibility(View.INVISIBLE);
                            // Rebinding this row takes the collected branch, which hides the
                            // reward and removes the listener.
                            notifyItemChanged(position);
                        }
                    });
                } else {
                    // Already collected: full bar, reward hidden, no click handler.
                    progressBar.setProgress(100);
                    if (tokensImg != null) tokensImg.setVisibility(View.INVISIBLE);
                    if (tokensTxt != null) tokensTxt.setVisibility(View.INVISIBLE);
                    //the reward was already collected
                    if (tokensHolder != null) tokensHolder.setOnClickListener(null);
                }
            } else {
                // Float division keeps partial progress, e.g. 3 of a goal of 10 gives 30; integer
                // division would show 0 until the goal is met.
                progressBar.setProgress((int) (((float) profile.getInt(key_name, 0) / Constants.achievementsGoal[position]) * 100));
                // Below the goal the listener is removed so a recycled row cannot pay out early.
                if (tokensHolder != null) tokensHolder.setOnClickListener(null);
            }
        } catch (Exception | OutOfMemoryError ignore) {
        }
    }

    /**
     * Checks the current position of the ViewHolder.
     *
     * @param current:       int. The current position of the ViewHolder.
     * @param trophyImg:    ImageView. The image of the trophy.
     * @param tokensHolder: ConstraintLayout. The view that collects the reward when clicked.
     * @param progressBar:  ProgressBar. The progress bar associated with this view.
     * @param tokensImg: ImageView. The view that gets hidden or shown depending on what the user would achieve.
     * @param tokensTxt:  TextView. The view that gets hidden or shown depending on what the user would achieve.
     */
    private void checkAchievement(int current, ImageView trophyImg, final ConstraintLayout tokensHolder, ProgressBar progressBar, ImageView tokensImg, TextView tokensTxt) {

        // Rows 0 to 5 are levels, 6 to 11 combos, 12 to 17 high scores and 18 onward play counts;
        // the ranges must match createMessage.
        try {
            if (current < 6) {
                //drag and smash level
                GlideApp.with(context).load(R.drawable.trophy_level).into(trophyImg);

                // current % 2 selects the drag or smash profile key for this row.
                finalCheck(levelArray[(current % 2)], current, tokensHolder, progressBar, tokensImg, tokensTxt);

            } else if (current < 12) {
                //drag and smash best combos
                GlideApp.with(context).load(R.drawable.trophy_combo).into(trophyImg);

                finalCheck(comboArray[(current % 2)], current, tokensHolder, progressBar, tokensImg, tokensTxt);

            } else if (current < 18) {
                //drag and smash high score
                GlideApp.with(context).load(R.drawable.trophy_score).into(trophyImg);

                finalCheck(highScoreArray[(current % 2)], current, tokensHolder, progressBar, tokensImg, tokensTxt);

            } else {
                //drag and smash number of plays
                GlideApp.with(context).load(R.drawable.trophy_time_played).into(trophyImg);

                finalCheck(playsArray[(current % 2)], current, tokensHolder, progressBar, tokensImg, tokensTxt);
            }
        } catch (Exception | OutOfMemoryError ignore) {
        }
    }

    /**
     * Creates both parts of the message for the view.
     *
     * @param current: int. The current position of the ViewHolder.
     */
    private void createMessage(int current) {

        //where
        if ((current % 2) == 0) messagePart_2 = context.getResources().getString(R.string.in_drag_text);
        else messagePart_2 = context.getResources().getString(R.string.in_smash_text);


        //what
        if (current < 6) {
            //drag and smash level
            messagePart_1 = context.getResources().getString(R.string.reach_level_text);

        } else if (current < 12) {
            //drag and smash best combos
            messagePart_1 = context.getResources().getString(R.string.make_combo_text);

        } else if (current < 18) {
            //drag and smash high score
            messagePart_1 = context.getResources().getString(R.string.reach_score_text);

        } else {
            //drag and smash number of plays
            messagePart_2 = context.getResources().getString(R.string.times_to_get_text);

            // For play counts the mode goes in the first part and messagePart_2 is overwritten,
            // e.g. "play drag <goal> times"-style text instead of "<goal> in drag".
            if ((current % 2) == 0) messagePart_1 = context.getResources().getString(R.string.play_drag_text);
            else messagePart_1 = context.getResources().getString(R.string.play_smash_text);
        }
    }

    @Override
    public int getItemCount() {
        // The goal array sets the row count; the token award array must be at least as long.
        return Constants.achievementsGoal.length;
    }
}
