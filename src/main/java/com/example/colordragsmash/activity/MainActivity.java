package com.example.colordragsmash.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.colordragsmash.R;
import com.example.colordragsmash.helper.Constants;
import com.example.colordragsmash.helper.LocaleHelper;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Home screen with navigation buttons and a timed token reward that can be collected every three
 * hours.
 */
public  class MainActivity extends AppCompatActivity implements View.OnClickListener {


    ConstraintLayout newgame,highscore,collectTokens,timerHolder,NativeHolder;
    ImageView settings,apps;
    TextView tokens,time;
    int totalTokens,shownTokens;
    boolean canCollect=false,rewardVideoClosed=false,inTimer=false;
    SharedPreferences timerSharedPref,tokensSP;
    SharedPreferences.Editor timerSharedPrefE,tokensE;
    long timeLeft,lastTime,timeLeftPrev;
    Timer timerForReward;
    TimerTask timerTask;
    CountDownTimer timer;

    String timeLeftText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //init main variables
        init();

        //check how much time left or it is ready to collect reward
        checkTime();

    }

    /**
     * lastTime is 0 only when nothing was saved yet; that case, and an expired countdown, both
     * allow collecting at once.
     */
    private void checkTime() {

        //if lastTime is stored in savedSettings then go in here else it is first time
        if (lastTime > 0) {

            //if timer is 0 then show the collect layout and hide the timer layout
            if (timeLeft <= 0) {
                if (timerHolder != null)
                    timerHolder.setVisibility(View.INVISIBLE);
                if (collectTokens != null)
                    collectTokens.setVisibility(View.VISIBLE);
                canCollect = true;

            }
            //if timer is still above 0 then else do :
            else {
                //show the timer layout and hide the collect layout
                if (timerHolder != null)
                    timerHolder.setVisibility(View.VISIBLE);
                if (collectTokens != null)
                    collectTokens.setVisibility(View.INVISIBLE);
                //start a timer which will show the time left
                startTimer();
            }
        } else {
            //on first time show collect layout and hide timer layout and set used boolean to canCollect
            canCollect=true;
            if (timerHolder != null)
                timerHolder.setVisibility(View.INVISIBLE);
            if (collectTokens != null)
                collectTokens.setVisibility(View.VISIBLE);
        }
    }

    private String createTimePreview(long hours,long minutes,long seconds){
        return String.format(Locale.getDefault(),"%02d:%02d:%02d",hours,minutes,seconds);
    }

    //timer that will display time across 1000ms
    void startTimer(){
        // Ticks every second on a background timer; the UI work is posted to the main thread
        // because views are touched.
        timerTask=new TimerTask() {
            @Override
            public void run() {

                //run on Ui Thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        //check if time left is above 500 if not then set canCollect to true and cancel this timer
                        timeLeft=timeLeft-1000;
                        // At or below 500 ms the reward counts as ready, so a rounding remainder
                        // does not leave a 00:00:00 display.
                        if(timeLeft>500){
                            long hours,minutes,seconds;
                            // Hours are not wrapped, so a remaining time over 24 h shows hours
                            // above 23.
                            hours=(TimeUnit.MILLISECONDS.toHours(timeLeft));
                            minutes=(TimeUnit.MILLISECONDS.toMinutes(timeLeft)) %
                                    (TimeUnit.HOURS.toMinutes(1));
                            seconds=(TimeUnit.MILLISECONDS.toSeconds(timeLeft)) %
                                    (TimeUnit.MINUTES.toSeconds(1));
                            String stringTime=createTimePreview(hours,minutes,seconds);
                            time.setText(stringTime);
                            timeLeftText=stringTime;
                        }else{
                            canCollect=true;
                            // A cancelled java.util.Timer cannot schedule again, so a fresh one is
                            // created for the next startTimer call.
                            timerForReward.cancel();
                            timerForReward=new Timer();
                            if(timerHolder!=null)
                                timerHolder.setVisibility(View.INVISIBLE);
                            if(collectTokens!=null) {
                                collectTokens.setVisibility(View.VISIBLE);
                                collectTokens.setOnClickListener(MainActivity.this);
                            }
                        }

                    }
                });
            }
        };

        timerForReward.schedule(timerTask,0,1000);
    }

    //init main variables
    void init(){
        timerForReward=new Timer();
        tokensSP=getSharedPreferences(getResources().getString(R.string.name_tokens),Context.MODE_PRIVATE);
        // Defaults to 100 tokens when none are stored.
        totalTokens=tokensSP.getInt(getResources().getString(R.string.key_tokens),100);
        timerSharedPref=getSharedPreferences(getResources().getString(R.string.name_reward_time),Context.MODE_PRIVATE);
        lastTime=timerSharedPref.getLong(getResources().getString(R.string.key_lastTime),0);
        timeLeftPrev=timerSharedPref.getLong(getResources().getString(R.string.key_timeLeft),0);
        //we take current time and subtract with lastTime it has been used
        timeLeft=timeLeftPrev-(System.currentTimeMillis()-lastTime);
        NativeHolder=findViewById(R.id.NativeHolder);
        tokens=findViewById(R.id.tokens_txt);
        newgame=findViewById(R.id.button1holder);
        settings=findViewById(R.id.button2holder);
        highscore=findViewById(R.id.button3holder);
        collectTokens=findViewById(R.id.collectHolder);
        time=findViewById(R.id.time_left);
        apps=findViewById(R.id.apps);
        timerHolder=findViewById(R.id.timerHolder);
        tokens.setText(String.valueOf(totalTokens));


        newgame.setOnClickListener(this);
        settings.setOnClickListener(this);
        highscore.setOnClickListener(this);
        collectTokens.setOnClickListener(this);
        apps.setOnClickListener(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        // The same save runs in onPause, onStop and onDestroy. Each stamps lastTime with now, so
        // init can subtract the time away from the screen.
        timerSharedPrefE=timerSharedPref.edit();
        timerSharedPrefE.putLong(getResources().getString(R.string.key_timeLeft),timeLeft);
        timerSharedPrefE.putLong(getResources().getString(R.string.key_lastTime),System.currentTimeMillis());
        timerSharedPrefE.apply();
    }
    @Override
    public void onPause(){//is called when changing activities
        super.onPause();

        // The counting animation is stopped and the final total shown, so the label does not stay
        // on an intermediate value.
        if(inTimer) {
            timer.cancel();
            tokens.setText(String.valueOf(totalTokens));
        }

        timerSharedPrefE=timerSharedPref.edit();
        timerSharedPrefE.putLong(getResources().getString(R.string.key_timeLeft),timeLeft);
        timerSharedPrefE.putLong(getResources().getString(R.string.key_lastTime),System.currentTimeMillis());
        timerSharedPrefE.apply();

    }
    @Override
    public void onResume(){
        super.onResume();

        // rewardVideoClosed is never set true here, so the total is always reread from preferences
        // on resume.
        if(!rewardVideoClosed) {
            totalTokens = tokensSP.getInt(getResources().getString(R.string.key_tokens), 100);
            tokens.setText(String.valueOf(totalTokens));
        }

    }



    @Override
    public void onDestroy(){
        super.onDestroy();

        if(inTimer) {
            timer.cancel();
        }
        // The reward countdown's thread would go on ticking on this closed screen.
        timerForReward.cancel();

        timerSharedPrefE=timerSharedPref.edit();
        timerSharedPrefE.putLong(getResources().getString(R.string.key_timeLeft),timeLeft);
        timerSharedPrefE.putLong(getResources().getString(R.string.key_lastTime),System.currentTimeMillis());
        timerSharedPrefE.apply();
    }




    @Override
    public void onClick(View v) {
        Intent gotoNewGame;
        switch (v.getId()){
            case R.id.button1holder:
                // Create a new intent for the mode picker
                gotoNewGame = new Intent(this, ModePicker.class);
                // Start the new activity
                this.startActivity(gotoNewGame);
                break;
            case R.id.button2holder:
                // Create a new intent for the new activity SettingsActivity
                Intent gotoSettings = new Intent(this, SettingsActivity.class);
                // Start the new activity
                this.startActivity(gotoSettings);
                break;
            case R.id.button3holder:
                // Create a new intent for the new activity ProfileActivity
                Intent gotoProfile = new Intent(this, ProfileActivity.class);
                // Start the new activity
                this.startActivity(gotoProfile);
                break;
            case R.id.collectHolder:
               //If ready to collect then




                if(canCollect){
                    // Cleared before anything else so a second tap does not grant the reward
                    // twice.
                    canCollect=false;
                    //get token amount and show on screen

                    shownTokens=totalTokens+1;


                    totalTokens+=Constants.rewardedTokens;

                    tokensE=tokensSP.edit();
                    tokensE.putInt(getResources().getString(R.string.key_tokens),totalTokens);
                    tokensE.apply();

                    tokens.setText(String.valueOf(totalTokens));
                    // Three hours until the next reward.
                    timeLeft=Constants.timeTillNextReward;
                    tokensCountDownTimer(Constants.rewardedTokens);

                    //on collect show the time layout and hide collect layout
                    if(timerHolder!=null)
                        timerHolder.setVisibility(View.VISIBLE);
                    if(collectTokens!=null)
                    {
                        collectTokens.setVisibility(View.INVISIBLE);
                        collectTokens.setOnClickListener(null);
                    }
                    //and start the timer for next reward
                    startTimer();
                    // The notification is given the same 3-hour delay as the countdown.
                    ApplicationClass.sendNotification(getString(R.string.collect_time_reward_text),timeLeft,ApplicationClass.REWARD_NOTIFICATION_CODE,false);

                }else{
                    // timeLeftText is only set by timer ticks, so it may be null before the first
                    // tick.
                    Toast.makeText(this,getResources().getString(R.string.come_back_in)+" "+timeLeftText,Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.apps:

                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.moreAppsLink)));
                startActivity(intent);

                break;
        }

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences=newBase.getSharedPreferences("Locale",0);
        super.attachBaseContext(LocaleHelper.wrap(newBase,sharedPreferences.getString("Language","en")));
    }


   void tokensCountDownTimer(int reward){
        rewardVideoClosed=false;
        inTimer=true;
        // Duration = reward * 100 + 100 ms with 50 ms ticks. For 50: 5100 ms gives about 102
        // ticks, enough to step the 50 increments, and onFinish sets the exact total.
        timer=new CountDownTimer(reward*100+100,50) {
            @Override
            public void onTick(long l) {
                if( shownTokens <= totalTokens) {
                    tokens.setText(String.valueOf(shownTokens));
                    shownTokens++;
                }
            }

            @Override
            public void onFinish() {
                tokens.setText(String.valueOf(totalTokens));
                inTimer=false;
            }
        }.start();
    }






}
