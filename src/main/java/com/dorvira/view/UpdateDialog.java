/*
 * Runs an app update check through the update SDK and reports the result in a custom dialog, then
 * tracks any chosen download in a progress notification. checkUpdate records whether the user
 * asked and starts the check; the result callback decides whether to prompt and calls showDialog.
 * The update button starts the download with UpdateDownloadCallback, which builds the notification
 * on start, refreshes its progress bar, and on completion cancels it and hands the file to the SDK
 * installer. Both callbacks share the notification fields and flags stored on the outer instance.
 */
package com.dorvira.view;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.dorvira.activity.MainActivity;
import com.dorvira.utils.RunTime;
import com.melnelix.gklz.R;

import java.util.Date;

public class UpdateDialog {
	private NotificationManager notificationManager;
	private Notification notification;
	private MainActivity mContext;
    private static final int NOTIFY_ID = 12012;
	private View mView;
	private Dialog mDialog;
	
	private TextView txtUpdateDesc, txtUpdateOK, txtUpdateClose, txtUpdateCancel;
	
	/**
	 * Set by each checkUpdate call and read by the result callback: when true, the time throttle
	 * is skipped and a no-update result still opens a dialog.
	 */
	private boolean mIsFromUser = false;
	/**
	 * Keeps onStart from building a second notification while a download runs; onFail and
	 * onDownloadComplete clear it.
	 */
	private boolean mIsDownloading = false;
	/**
	 * Last percentage pushed to the notification, so repeated callbacks with the same value cause
	 * no redraw.
	 */
	private int mLastPercent = 0;
	
	public UpdateDialog(MainActivity context) {
		mContext = context;
	}
	
	public void checkUpdate(boolean fromUser) {
		mIsFromUser = fromUser;
		BDAutoUpdateSDK.cpUpdateCheck(mContext, new CheckUpdateCallback());
	}
	
    private class CheckUpdateCallback implements CPCheckUpdateCallback {

