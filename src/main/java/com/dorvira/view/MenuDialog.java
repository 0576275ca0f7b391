/*
 * Shows a left-aligned, full-height side menu offering history, a wallpaper toggle, an update
 * check and a promoted app download whose image and URL come from ad slot 2. The wallpaper toggle
 * runs on a worker thread that either backs up the current wallpaper to a cache PNG and applies
 * the downloaded image for the current gallery, or restores that backup. The worker reports its
 * outcome to handler as one of the message codes, and handler closes the loading dialog, updates
 * the stored flag and icon, and shows a toast. The host must be MainActivity because the worker
 * reads its current gallery.
 */
package com.dorvira.view;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvira.activity.HistoryActivity;
import com.dorvira.activity.MainActivity;
import com.dorvira.download.app.DownloadAppManager;
import com.dorvira.model.Ad;
import com.dorvira.network.RequestClientKV;
import com.dorvira.task.AppTask;
import com.dorvira.task.resp.AdResponse;
import com.dorvira.utils.Analytics;
import com.dorvira.utils.CrashManager;
import com.dorvira.utils.ImageHelper;
import com.dorvira.utils.RunTime;
import com.dorvira.utils.SharedPreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnelix.gklz.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * @类名：     MenuDialog.java
 */
public class MenuDialog
{
	private MainActivity mContext;
	private Dialog mDialog;
	private View mView;
	private ImageView imgMenuAd2;
	/**
	 * Download target for the promoted app; it starts empty and is replaced only when the slot 2
	 * ad response succeeds.
	 */
	private String mAd2DownUrl = "";
	private RelativeLayout layMenuSetLock;
	private RelativeLayout layMenuHistoryList;
	private RelativeLayout layMenuUpdate;
	private RelativeLayout layMenuDownBee;
	private ImageButton btnMenuSetLockFlag;
	private LoadingDialog mLoading;
	/**
	 * Result codes that the wallpaper worker sends to handler. Each code selects a toast, and
	 * SET_FINISH and RESET_FINISH also change the stored flag.
	 */
	public static final int SET_FINISH = 201;
	public static final int RESET_FINISH = 202;
	public static final int FAIL = 203;
	public static final int UNDOWNLOAD = 204;
	public static final int UNCONNECT = 205;
	
	public MenuDialog(MainActivity context)
	{
		mContext = context;
	}
	
	public void showDialog()
	{
		mDialog = new Dialog(mContext, R.style.custom_menu_dialog);
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_menu, null);
		mDialog.setContentView(mView);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		float density = RunTime.GetFloat("density");
		// Menu width is 240 dp in pixels; at density 2.0 that is 240 * 2.0 + 0.5 = 480.5, which
		// truncates to 480.
		lp.width = (int)(240 * density + 0.5f);
		lp.height = RunTime.GetInt("h");
		lp.gravity = Gravity.LEFT;
		dialogWindow.setAttributes(lp);
		
