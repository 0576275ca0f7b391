/*
 * Downloads an APK on a background thread, shows its progress in a status-bar notification, then
 * launches the package installer on the file. start builds the notification and spawns
 * DownloadAppThread. The thread streams the body into the RunTime "gPathCache" directory and posts
 * DOWNLOADING, DOWNLOAD_FINISH or DOWNLOAD_FAIL messages to handler. handler is the only place
 * that updates the notification, calls the callback's stop and clears mIsDownloading. The optional
 * callback's start runs just before the thread is spawned.
 */
package com.dorvira.download.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dorvira.activity.MainActivity;
import com.dorvira.utils.RunTime;
import com.melnelix.gklz.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * @package com.dorvira.download.app
 */
public class DownloadAppManager {
	public static final int DOWNLOAD_FAIL = 101;
	public static final int DOWNLOAD_FINISH = 102;
	public static final int DOWNLOADING = 103;

	private  static final int NOTIFY_ID = 0x2EEB;	// 进度等级通知ID

	private Context mContext;					// 全局上下文对象
	private String mUrl;						// 安装包下载路径
	private String mTicker;					// 相应的Ticker信息

	// 回调函数
	private DownloadAppCallback mCallback = null;

	/**
	 * Guards start against a second concurrent download; it is set in start and cleared only by
	 * the handler on finish or failure.
	 */
	private boolean mIsDownloading = false; 	// 是否下载中

	// 导航栏通知对象
	private NotificationManager mNotificationManager;
	private Notification mNotification;

	// 最后一次通知栏显示的进度
	private int mLastPercent = 0;

	// 通知栏消息处理函数
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWNLOAD_FAIL:
					// 下载失败【要回调通知进度条终结】
					if (mCallback != null) mCallback.stop();

					mIsDownloading = false;
					if (mNotificationManager != null) mNotificationManager.cancel(NOTIFY_ID); //取消旧的通知栏消息
					Toast.makeText(mContext, "下载失败", Toast.LENGTH_LONG).show();
					break;
				case DOWNLOAD_FINISH:
					// 下载完成直接安装程序【要回调通知进度条终结】
					if (mCallback != null) mCallback.stop();