		@Override
		public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
			// A non-null info means an update is available; null means none was found.
			if(info != null) {
				int update_time = RunTime.GetInt("gPreUpdateTime");
				long curTime = new Date().getTime() / 1000;
				// Times are in seconds. Example: stored 1000, now 1500 gives -500, flipped to 500.
				// The absolute value means a stored time later than now is also measured as a gap.
				int diff = update_time - (int)curTime;
				if(diff < 0) diff = -diff;
				//Show when checked by user or more than 24h since the last prompt
				if(diff > 0x15180 || mIsFromUser) {
			    	// Saving the time before showing makes the next automatic prompt wait a full
			    	// interval from this one.
			    	RunTime.Set("gPreUpdateTime", curTime);
					showDialog(info, 1);
				}
			}else {
				// info is null here, but the default branch of showDialog never reads it.
				if(mIsFromUser) 
					showDialog(info, 0);
			}
		}
    }
    
    /*
     * Show the check update dialog
     * 1: update with cancel, 2: update with close, 0: no-update
     */
	private void showDialog(final AppUpdateInfo info, final int state) {
		// Back is handled here instead of by cancelation: it dismisses in states 1 and 2 and is
		// consumed without action in any other state.
		mDialog = new Dialog(mContext, R.style.custom_dialog) {
			@Override
		    public boolean onKeyDown(int keyCode, KeyEvent event) {
		        boolean ret = true;
		        if(keyCode == KeyEvent.KEYCODE_BACK) { //For android back key
		        	if(state == 1) 
		        		dialogCancel(this);
		        	else if(state == 2) 
		        		dialogClose(this);
		        }else {
		            ret = super.onKeyDown(keyCode, event);
		        }
		        return ret;
		    }
		};
		// With cancel and outside touch off, only the buttons or the back handling above can close
		// the dialog.
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
		mDialog.setContentView(mView);
		
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();
		// Width is 75% of the stored "w" value, e.g. 1080 gives 810.
		dialogParams.width = (int)(RunTime.GetInt("w") * 0.75);
		int dialogh = 160; //dp
		float density = RunTime.GetFloat("density");
		// Converts 160 dp to pixels, with +0.5 rounding: density 2.0 gives 320.5, truncated to
		// 320.
		dialogParams.height = (int) (dialogh * density + 0.5f);
		
		dialogWindow.setAttributes(dialogParams);
		
		txtUpdateDesc = (TextView)mView.findViewById(R.id.txtUpdateDesc);
		txtUpdateOK = (TextView)mView.findViewById(R.id.txtUpdateOK);
		txtUpdateClose = (TextView)mView.findViewById(R.id.txtUpdateClose);
		txtUpdateCancel = (TextView)mView.findViewById(R.id.txtUpdateCancel);
		
		//For state dispatch
		switch(state) {
			case 1:
				txtUpdateClose.setVisibility(View.GONE);
				txtUpdateCancel.setVisibility(View.VISIBLE);
				// The changelog is rendered as HTML, so tags in it are formatted, not shown
				// literally.
				txtUpdateDesc.setText(Html.fromHtml(info.getAppChangeLog()));
				txtUpdateOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogUpdate(mDialog, info);
					}
				});
				txtUpdateCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogCancel(mDialog);
					}
				});
				break;
			case 2:
				txtUpdateClose.setVisibility(View.VISIBLE);
				txtUpdateCancel.setVisibility(View.GONE);
				txtUpdateDesc.setText(Html.fromHtml(info.getAppChangeLog()));
				txtUpdateOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogUpdate(mDialog, info);
					}
				});
				txtUpdateClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogClose(mDialog);
					}
				});
				break;
			default:
				txtUpdateClose.setVisibility(View.GONE);
				txtUpdateCancel.setVisibility(View.GONE);
				// No changelog exists in this state, so a fixed message is shown and OK only
				// dismisses.
				txtUpdateDesc.setText("\u5f53\u524d\u7248\u672c\u662f\u6700\u65b0\u7248\u672c\uff0c\u65e0\u9700\u66f4\u65b0");
				txtUpdateOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogCancel(mDialog);
					}
				});
				break;
		}

		mDialog.show();
	}
	
	private void dialogCancel(Dialog dlg) {
		dlg.dismiss();
	}
	
	private void dialogClose(Dialog dlg) {
		dlg.dismiss();
	}
	
	/**
	 * The download outlives the dialog; its progress is reported only through the callback and the
	 * notification.
	 */
	private void dialogUpdate(Dialog dlg, final AppUpdateInfo info) {
		BDAutoUpdateSDK.cpUpdateDownload(mContext, info, new UpdateDownloadCallback());
		dlg.dismiss();
	}
	
	private class UpdateDownloadCallback implements CPUpdateDownloadCallback {
		@Override
		public void onStop() {
		}

		@Override
		public void onPercent(int percent, long rcvLen, long fileSize) {			
            // Zero is ignored. Example: last 40, then 40 is skipped and 41 updates. 100 always
            // passes, even when last is already 100.
            if(percent > 0 && ((percent - mLastPercent >= 1) || percent == 100)) {
            	mLastPercent = percent;
            	
            	//Update notify percent
            	if(notificationManager != null && notification != null) {
                    notification.contentView.setProgressBar(R.id.pbDownloadNotify,100,percent,false);
                    notificationManager.notify(NOTIFY_ID, notification);
            	}
            }
		}

		@Override
		public void onFail(Throwable error, String content) {
			// Clearing the flag lets a later onStart build a fresh notification.
			mIsDownloading = false;
			//Cancel down notify
    		if(notificationManager != null) {  
        		notificationManager.cancel(NOTIFY_ID);  
            }
    		//Toast down fail
    		Toast.makeText(mContext, "\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onStart() {
			if(!mIsDownloading) {
				mIsDownloading = true;
				
				notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		    	notification = new Notification();
		        notification.icon = R.drawable.ic_launcher;
		        notification.tickerText = "\u5f00\u59cb\u66f4\u65b0";
		        
		        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_downloadapp);
		        contentView.setTextViewText(R.id.txtDownloadNotifyTitle, mContext.getResources().getString(R.string.app_name));
		        contentView.setProgressBar(R.id.pbDownloadNotify,100,0,false);
		        notification.contentView = contentView;
		        
		        //Tapping the notification opens the main activity
		        Intent intent = new Intent(mContext,MainActivity.class);
		        // FLAG_UPDATE_CURRENT reuses any pending intent with the same request code and
		        // replaces its extras.
		        PendingIntent contentIntent = PendingIntent.getActivity(mContext,
		                R.string.app_name,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		        notification.contentIntent = contentIntent;
		        notificationManager.notify(NOTIFY_ID,notification);		        
			}
		}

		@Override
		public void onDownloadComplete(String path) {
			mIsDownloading = false;
			
			//Cancel down notify
    		if(notificationManager != null) {  
        		notificationManager.cancel(NOTIFY_ID);  
            }
			//Start install apk
	        BDAutoUpdateSDK.cpUpdateInstall(mContext.getApplicationContext(), path);
		}
	}
}
