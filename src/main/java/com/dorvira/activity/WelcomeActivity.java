/*
 * Splash screen that initialises app-wide services, starts the logo, title, mask and bar
 * animations, and then decides how to reach MainActivity. It compares the installed versionCode
 * with the one saved in shared preferences. When they match, it opens MainActivity at once with
 * IsFirstBoot false and finishes. Otherwise it saves the new code and posts message 0 to mHandler,
 * which opens MainActivity with IsFirstBoot true after 5.5 seconds. That delayed message is the
 * only link between onCreate and the handler, so onDestroy has to remove it.
 */
package com.dorvira.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dorvira.utils.Analytics;
import com.dorvira.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melnelix.gklz.R;

public class WelcomeActivity extends BaseActivity {

    //Animation View

    private ImageView imgWelcomeLogo;
    private ImageView imgWelcomeTitle;
    private ImageView imgWelcomeMask;
    private ImageView imgWelcomeBar;

    /**
     * Created together with the activity, so it runs on the main thread's looper. It treats every
     * message the same way; the what value only lets onDestroy cancel it.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("IsFirstBoot", true);
            intent.putExtras(bundle);
            startActivity(intent);

            WelcomeActivity.this.finish(); //不在让用户回退到欢迎界面
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // 全局初始化
        initEnvVariables();

        imgWelcomeLogo = (ImageView) findViewById(R.id.imgWelcomeLogo);
        Animation aniLogo = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.anim_welcome_logo);
        // fillAfter keeps the logo and the mask at their final animation state, while the title
        // and the bar revert when their animations end.
        aniLogo.setFillAfter(true);
        imgWelcomeLogo.startAnimation(aniLogo);

        imgWelcomeTitle = (ImageView) findViewById(R.id.imgWelcomeTitle);
        Animation aniTitle = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.anim_welcome_title);
        imgWelcomeTitle.startAnimation(aniTitle);

        imgWelcomeMask = (ImageView) findViewById(R.id.imgWelcomeMask);
        Animation aniMask = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.anim_welcome_mask);
        aniMask.setFillAfter(true);
        imgWelcomeMask.startAnimation(aniMask);

        imgWelcomeBar = (ImageView) findViewById(R.id.imgWelcomeBar);
        Animation aniBar = AnimationUtils.loadAnimation(this, R.anim.anim_welcome_bar);
        imgWelcomeBar.startAnimation(aniBar);

        // 看是不是更新版本之后第一次启动【通过判断版本号来确定】(第二次启动就直接进入)
        int runVersionCode = 0;
        // If the package lookup fails, runVersionCode stays 0, so a saved code of 0 would then
        // count as the same version.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            runVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 之前存储的版本号
        int savedVersionCode = SharedPreferencesUtils.GetVersionCode(WelcomeActivity.this);

        // For example, installed 12 with saved 12 skips the splash delay, while installed 13 with
        // saved 12 stores 13 and waits. Only the first launch after a version change sees the full
        // delayed sequence.
        if ((runVersionCode == savedVersionCode)) {
            // 如果相同版本则直接进入
            Intent intent = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("IsFirstBoot", false);
            intent.putExtras(bundle);
            startActivity(intent);

            finish(); //不让用户回退到欢迎界面
        } else {
            // 更新存储的版本号
            SharedPreferencesUtils.SetVersionCode(WelcomeActivity.this, runVersionCode);

            // The message uses what 0, the same code that onDestroy removes.
            mHandler.sendEmptyMessageDelayed(0, 5500);
        }
    }


    // 离开欢迎页时取消延时跳转，用户退出后不再打开主界面
    @Override
    protected void onDestroy() {
        mHandler.removeMessages(0);
        super.onDestroy();
    }

    // init global variables

    private void initEnvVariables() {

        // Must run before any screen calls ImageLoader.getInstance().displayImage, because
        // ReviewActivity and the gallery adapter use the global loader without initialising it
        // themselves.
        App.getInstance(this);
        Analytics.Instance().createAnalyticsService();

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);
    }


}
