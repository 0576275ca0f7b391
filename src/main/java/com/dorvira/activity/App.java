/*
 * Application subclass that holds global setup: onCreate sets the public instance and initialises
 * RunTime. The first getInstance call from an activity also caches the application and that
 * activity, starts CrashManager, and stores screen height, width, scaled density and density in
 * RunTime under h, w, scale and density.
 */
package com.dorvira.activity;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import com.dorvira.utils.CrashManager;
import com.dorvira.utils.RunTime;

/**
 *
 * 应用程序类：作为应用程序全局使用，单例设计模式，保存程序当前主窗口
 */
public class App extends Application {

    // 程序当前实例对象
    private static App _app;
    private static Activity _mainActivity;
    private static Application _application;
    // 当前Application，小部件等没有Activity的进程也能取到
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RunTime.Init(this);
    }

    /**
     * Only the first call does this setup. Later calls return the cached App and ignore act, so
     * the stored metrics always come from the first activity's display.
     */
    public static App getInstance(Activity act) {
        if (_app == null) {
            _application = act.getApplication();
            _app = (App) _application;
            _mainActivity = act;

            // 全局运行时参数
            RunTime.Init(_application);

            // 全局错误管理
            CrashManager crashMgr = CrashManager.getInstance();
            crashMgr.init();

            //获取屏幕高和宽
            DisplayMetrics dm = new DisplayMetrics();
            _mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            RunTime.Set("h", dm.heightPixels);
            RunTime.Set("w", dm.widthPixels);
            RunTime.Set("scale", dm.scaledDensity);
            RunTime.Set("density", dm.density);
        }
        return _app;
    }

}
