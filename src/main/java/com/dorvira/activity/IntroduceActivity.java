/*
 * Two-step intro on the main layout. The first tap on the whole layout or its bottom bar swaps the
 * first intro image for the second, and the next tap opens MainActivity and finishes this screen.
 * mState is static and never reset here, so once the first step has run, a later instance in the
 * same process goes straight to MainActivity on its first tap.
 */
package com.dorvira.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.gklz.R;

/**
 * 引导页面
 */
public class IntroduceActivity extends BaseActivity {
    /**
     * 当前状态
     */
    private static int mState = 0;

    private RelativeLayout layMainAll;
    private RelativeLayout layMainBottom;
    private TextView txtMainLeftDays;
    private TextView txtMainDate;
    private TextView txtMainDay;
    private ImageView imgIntro1;

    /**
     * 界面创建时调用函数
     */
    @Override
    public void onCreate(Bundle savedInstanceState)   {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.imgIntro1 = (ImageView) findViewById(R.id.imgIntro1);
        this.imgIntro1.setVisibility(View.VISIBLE);

        this.txtMainLeftDays = (TextView) findViewById(R.id.txtMainLeftDays);
        // The day count, date and weekday fields are filled with fixed text rather than computed
        // values.
        this.txtMainLeftDays.setText("5");

        this.txtMainDate = (TextView) findViewById(R.id.txtMainDate);
        this.txtMainDate.setText("06月02日");

        this.txtMainDay = (TextView) findViewById(R.id.txtMainDay);
        this.txtMainDay.setText("周四");

        layMainAll = (RelativeLayout) findViewById(R.id.layMainAll);
        layMainAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });

        layMainBottom = (RelativeLayout) findViewById(R.id.layMainBottom);
        layMainBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
    }

    /**
     * 点击下一步时更换状态
     */
    private void nextStep(){
        // Both images are looked up by id on each tap; state 0 is the only step that changes the
        // view, and every later tap leaves the screen.
        if (mState == 0) {
            ImageView imgIntro1 = (ImageView) findViewById(R.id.imgIntro1);
            imgIntro1.setVisibility(View.GONE);
            ImageView imgIntro2 = (ImageView) findViewById(R.id.imgIntro2);
            imgIntro2.setVisibility(View.VISIBLE);
            mState++;
        } else {
            // 跳转到主页面
            Intent intent = new Intent(this, MainActivity.class);
            this.startActivity(intent);
            this.finish();
        }
    }
}
