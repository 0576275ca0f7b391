/*
 * Home screen: initUI fills in the countdown, date and weekday, wires the ad, menu, download and
 * share buttons, and asks the server for today's gallery and ad slot 1. Their callbacks fill
 * mGallery, the slogan, the wallpaper, the ad image and mAd1DownUrl. A first-boot extra shows a
 * two-step intro mask advanced by onClick through the static mState. onNewIntent swaps in a
 * gallery handed back under ser_key. Back presses go to exit, which uses the static mIsExit and a
 * delayed handler message to require a second press within two seconds.
 */
package com.dorvira.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvira.download.app.DownloadAppManager;
import com.dorvira.download.app.DownloadImgManager;
import com.dorvira.model.Ad;
import com.dorvira.model.Gallery;
import com.dorvira.network.RequestClientKV;
import com.dorvira.task.AppTask;
import com.dorvira.task.GalleryTask;
import com.dorvira.task.resp.AdResponse;
import com.dorvira.task.resp.GalleryIndexResponse;
import com.dorvira.utils.Analytics;
import com.dorvira.utils.CrashManager;
import com.dorvira.utils.ImageHelper;
import com.dorvira.utils.RunTime;
import com.dorvira.utils.Utils;
import com.dorvira.view.ConfirmDialog;
import com.dorvira.view.ConfirmDialogCallback;
import com.dorvira.view.MenuDialog;
import com.dorvira.view.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnelix.gklz.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance; true only in the two seconds after a first back
     * press.
     */
    private static boolean mIsExit = false;

    private MenuDialog mMenuDialog;
    private Gallery mGallery;

    private ImageButton btnMainMenu;
    private ImageButton btnMainDownload;
    private TextView txtMainSlogan;
    private TextView txtMainLeftDays;
    private TextView txtMainDate;
    private TextView txtMainDay;
    private ImageView imgMainWallpaper;
    private ImageButton btnMainShare;
    private ImageView imgMainAd1;
    private RelativeLayout layMainMask;
    private ImageView imgIntro1;
    private ImageView imgIntro2;
    private String mAd1DownUrl = "";

    /**
     * Any message clears the flag; exit sends the only one, delayed by 2000 ms.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mIsExit = false;
        }
    };

    /**
     * Used only as the mask's listener, set on first boot: state 0 shows the second intro image,
     * state 1 hides both images and the mask, and from state 2 taps do nothing.
     */
    @Override
    public void onClick(View view) {
        if (mState == 0) {
            imgIntro1.setVisibility(View.GONE);
            imgIntro2.setVisibility(View.VISIBLE);
            mState++;
        } else if (mState == 1) {
            imgIntro1.setVisibility(View.GONE);
            imgIntro2.setVisibility(View.GONE);
            layMainMask.setVisibility(View.GONE);
            mState++;
        }
    }



    /**
     * 当前状态
     */
    private static int mState = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.initUI();

        Intent intent = this.getIntent();

        //判断是否是第一个页面要显示引导页
        Bundle bundle = intent.getExtras();
        // Extras are null when the activity is started without any, and getBoolean gives false
        // when the key is absent, so only an explicit true shows the intro.
        boolean isFirstBoot = bundle != null && bundle.getBoolean("IsFirstBoot");
        if (isFirstBoot) {

            layMainMask.setOnClickListener(this);
            layMainMask.setVisibility(View.VISIBLE);
            imgIntro1.setVisibility(View.VISIBLE);
            imgIntro2.setVisibility(View.GONE);
            mState = 0;
        } else {
            layMainMask.setVisibility(View.GONE);
            // mState is static and may still hold a value from an earlier instance, so it is set
            // here on both paths.
            mState = 2;
        }

        // 记录启动
        Analytics.Instance().sendAction("welcome", "client_id", RunTime.Get("clientid"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 重置Intent
        this.setIntent(intent);
        // A gallery handed back under ser_key (the review screen's back-to-home) becomes the home
        // screen's gallery. onCreate does not run again, so the first-boot check is not repeated.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null && bundle.getSerializable("ser_key") != null) {
            mGallery = (Gallery) bundle.getSerializable("ser_key");
            reloadGallery();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the shared ImageLoader, cancelling its running and queued image loads so none
        // reach this activity's views after it is gone.
        ImageLoader.getInstance().stop();
        super.onDestroy();
    }

    public void initUI() {
        // 遮罩
        layMainMask = (RelativeLayout) findViewById(R.id.layMainMask);
        imgIntro1 = (ImageView) findViewById(R.id.imgIntro1);
        imgIntro2 = (ImageView) findViewById(R.id.imgIntro2);

        //广告栏1
        imgMainAd1 = (ImageView) findViewById(R.id.imgMainAd1);
        // The tap is logged before the dialog is answered; only a confirm starts the app download.
        imgMainAd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog confirmDialog = new ConfirmDialog(MainActivity.this,
                        new ConfirmDialogCallback() {
                            @Override
                            public void confirm() {
                                // mAd1DownUrl is read when the user confirms, so it is the URL
                                // from the last successful ad response, or the empty string if
                                // none has arrived.
                                DownloadAppManager mgr = new DownloadAppManager(RunTime.getContext(), MainActivity.this.mAd1DownUrl);
                                mgr.start();
                            }
                        });
                confirmDialog.showDialog();
                Analytics.Instance().sendAction("ad", "ad_id", "1");
            }
        });

        // 菜单按钮
        btnMainMenu = (ImageButton)findViewById(R.id.btnMainMenu);
        btnMainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is made on each tap and kept in mMenuDialog so reloadGallery can
                // close it.
                mMenuDialog = new MenuDialog(MainActivity.this);
                mMenuDialog.showDialog();
            }
        });

        // 下载按钮
        btnMainDownload = (ImageButton)findViewById(R.id.btnMainDownload);
        btnMainDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mGallery is null until the gallery index request succeeds or onNewIntent
                // supplies one.
                if (mGallery == null) {
                    Toast.makeText(MainActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                } else {
                    DownloadImgManager mgr = new DownloadImgManager(RunTime.getContext(), mGallery.getFullUrl());
                    mgr.start();
                    // 记录下载
                    Analytics.Instance().sendAction("download", "gallery_id", mGallery.getId());
                }
            }
        });

        // 分享按钮
        btnMainShare = (ImageButton)findViewById(R.id.btnMainShare);
        btnMainShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGallery == null) {
                    Toast.makeText(MainActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                } else {
                    ShareDialog shareDialog = new ShareDialog(MainActivity.this, mGallery);
                    shareDialog.showDialog();
                    // 记录分享
                    Analytics.Instance().sendAction("share", "gallery_id", mGallery.getId());
                }
            }
        });



        // 显示距离高考的天数
        Date today = new Date();
        String strMainToday = new SimpleDateFormat("yyyy-MM-dd").format(today);
        String strLeftDays = "";
        try {
            // Days from today to a fixed target day; if DaysBetween throws, the error is reported
            // and the field shows an empty string.
            int daysdiff = Utils.DaysBetween(strMainToday, "2016-06-07");
            strLeftDays = Integer.toString(daysdiff);
        } catch (Exception ex) {
            CrashManager.getInstance().handleException(ex);
        }
        txtMainLeftDays = (TextView) findViewById(R.id.txtMainLeftDays);
        txtMainLeftDays.setText(strLeftDays);

        // 显示日期
        String strMainDate = new SimpleDateFormat("MM月dd日").format(today);
        txtMainDate = (TextView) findViewById(R.id.txtMainDate);
        txtMainDate.setText(strMainDate);

        // 显示星期
        String strMainDay = new SimpleDateFormat("E").format(today);
        txtMainDay = (TextView) findViewById(R.id.txtMainDay);
        txtMainDay.setText(strMainDay);

        // 获得当前日期
        String ddate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(today);

        // 获取文案
        txtMainSlogan = (TextView) findViewById(R.id.txtMainSlogan);

        // 获取壁纸
        imgMainWallpaper = (ImageView) findViewById(R.id.imgMainWallpaper);
        initGallery(ddate);

        // 初始化广告位
        initAd1();
    }

    /**
     * 初始化主页宣传信息
     */
    private void initGallery(String ddate) {

        // 请求并对更新基本信息
        GalleryTask.galleryindex(ddate, new RequestClientKV.RequestClientListener() {
            @Override
            public boolean onResult(String res) {
                // bResult stays false on every failure path and becomes true only after the slogan
                // and wallpaper are set; it is the callback's return value.
                boolean bResult = false;
                try {
                    if (res == null) {
                        Toast.makeText(MainActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                        return bResult;
                    }

                    GalleryIndexResponse resp = GalleryTask.galleryindexResp(res);
                    if (resp == null) {
                        Toast.makeText(MainActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                        return bResult;
                    }

                    // Only 0000 counts as success; on any other code the same network toast is
                    // shown and mGallery keeps its old value.
                    if (resp.getResultCode().equals("0000")) {

                        // 获得图片信息
                        mGallery = resp.getResponse();

                        // 显示文案
                        txtMainSlogan.setText(mGallery.getSlogan());

                        // The wallpaper is loaded by ImageLoader with options from ImageHelper for
                        // R.drawable.main_test.
                        ImageLoader.getInstance().
                                displayImage(mGallery.getFullUrl(), imgMainWallpaper,
                                        ImageHelper.getUniversalImageOptions(R.drawable.main_test));

                        bResult = true;

                    }  else {
                        Toast.makeText(MainActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    // Exceptions are only reported, with no toast, and the callback returns false.
                    CrashManager.getInstance().handleException(ex);
                }

                return bResult;
            }
        });
    }

    private void initAd1() {
        // Asks for ad slot 1; unlike the gallery request, failures show nothing and only
        // exceptions are reported.
        AppTask.ad(1, new RequestClientKV.RequestClientListener() {
            @Override
            public boolean onResult(String res) {
                boolean bResult = false;
                if (res != null) {
                    try {
                        AdResponse resp = AppTask.AdResp(res);
                        if (resp != null) {
                            if (resp.getResultCode().equals("0000")) {

                                // 获取图片URL
                                Ad ad = resp.getResponse();
                                String imgUrl = ad.getFullImage();
                                // Saved for the ad tap, which hands it to DownloadAppManager.
                                mAd1DownUrl = ad.getUrl();

                                ImageLoader.getInstance().
                                        displayImage(imgUrl, imgMainAd1,
                                                ImageHelper.getUniversalImageOptions(R.drawable.main_adtag));

                                bResult = true;

                            }
                        }
                    } catch (Exception ex) {
                        CrashManager.getInstance().handleException(ex);
                    }
                }
                return bResult;
            }
        });
    }

    private void reloadGallery() {
        // Closes the menu dialog if one was ever opened, then shows the new gallery's slogan and
        // wallpaper; mGallery must be non-null, which onNewIntent checks before calling.
        if (mMenuDialog != null) {
            mMenuDialog.closeDialog();
        }


        // 显示文案
        txtMainSlogan.setText(mGallery.getSlogan());

        ImageLoader.getInstance().
                displayImage(mGallery.getFullUrl(), imgMainWallpaper,
                        ImageHelper.getUniversalImageOptions(R.drawable.main_test));

    }

    /**
     * Returns the current gallery, null before the first successful load.
     */
    public Gallery getGallery() {
        return mGallery;
    }


    //监听退出事件按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown, so the default finish is replaced by the
        // double-press check in exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //退出检查
    private void exit() {
        // Example: a first press sets mIsExit and queues a message for 2000 ms later; a second
        // press before that finishes the activity and ends the process with System.exit(0), while
        // a press after it starts the cycle again.
        if (!mIsExit) {
            mIsExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            MainActivity.this.finish();
            System.exit(0);
        }
    }


}
