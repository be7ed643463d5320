/*
 * Offers the two game modes and starts NewGameActivity with an int extra "mode" of 1 or 2,
 * depending on which holder was tapped. It finishes itself after launching, so leaving the game
 * does not return to this picker. The back button goes through onBackPressed. attachBaseContext
 * applies the language saved in the "Locale" preferences, defaulting to "en".
 */
package com.example.colordragsmash.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.example.colordragsmash.R;
import com.example.colordragsmash.helper.LocaleHelper;

public class ModePicker extends AppCompatActivity implements View.OnClickListener {

    ConstraintLayout drag;
    ConstraintLayout smash;
    ImageView backBtn;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_picker);
        drag=findViewById(R.id.game_1_Holder);
        smash=findViewById(R.id.game_2_Holder);
        drag.setOnClickListener(this);
        smash.setOnClickListener(this);
        backBtn=findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent gotoNewGame;
        switch (v.getId()){
            case R.id.game_1_Holder:
                // Create a new intent for the new activity new game
                gotoNewGame = new Intent(this, NewGameActivity.class);
                // The key "mode" and the value 1 for the first holder and 2 for the second are the
                // only data passed, so the receiving activity must use the same key and values.
                gotoNewGame.putExtra("mode",1);
                // Start the new activity

                this.startActivity(gotoNewGame);
                // Removes the picker from the back stack once the game has been started.
                finish();
                break;
            case R.id.game_2_Holder:
                // Create a new intent for the new activity new game in the second mode
                gotoNewGame = new Intent(this, NewGameActivity.class);
                gotoNewGame.putExtra("mode",2);
                // Start the new activity
                this.startActivity(gotoNewGame);
                finish();
                break;

            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the layout's strings already resolve in the stored language.
        SharedPreferences sharedPreferences=newBase.getSharedPreferences("Locale",0);
        super.attachBaseContext(LocaleHelper.wrap(newBase,sharedPreferences.getString("Language","en")));
    }

}
