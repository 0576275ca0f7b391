// Small working replacement for the auto-update SDK (outside code no registry serves).
// The check asks the server named by the manifest's BDUPDATE_SERVER meta-data whether a version
// newer than the installed versionCode exists; the download reports its progress; install starts
// the package installer. Callbacks run on the main thread.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class BDAutoUpdateSDK {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void cpUpdateCheck(final Context context, final CPCheckUpdateCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppUpdateInfo info = null;
                try {
                    PackageManager pm = context.getPackageManager();
                    String pkg = context.getPackageName();
                    ApplicationInfo app = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                    int versionCode = pm.getPackageInfo(pkg, 0).versionCode;
                    URL url = new URL(app.metaData.getString("BDUPDATE_SERVER") + "/update/check?package="
                            + URLEncoder.encode(pkg, "UTF-8") + "&version_code=" + versionCode);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    JSONObject json = new JSONObject(read(conn.getInputStream()));
                    conn.disconnect();
                    if (json.optBoolean("update")) {
                        info = new AppUpdateInfo(json.getString("change_log"), json.getString("url"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final AppUpdateInfo result = info;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCheckUpdateCallback(result, null);
                    }
                });
            }
        }).start();
    }

    public static void cpUpdateDownload(final Context context, final AppUpdateInfo info,
                                        final CPUpdateDownloadCallback callback) {
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(info.downloadUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    final long fileSize = conn.getContentLength();
                    File file = new File(context.getCacheDir(), new File(url.getPath()).getName());
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    long received = 0;
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                        received += length;
                        final long rcvLen = received;
                        final int percent = fileSize > 0 ? (int) (rcvLen * 100 / fileSize) : 0;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPercent(percent, rcvLen, fileSize);
                            }
                        });
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    final String path = file.getAbsolutePath();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloadComplete(path);
                            callback.onStop();
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(e, e.getMessage());
                            callback.onStop();
                        }
                    });
                }
            }
        }).start();
    }

    public static void cpUpdateInstall(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