		layMenuHistoryList = (RelativeLayout)mView.findViewById(R.id.layMenuHistoryList);
		layMenuHistoryList.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, HistoryActivity.class);
				mContext.startActivity(intent);
			}
		});
		layMenuSetLock = (RelativeLayout)mView.findViewById(R.id.layMenuSetLock);
		layMenuSetLock.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setWallPaper();
			}
		});
		btnMenuSetLockFlag = (ImageButton)mView.findViewById(R.id.btnMenuSetLockFlag);
		// The lock icon mirrors the stored flag, so the menu opens showing whether the last toggle
		// applied a wallpaper.
		if(!SharedPreferencesUtils.GetIsSetWallpaper(mContext))
		{
			btnMenuSetLockFlag.setBackgroundResource(R.drawable.setting_nolock);
		}else{
			btnMenuSetLockFlag.setBackgroundResource(R.drawable.setting_uselock);
		}
		btnMenuSetLockFlag.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setWallPaper();
			}
		});
		layMenuUpdate = (RelativeLayout)mView.findViewById(R.id.layMenuCheckUpdate);
		layMenuUpdate.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UpdateDialog dialog = new UpdateDialog(mContext);
				dialog.checkUpdate(true);
			}
		});
		layMenuDownBee = (RelativeLayout)mView.findViewById(R.id.layMenuDownBee);
		layMenuDownBee.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showConfirm();
			}
		});
		imgMenuAd2 = (ImageView)mView.findViewById(R.id.imgMenuAd2);
		imgMenuAd2.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showConfirm();
				Analytics.Instance().sendAction("ad", "ad_id", "2");
			}
		});
		mDialog.show();
		// The ad request starts after the dialog is shown, and the image and URL fill in whenever
		// the response arrives.
		initAd2();
	}
	
	private void showConfirm()
	{
		ConfirmDialog confirmDialog = new ConfirmDialog(mContext, new ConfirmDialogCallback()
		{
			@Override
			public void confirm()
			{
				// Reads mAd2DownUrl when OK is tapped rather than when the menu opened, so an ad
				// response that arrives late is still used.
				DownloadAppManager mgr = new DownloadAppManager(RunTime.getContext(), mAd2DownUrl);
				mgr.start();
			}
		});
		confirmDialog.showDialog();
	}
		
	private void setWallPaper()
	{
		// handler closes mLoading on every result message, so it must be set before the worker
		// starts.
		mLoading = new LoadingDialog(mContext);
		mLoading.showDialog();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				setWallPaperRun();
			}
		}).start();
	}
	
	private void setWallPaperRun()
	{
		WallpaperManager wallManager = WallpaperManager.getInstance(mContext);
		try {
			// The stored flag decides the direction: when it is unset the gallery image is
			// applied, and when it is set the backup is restored.
			if(!SharedPreferencesUtils.GetIsSetWallpaper(mContext))//还未设为壁纸
			{
				if(mContext.getGallery() == null)
				{
					handler.sendEmptyMessage(UNCONNECT);
				}else{
					String url = mContext.getGallery().getFullUrl();
					String path = SharedPreferencesUtils.GetWallpaperPath(mContext, url);
					// An empty stored path means there is no local file for this gallery URL, so
					// nothing is applied and UNDOWNLOAD is reported.
					if(path.isEmpty())
					{
						handler.sendEmptyMessage(UNDOWNLOAD);
					}else{
						//=====备份当前壁纸========
						Drawable wallpaperDrawable = wallManager.getDrawable();
						// Backs up the current wallpaper as a PNG in the cache directory so the
						// reset branch can restore it. Any drawable that is not a BitmapDrawable
						// throws here and is reported as FAIL.
						Bitmap bm = ((BitmapDrawable)wallpaperDrawable).getBitmap();
						File saveFile = new File(RunTime.Get("gPathCache"), "cachewall.png");
						if(saveFile.exists())
						{
							saveFile.delete();
						}
						FileOutputStream out = new FileOutputStream(saveFile);
						// The finally block closes the stream even if compress or flush throws.
						try {
							bm.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.flush();
						} finally {
							out.close();
						}
						
						//======设置壁纸==========
						DisplayMetrics dm = new DisplayMetrics();
						mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
						int desiredMinimumWidth = dm.widthPixels;
						int desiredMinimumHeight = dm.heightPixels;
						wallManager.suggestDesiredDimensions(desiredMinimumWidth, desiredMinimumHeight);
						Bitmap bitmap = BitmapFactory.decodeFile(path);
						// The image is stretched to exactly the screen size, so it fills the
						// display without cropping.
						Bitmap sbitmap = scaleBitmap(bitmap, desiredMinimumWidth, desiredMinimumHeight);
						wallManager.setBitmap(sbitmap);
						handler.sendEmptyMessage(SET_FINISH);
					}
				}
			}else{//已经设置为壁纸，重置
				// Reset restores the backup if it exists; otherwise clear returns the system
				// default wallpaper.
				File loadFile = new File(RunTime.Get("gPathCache"), "cachewall.png");
				if(loadFile.exists())
				{
					Bitmap bitmap = BitmapFactory.decodeFile(loadFile.getAbsolutePath());
					wallManager.setBitmap(bitmap);
				}else{
					wallManager.clear();
				}
				handler.sendEmptyMessage(RESET_FINISH);
			}
		}catch(Throwable e){
			e.printStackTrace();
			handler.sendEmptyMessage(FAIL);
		}
	}
	
	/**
	 * Stretches b to w by h with separate x and y factors. A 540x960 image scaled to 1080x1920
	 * uses 2.0 on both axes, while a 1000x1000 image uses 1.08 and 1.92 and is distorted.
	 */
	public static Bitmap scaleBitmap(Bitmap b, int w, int h)
	{
		int width = b.getWidth();
		int height = b.getHeight();
		float scaleWidth = ((float) w / width);
		float scaleHeight = ((float) h / height);
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
	}
	
	/**
	 * Created during construction with no looper argument, so it runs on the thread that
	 * constructs MenuDialog, and the worker's results touch views and toasts there.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			mLoading.closeDialog();
			switch(msg.what)
			{
				case SET_FINISH:
					SharedPreferencesUtils.SetIsSetWallpaper(mContext, true);
					btnMenuSetLockFlag.setBackgroundResource(R.drawable.setting_uselock);
					Toast.makeText(mContext, "壁纸设置成功", Toast.LENGTH_SHORT).show();
					Analytics.Instance().sendAction("wallpaper", "gallery_id", mContext.getGallery().getId());
				break;
				case UNDOWNLOAD:
					Toast.makeText(mContext, "壁纸未下载到手机，请先到主页下载", Toast.LENGTH_SHORT).show();
				break;
				case UNCONNECT:
					Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
				break;
				case FAIL:
					Toast.makeText(mContext, "操作异常终止", Toast.LENGTH_SHORT).show();
				break;
				case RESET_FINISH:
					SharedPreferencesUtils.SetIsSetWallpaper(mContext, false);
					btnMenuSetLockFlag.setBackgroundResource(R.drawable.setting_nolock);
					Toast.makeText(mContext, "壁纸恢复成功", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private void initAd2()
	{
		AppTask.ad(2, new RequestClientKV.RequestClientListener()
		{
			@Override
			public boolean onResult(String res)
			{
				boolean result = false;
				if(res != null)
				{
					try
					{
						AdResponse resp = AppTask.AdResp(res);
						// Only a parsed response with result code "0000" updates the URL and
						// image; any other response leaves the previous values.
						if(resp != null && resp.getResultCode().equals("0000"))
						{
							Ad ad = resp.getResponse();
							mAd2DownUrl = ad.getUrl();
							String imgUrl = ad.getFullImage();
							ImageLoader.getInstance().displayImage(imgUrl, imgMenuAd2, 
									ImageHelper.getUniversalImageOptions(R.color.white));
							result = true;
						}
					}catch(Exception ex){
						CrashManager.getInstance().handleException(ex);
					}
				}
				return result;
			}
		});
	}
	
	public void closeDialog()
	{
		// The null check lets this be called before showDialog without error.
		if(mDialog != null)
			mDialog.dismiss();
	}
}
