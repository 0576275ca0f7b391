/*
 * Downloads one image from a URL into the runtime cache directory and shows a progress
 * notification while it runs. start posts the notification, then launches a DownloadImgThread that
 * copies the response to a file and posts DOWNLOADING, DOWNLOAD_FINISH or DOWNLOAD_FAIL messages
 * to the handler. The handler runs on the looper of the thread that built this object. It updates
 * the progress bar, and on finish or failure it removes the notification and clears the busy flag.
 * On finish it also records the path against the URL, shows a toast and asks the media scanner to
 * index the file.
 */
package com.dorvira.download.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dorvira.activity.MainActivity;
import com.dorvira.utils.RunTime;
import com.dorvira.utils.SharedPreferencesUtils;
import com.melnelix.gklz.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class DownloadImgManager {
	/**
	 * Message codes for the handler's what field: the worker thread sends them and handleMessage
	 * switches on them.
	 */
	public static final int DOWNLOAD_FAIL = 101;
	public static final int DOWNLOAD_FINISH = 102;
	public static final int DOWNLOADING = 103;

	private NotificationManager mNotificationManager;
	private Notification mNotification;

	private Context mContext;
	private String mUrl;

	/**
	 * Set in start and cleared only by the handler on finish or failure, so calling start again
	 * during a download does nothing.
	 */
	private boolean mIsDownloading = false;

	private String mTicker = "下载图片";
	/**
	 * One fixed notification id, so each notify replaces the same notification and cancel removes
	 * it.
	 */
	private static final int NOTIFY_ID = 12011;

	/**
	 * The last percent drawn, used by the handler to skip progress messages that do not change the
	 * bar.
	 */
	private int mLastPercent = 0;

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * this manager, and all three branches run there.
	 */
	private Handler handler = new Handler() {
		// 重写handleMessage方法,根据msg中what的值判断是否执行后续操作
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOADING:// 下载
				DownloadAppProgress downloadProgress = (DownloadAppProgress) msg.obj;
				int curPercent = downloadProgress.getPercent();

				// For example, with mLastPercent at 40, a new value of 40 is skipped and 41
				// redraws the bar. A value of 0 never redraws, since the bar already starts at 0.
				if (curPercent > 0
						&& (curPercent - mLastPercent >= 1 || curPercent == 100)) {
					mLastPercent = curPercent;
					if (mNotificationManager != null && mNotification != null) {
						mNotification.contentView.setProgressBar(
								R.id.pbDownloadNotify, 100, curPercent, false);
						mNotificationManager.notify(NOTIFY_ID, mNotification);
					}
				}

				break;
			case DOWNLOAD_FINISH: // 下载完成
				mIsDownloading = false;

				if (mNotificationManager != null) {
					mNotificationManager.cancel(NOTIFY_ID);
				}

				// obj holds the absolute file path set by downloadFinish.
				String path = msg.obj.toString();

				SharedPreferencesUtils.SetWallpaperPath(mContext, mUrl, path);

				Toast.makeText(mContext, "已经保存到手机图库", Toast.LENGTH_LONG).show();

				MediaScannerConnection.scanFile(RunTime.getContext(),
						new String[] { path }, null, null);
				break;
			case DOWNLOAD_FAIL: // 下载失败
				mIsDownloading = false;

				if (mNotificationManager != null) {
					mNotificationManager.cancel(NOTIFY_ID);
				}

				Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();

				break;
			}
		}
	};

	public DownloadImgManager(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	public void start() {
		if (mIsDownloading) {
			return;
		}

		mIsDownloading = true;
		// Reset so that progress in a new download is compared against 0, not against the last
		// run's final value.
		mLastPercent = 0;

		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 设置通知栏
		mNotification = new Notification();

		// 设置最小图标
		mNotification.icon = R.drawable.ic_launcher_mini;
		mNotification.tickerText = mTicker;

		// 设置界面
		mNotification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notification_downloadapp);

		// 设置文本
		mNotification.contentView.setTextViewText(R.id.txtDownloadNotifyTitle,
				mContext.getResources().getString(R.string.app_name));

		// 设置进度条，第一个参数是progresebar的id,第二个是最大值，
		// 第三个是当前进度值，如果为不确定量执行，第四个参数为true
		mNotification.contentView.setProgressBar(R.id.pbDownloadNotify, 100, 0,
				false);

		// 指明点击该通知后的操作是跳转到一个界面
		Intent intent = new Intent(mContext, MainActivity.class);

		// 将intent封装成PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(mContext,
				R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 给Notification的contentIntent赋值
		mNotification.contentIntent = contentIntent;

		// 将Notification实例对象通过NotificationManager发出
		mNotificationManager.notify(NOTIFY_ID, mNotification);

		// The thread reads mUrl from the enclosing manager and reports back only through this
		// handler.
		new DownloadImgThread(handler).start();
	}

	class DownloadImgThread extends Thread {
		private Handler handler;
		
		private File downImgFile;
		
		public File getDownImgFile() {
			return downImgFile;
		}

		public DownloadImgThread(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			int intTotalSize = 0;
			int intCurSize = 0;

			HttpURLConnection conn = null;
			FileOutputStream fileOutput = null;
			BufferedInputStream fileInput = null;
			try {
				File savePath = new File(RunTime.Get("gPathCache"));
				if (!savePath.exists()) {
					savePath.mkdirs();
				}

				URL downUrl = new URL(mUrl);
				// Takes the last segment of the URL path, e.g. "/img/a.jpg" gives "a.jpg". A URL
				// ending in "/" gives an empty name, so a random UUID name ending in .jpg is used instead.
				String fileName = new File(downUrl.getFile()).getName();

				if (TextUtils.isEmpty(fileName)) {
					fileName = UUID.randomUUID().toString() + ".jpg";
				}

				downImgFile = new File(savePath, fileName);

				if (downImgFile.exists()) {// 存在则先删除
					downImgFile.delete();
				}

				conn = (HttpURLConnection) downUrl.openConnection();

				// getContentLength returns -1 when the server sends no length. Zero or a negative
				// value fails the download before the output file is opened.
				intTotalSize = conn.getContentLength();// 总大小

				if (intTotalSize <= 0) {
					downloadFail();
					return;
				}

				fileOutput = new FileOutputStream(downImgFile);
				fileInput = new BufferedInputStream(conn.getInputStream());

				byte[] buffer = new byte[1024];
				int length = 0;

				// Each chunk read posts a progress message, and the handler drops the ones that do
				// not raise the percent.
				while ((length = fileInput.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, length);
					intCurSize += length;

					downloading(new DownloadAppProgress(intTotalSize,
							intCurSize));
				}

				// Sent once the stream ends. Any exception thrown earlier goes to the catch, which
				// sends DOWNLOAD_FAIL instead.
				downloadFinish();
			} catch (Exception e) {
				e.printStackTrace();
				downloadFail();
			} finally {
				// Errors while closing are swallowed, so they cannot change the outcome that was
				// already sent.
				try {
					if (conn != null) {
						conn.disconnect();
					}
					if (fileOutput != null) {
						fileOutput.flush();
						fileOutput.close();
					}
					if (fileInput != null) {
						fileInput.close();
					}
				} catch (Exception e) {
				}
			}
		}

		private void downloadFinish() {
			Message msg = handler.obtainMessage();
			msg.what = DOWNLOAD_FINISH;
			// downImgFile is always set in run before this method is reached.
			msg.obj = downImgFile.getAbsolutePath();
			handler.sendMessage(msg);
		}

		private void downloadFail() {
			handler.sendEmptyMessage(DOWNLOAD_FAIL);
		}

		public void downloading(DownloadAppProgress downloadProgress) {
			Message msg = handler.obtainMessage();
			msg.what = DOWNLOADING;
			msg.obj = downloadProgress;
			handler.sendMessage(msg);
		}
	}
}
