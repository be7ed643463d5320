/*
 * Shows a progress screen for a fixed time, then opens MainActivity. The duration comes from an
 * integer resource, chosen by whether the hasAds string equals "yes" ignoring case. A
 * CountDownTimer ticking every 50 ms updates loadingTimeLeft and the percentage shown in the
 * LoaderView and text. Pausing cancels the timer and resuming starts a new one from the remaining
 * time, so progress carries over interruptions.
 */
package com.example.colordragsmash.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.example.colordragsmash.R;
import com.example.colordragsmash.customView.LoaderView;
import com.example.colordragsmash.helper.LocaleHelper;

import java.util.Locale;

public class LoadingActivity extends AppCompatActivity {

    private CountDownTimer loadTimer;
    private long loadingTime,loadingTimeLeft;
    private LoaderView loaderView;
    private float percentage;
    private Handler mHandler;
    boolean startAdLoaded;
    TextView loaded;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);

        //get loading time from desired settings in integer.xml
        if(getResources().getString(R.string.hasAds).equalsIgnoreCase("yes")){
            loadingTime=getResources().getInteger(R.integer.loadingTimeHasAds);
        } else{
            loadingTime=getResources().getInteger(R.integer.loadingTimeNoAds);
        }

        mHandler=new Handler();
        // loadingTime stays the whole duration; loadingTimeLeft tracks the remaining milliseconds
        // reported by the timer.
        loadingTimeLeft=loadingTime;
        startAdLoaded=false;

        loaded=findViewById(R.id.text);
        loaded.setText("0%");

        // The timer's first tick is posted to the main message queue rather than run here, so
        // loaderView is assigned on the next line before updateView uses it; onResume then
        // replaces this timer with one of the same length.
        startLoading(loadingTime);

        loaderView=findViewById(R.id.loading);

    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled while loading
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(loadTimer!=null)
            loadTimer.cancel();
        // onResume starts the next run from the remaining time, so loading resumes rather than
        // restarting.

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(loadTimer!=null)
            loadTimer.cancel();
        // Cancelling first keeps a single timer driving the view; on the first resume
        // loadingTimeLeft still equals loadingTime.
        startLoading(loadingTimeLeft);

    }

    private void startLoading(long time){

        loadTimer=new CountDownTimer(time,50) {
            @Override
            public void onTick(long l) {
                loadingTimeLeft=l;
                //get percentage of loading bar with this formula
                percentage=((float)(loadingTime-loadingTimeLeft))/((float)(loadingTime/100));
                updateView();
            }

            @Override
            public void onFinish() {

//                On finish go to main activity
                loaderView.setPercentage(100);
                loaded.setText("100%");
                Intent gotoMainActivity = new Intent(LoadingActivity.this, MainActivity.class);
                startActivity(gotoMainActivity);
                // Finishing removes the loading screen, so back from MainActivity does not return
                // here.
                finish();
            }
        };

        loadTimer.start();
    }

    private void updateView(){
        loaderView.setPercentage(percentage);
        // The cast truncates, so 49.9 is shown as 49%.
        String percentageTxt=String.format(Locale.getDefault(),"%d",(int)percentage)+"%";
        loaded.setText(percentageTxt);
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        SharedPreferences sp = newBase.getSharedPreferences("Locale", 0);
        super.attachBaseContext(LocaleHelper.wrap(newBase, sp.getString("Language", "en")));
    }
}
