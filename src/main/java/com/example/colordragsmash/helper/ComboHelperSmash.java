/*
 * Chooses the shapes for a smash round. Each ShapesSmash pairs the drawables smash_i and
 * smash_empty_i. Randomize rebuilds that list and keeps the shapes whose stored flag is false. It
 * shuffles them, takes three into comboShapes, then fills comboToGuess with count entries drawn
 * from those three. Results are left in the public fields rather than returned, so callers read
 * comboShapes and comboToGuess after calling Randomize. getInstance keeps one instance built with
 * the first context given.
 */
package com.example.colordragsmash.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.colordragsmash.R;

import java.util.ArrayList;
import java.util.Collections;

public class ComboHelperSmash {

    Context context;

    public ArrayList<ShapesSmash> allShapes;
    public ArrayList<ShapesSmash> comboShapes;
    public ArrayList<ShapesSmash> comboToGuess;
    public ArrayList<ShapesSmash> unlocked;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedPrefE;
    private static volatile ComboHelperSmash singleton = null;

    private ComboHelperSmash() {
    }

    public static ComboHelperSmash getInstance(Context context) {
        if (singleton == null) {
            singleton = new ComboHelperSmash(context);
        }
        return singleton;
    }

    /**
     * Builds allShapes once from the size of the shapes list. Randomize clears and rebuilds it, so
     * this list serves only until the first Randomize call.
     */
    public ComboHelperSmash(Context c) {
        this.context = c;
        allShapes = new ArrayList<>();

        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.name_items_smash), Context.MODE_PRIVATE);

        sharedPrefE = sharedPreferences.edit();

        for (int i = 0; i < ResourcesHelper.getInstance().shapes.size(); i++) {

            int idRes = context.getResources().getIdentifier("smash_"+String.valueOf(i), "drawable", context.getPackageName());
            int idResEmpty = context.getResources().getIdentifier("smash_empty_"+String.valueOf(i), "drawable", context.getPackageName());
            ShapesSmash shapesSmash = new ShapesSmash(idRes,idResEmpty);
            allShapes.add(shapesSmash);
        }
        sharedPrefE.apply();
    }

    /**
     * Needs at least three unlocked shapes; count below three still fills comboShapes with three
     * but leaves comboToGuess with count entries.
     */
    public void Randomize(int count) {
        allShapes.clear();

        for (int i = 0; i < ResourcesHelper.getInstance().shapes.size(); i++) {

            int idRes = context.getResources().getIdentifier("smash_"+String.valueOf(i), "drawable", context.getPackageName());
            // getIdentifier gives 0 for a missing drawable, so a missing smash_empty_i leaves that
            // id as 0.
            int idResEmpty = context.getResources().getIdentifier("smash_empty_"+String.valueOf(i), "drawable", context.getPackageName());
            ShapesSmash shapesSmash = new ShapesSmash(idRes,idResEmpty);
            allShapes.add(shapesSmash);
        }

        // an item counts as unlocked when its stored flag is false
        unlocked = new ArrayList<>();
        for (int ii = 0; ii < allShapes.size(); ii++) {
            // A missing key defaults to true, which keeps a shape with no stored flag locked.
            boolean b = sharedPreferences.getBoolean(context.getResources().getString(R.string.key_smash_) + String.valueOf(ii), true);
            if (!b) {
                unlocked.add(allShapes.get(ii));
            }
        }

        // Shuffling before taking the first three makes the trio a random choice among the
        // unlocked shapes.
        Collections.shuffle(unlocked);
        comboShapes = new ArrayList<>();
        comboToGuess = new ArrayList<>();

        for (int a = 0; a < 3; a++) {
            comboShapes.add(unlocked.get(a));
        }


        // count of three yields a permutation of the three shapes.
        if (count==3) {
            Collections.shuffle(comboShapes);

            for (int a = 0; a < 3; a++) {
                comboToGuess.add(comboShapes.get(a));
            }

        }else {

            // Shuffles the trio again, so the order of the first three guesses is random as well.
            Collections.shuffle(comboShapes);

            for (int a = 0; a < count; a++) {

                // The first three entries use each shape once; later ones repeat shapes at random,
                // so for count 5 every shape appears plus two repeats.
                if (a<3){
                    comboToGuess.add(comboShapes.get(a));
                }else {

                    // Math.random lies in [0,1), so the index is 0, 1 or 2; for example, 0.7 gives
                    // floor(2.1) = 2.
                    int index = (int) Math.floor(Math.random() * 3);

                    comboToGuess.add(comboShapes.get(index));

                }

            }

        }



    }

}
