/*
 * Builds the drag game's items, each pairing a drawable id with a color from the drag_colors
 * array, and picks random unlocked ones. Randomize rebuilds the items from drawables named drag_0,
 * drag_1 and so on, keeps those whose stored flag is false, shuffles them and returns the first
 * count. getInstance keeps one shared instance made with the first context passed. The public
 * lists are refilled or replaced on each Randomize call, and the returned list is the combo1C
 * field itself.
 */
package com.example.colordragsmash.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;

import com.example.colordragsmash.R;

import java.util.ArrayList;
import java.util.Collections;

public class ComboHelperDrag {

    Context context;

    public ArrayList<ColorsDrag> comboC, combo1C, unlocked;
    public ArrayList<Integer> colorsRes;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedPrefE;
    private static volatile ComboHelperDrag singleton = null;
    int blue, brown, green, lightblue, lightgreen, lightorange, orange, pink;

    private ComboHelperDrag() {
    }

    public static ComboHelperDrag getInstance(Context context) {
        if (singleton == null) {
            singleton = new ComboHelperDrag(context);
        }
        return singleton;
    }

    /**
     * Reads the preference file named by name_items_drag and the drag_colors array. Entry i of
     * ResourcesHelper's colors list is paired with entry i of drag_colors. drag_colors therefore
     * needs at least as many entries as that list, or get throws IndexOutOfBoundsException.
     */
    public ComboHelperDrag(Context c) {
        this.context = c;
        comboC = new ArrayList<ColorsDrag>();
        colorsRes = new ArrayList<Integer>();

        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.name_items_drag), Context.MODE_PRIVATE);
        blue = ContextCompat.getColor(context, R.color.blue);
        brown = ContextCompat.getColor(context, R.color.brown);
        green = ContextCompat.getColor(context, R.color.green);
        lightblue = ContextCompat.getColor(context, R.color.lightblue);
        lightgreen = ContextCompat.getColor(context, R.color.lightgreen);
        lightorange = ContextCompat.getColor(context, R.color.lightorange);
        orange = ContextCompat.getColor(context, R.color.orange);
        pink = ContextCompat.getColor(context, R.color.pink);

        int[] colorsInt = context.getResources().getIntArray(R.array.drag_colors);
        for (int i = 0; i < colorsInt.length; i++) {
            colorsRes.add(colorsInt[i]);
        }

        sharedPrefE = sharedPreferences.edit();
        for (int i = 0; i < ResourcesHelper.getInstance().colors.size(); i++) {
            comboC.add(new ColorsDrag(ResourcesHelper.getInstance().colors.get(i), colorsRes.get((i))));
        }
    }

    /**
     * Returns count random unlocked items with no repeats; throws if count exceeds the unlocked
     * count.
     */
    public ArrayList<ColorsDrag> Randomize(int count) {
        comboC.clear();
        combo1C = new ArrayList<>();
        unlocked = new ArrayList<>();

        for (int i = 0; i < ResourcesHelper.getInstance().colors.size(); i++) {

            // getIdentifier returns 0 when no drawable drag_i exists, and that 0 becomes the
            // item's id.
            int idRes = context.getResources().getIdentifier("drag_"+String.valueOf(i), "drawable", context.getPackageName());
            comboC.add(new ColorsDrag(idRes, colorsRes.get((i))));
        }

        // an item counts as unlocked when its stored flag is false
        unlocked = new ArrayList<>();
        for (int ii = 0; ii < comboC.size(); ii++) {
            // A missing key defaults to true, so an item with no stored flag is treated as locked.
            boolean b = sharedPreferences.getBoolean(context.getResources().getString(R.string.key_drag_) + String.valueOf(ii), true);
            if (!b) {
                unlocked.add(comboC.get(ii));
            }
        }

        // The shuffle makes the first count entries a random subset.
        Collections.shuffle(unlocked);

        // With 5 unlocked items and a count of 3, the result holds three distinct items in random
        // order.
        for (int a = 0; a < count; a++) {
            combo1C.add(unlocked.get(a));
        }

        return combo1C;
    }


}
