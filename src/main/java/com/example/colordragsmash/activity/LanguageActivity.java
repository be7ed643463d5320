/*
 * Lets the user pick an interface language from a three-column grid and save it. onCreate finds
 * the stored language's index in the languagesProgrammer array and passes it to LanguageAdapter as
 * the starting selection. setLanguage records a new pick and shows the save button. Confirming
 * writes the pick to the "Locale" preferences and, through onBackPressed, relaunches MainActivity
 * on a cleared task so it is rebuilt under the new locale. Backing out leaves the stored value
 * untouched.
 */
package com.example.colordragsmash.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.example.colordragsmash.R;
import com.example.colordragsmash.adapter.LanguageAdapter;
import com.example.colordragsmash.helper.GlideApp;
import com.example.colordragsmash.helper.LocaleHelper;

public class LanguageActivity extends AppCompatActivity implements View.OnClickListener {

    View btnBack,btnSave;
    /**
     * Read by restartMainActivity to decide whether leaving relaunches MainActivity; it becomes
     * true only after the pick has been written.
     */
    boolean savedLanguage=false;
    String []languages;
    /**
     * Starts as the stored language and is replaced by setLanguage; it reaches preferences only
     * when the confirm button is pressed.
     */
    String currentLanguage;
    private RecyclerView mRecyclerView;
    private LanguageAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_language);
            initLayout();
        } catch (Exception | OutOfMemoryError e) {
            Toast.makeText(LanguageActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            finish();
        }

        languages=getResources().getStringArray(R.array.languagesProgrammer);
        currentLanguage=getSharedPreferences("Locale",0).getString("Language","en");
        // Case-insensitive linear search; if no entry matches, position stays 0, the first entry.
        // For example, a stored value equal to the third entry, ignoring case, gives position 2.
        int position=0;
        int i=0;
        for(String language:languages){
            if(language.equalsIgnoreCase(currentLanguage)){
                position=i;
                break;
            }
            i++;
        }
// use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a grid layout manager with 3 columns
        mLayoutManager = new GridLayoutManager(this,3);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new LanguageAdapter(this,position);
        mRecyclerView.setAdapter(mAdapter);
    }
    private void initLayout(){

        btnBack=findViewById(R.id.btn_back_language);
        btnSave=findViewById(R.id.btn_confirm_language);

        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        mRecyclerView=findViewById(R.id.rV_lenguage);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back_language:
                savedLanguage=false;
                onBackPressed();
                break;
            case R.id.btn_confirm_language:
                SharedPreferences.Editor editor = getSharedPreferences("Locale", 0).edit();
                editor.putString("Language", currentLanguage);
                editor.apply();
                savedLanguage = true;
                onBackPressed();
                break;

        }
    }

    /**
     * Reads the stored language before any resources load and hands the activity the base context
     * returned by LocaleHelper.wrap, so strings resolve in that language; the default is "en".
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences=newBase.getSharedPreferences("Locale",0);
        super.attachBaseContext(LocaleHelper.wrap(newBase,sharedPreferences.getString("Language","en")));
    }

    /**
     * Takes an index into languages, so it must be in range and onCreate must already have loaded
     * the array. The choice is held only in memory until save is pressed.
     */
    public void setLanguage(int language) {
        if(btnSave!=null)
            btnSave.setVisibility(View.VISIBLE);
        currentLanguage=languages[language];
    }

    @Override
    public void onBackPressed() {
        restartMainActivity();
        finish();
    }
   /**
    * NEW_TASK with CLEAR_TASK removes every activity in the task before MainActivity starts, so no
    * screen built under the old locale remains. Without a saved change nothing is launched and the
    * activity simply finishes.
    */
   void restartMainActivity(){
        if(savedLanguage) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

   }

    /**
     * Glide errors while clearing its cache are swallowed so teardown still reaches
     * super.onDestroy; the gc calls only request a collection.
     */
    @Override
    protected void onDestroy() {
        try{
            GlideApp.get(this).clearMemory();
        } catch (Exception | OutOfMemoryError e) {

        }
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }
}