					mIsDownloading = false;
					if (mNotificationManager != null) mNotificationManager.cancel(NOTIFY_ID); //取消旧的通知栏消息
					// msg.obj holds the absolute path of the saved file, set by downloadFinish.
					installApk(msg.obj.toString());
					break;
				case DOWNLOADING:
					// 下载中，更新通知栏进度条
					DownloadAppProgress downloadProgress = (DownloadAppProgress) msg.obj;
					int curPercent = downloadProgress.getPercent();
					// Percents are ints, so any rise of at least one point triggers a redraw, and
					// 0 never does. For example, 1024-byte reads of a 2048000-byte file post 2000
					// messages, but the notification is redrawn about 100 times.
					if ((curPercent > 0) && (curPercent - mLastPercent >= 1 || curPercent == 100)) {
						mLastPercent = curPercent;
						// 如果改进度传递回来【不是有效进度就不显示】
						if (mNotificationManager != null && mNotification != null) {
							mNotification.contentView.setProgressBar(R.id.pbDownloadNotify, 100, curPercent, false);
							mNotificationManager.notify(NOTIFY_ID, mNotification);
						}
					}
					break;
			}
		}
	};


	public DownloadAppManager(Context context, String url, String ticker, DownloadAppCallback callback) {
		this.mContext  = context;
		this.mUrl      = url;
		this.mTicker   = ticker;
		this.mCallback = callback;
	}

	public DownloadAppManager(Context context, String url) {
		this(context, url, "开始更新", null);
	}

	public void start() {
		if (!mIsDownloading) {
			mIsDownloading = true;
			mLastPercent = 0;

			// 设置通知栏样式
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// Uses the notification's public fields with a custom RemoteViews layout whose
			// progress bar starts at 0 of 100.
			mNotification = new Notification();
			mNotification.icon = R.drawable.ic_launcher_mini;
			mNotification.tickerText = mTicker;
			mNotification.contentView = new RemoteViews(mContext.getPackageName(),R.layout.notification_downloadapp);
			mNotification.contentView.setTextViewText(R.id.txtDownloadNotifyTitle, mContext.getResources().getString(R.string.app_name));
			mNotification.contentView.setProgressBar(R.id.pbDownloadNotify, 100, 0, false);

			// 点击该通知将启动主程序
			Intent intent = new Intent(mContext, MainActivity.class);
			// FLAG_UPDATE_CURRENT reuses a matching pending intent instead of creating another one
			// on each start.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = contentIntent;

			// 开启通知栏进度条
			mNotificationManager.notify(NOTIFY_ID, mNotification);


			if (mCallback != null) mCallback.start();

			// The thread reads mUrl directly from the enclosing manager.
			new DownloadAppThread(handler).start();
		}
	}

	// 安装APK文件
	public void installApk(String filename){
		// Expects the absolute path produced by DownloadAppThread. FLAG_ACTIVITY_NEW_TASK is
		// needed because mContext may not be an Activity.
		File file = new File(filename);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}


	// 异步开启下载任务
	class DownloadAppThread extends Thread {
		private Handler handler;
		private File    downAPKFile;

		public File getDownAPKFile() {
			return downAPKFile;
		}

		public DownloadAppThread(Handler handler){
			this.handler = handler;
		}

		public void run() {
			HttpURLConnection conn = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;

			try {
				// 创建下载目录
				File savePath = new File(RunTime.Get("gPathCache"));
				if(!savePath.exists()) savePath.mkdirs();

				// 计算文件名称
				URL downUrl = new URL(mUrl);
				// Takes the last segment of the URL's file part, which includes any query string;
				// for example, ".../files/app.apk" gives "app.apk". An empty name, as for a bare
				// host, falls back to a random UUID plus ".apk".
				String fileName = new File(downUrl.getFile()).getName();
				if (TextUtils.isEmpty(fileName)) fileName = UUID.randomUUID().toString() + ".apk";
				downAPKFile = new File(savePath, fileName);
				// Deletes any earlier file with the same name so the download starts from an empty
				// file.
				if (downAPKFile.exists()) downAPKFile.delete(); // 若文件存在则先删除

				// 通过URL连接进行下载
				conn = (HttpURLConnection)downUrl.openConnection();
				int fileSize = conn.getContentLength();
				// 没连接到网站则下载失败
				if (fileSize <= 0) { downloadFail(); return;}

				fos = new FileOutputStream(downAPKFile);
				bis = new BufferedInputStream(conn.getInputStream());

				byte[] buffer = new byte[1024];
				int length;
				int downSize = 0;

				// 循环读取文件写入本地文件中
				while ((length = bis.read(buffer)) > 0) {
					fos.write(buffer, 0, length);
					downSize += length;
					// 更新通知栏进度
					downloading(new DownloadAppProgress(fileSize, downSize));
				}

				downloadFinish();
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, from opening, reading or writing, is reported through the same
				// failure message.
				downloadFail();
			} finally {
				try {
					if (conn != null) conn.disconnect();
					if (fos != null) {
						fos.flush();
						fos.close();
					}
					if (bis != null) bis.close();
				} catch (Exception e) {}
			}
		}

		// 下载完毕后，发送消息
		private void downloadFinish() {
			Message msg = handler.obtainMessage();
			msg.what = DOWNLOAD_FINISH;
			// The path travels as msg.obj and becomes installApk's argument.
			msg.obj = downAPKFile.getAbsolutePath();
			handler.sendMessage(msg);
		}

		// 下载失败，发送消息
		private void downloadFail() {
			handler.sendEmptyMessage(DOWNLOAD_FAIL);
		}

		// 下载进度，发送消息
		public void downloading(DownloadAppProgress downloadProgress) {
			Message msg = handler.obtainMessage();
			msg.what = DOWNLOADING;
			msg.obj = downloadProgress;
			handler.sendMessage(msg);
		}
	}

}
