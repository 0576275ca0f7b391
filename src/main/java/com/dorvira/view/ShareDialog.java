/*
 * Shows a full-width dialog pinned to the bottom of the screen, with four share targets and a
 * promoted app image from ad slot 3. Each share row passes its platform's NAME constant to one
 * ShareGalleryUtil, set up for the gallery given at construction. Tapping the ad opens a
 * ConfirmDialog whose OK starts a download of the ad's URL. The ad request starts only after the
 * dialog is shown.
 */
package com.dorvira.view;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dorvira.download.app.DownloadAppManager;
import com.dorvira.model.Ad;
import com.dorvira.model.Gallery;
import com.dorvira.network.RequestClientKV;
import com.dorvira.task.AppTask;
import com.dorvira.task.resp.AdResponse;
import com.dorvira.utils.Analytics;
import com.dorvira.utils.CrashManager;
import com.dorvira.utils.ImageHelper;
import com.dorvira.utils.RunTime;
import com.dorvira.utils.ShareGalleryUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnelix.gklz.R;

/**
 * @类名：     ShareDialog.java
 *
 */
public class ShareDialog
{
	private FragmentActivity mContext;
	private Dialog mDialog;
	private View mView;
	private ImageView imgShareAd3;
	/**
	 * Starts empty and is replaced when the slot 3 ad response succeeds; the confirm callback
	 * reads it when OK is tapped.
	 */
	private String mAd3DownUrl = "";
	private RelativeLayout layShareQQ;
	private RelativeLayout layShareQzone;
	private RelativeLayout layShareWechat;
	private RelativeLayout layShareCircle;
	private ShareGalleryUtil mShareUtil;
	
	public ShareDialog(FragmentActivity context, Gallery gallery)
	{
		mContext = context;
        // getInstance receives the gallery here, so every share in this dialog uses the gallery
        // passed to the constructor.
        mShareUtil = ShareGalleryUtil.getInstance(context, gallery);
	}
	
	public void showDialog()
	{
		mDialog = new Dialog(mContext, R.style.custom_dialog);
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share, null);
		mDialog.setContentView(mView);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is the full stored screen width "w"; the height stays as the style and layout set
		// it.
		lp.width = RunTime.GetInt("w");
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
		
		imgShareAd3 = (ImageView)mView.findViewById(R.id.imgShareAd3);
		imgShareAd3.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ConfirmDialog confirmDialog = new ConfirmDialog(mContext, new ConfirmDialogCallback()
				{
					@Override
					public void confirm()
					{
						DownloadAppManager mgr = new DownloadAppManager(RunTime.getContext(), mAd3DownUrl);
						mgr.start();
					}
				});
				confirmDialog.showDialog();
				// The ad tap is recorded when the confirm dialog opens, whether or not the user
				// then confirms.
				Analytics.Instance().sendAction("ad", "ad_id", "3");
			}
		});
		layShareQQ = (RelativeLayout)mView.findViewById(R.id.layShareQQ);
		layShareQQ.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mShareUtil.shareOneKey(QQ.NAME);
			}
		});
		layShareQzone = (RelativeLayout)mView.findViewById(R.id.layShareQzone);
		layShareQzone.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mShareUtil.shareOneKey(QZone.NAME);
			}
		});
		layShareWechat = (RelativeLayout)mView.findViewById(R.id.layShareWechat);
		layShareWechat.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mShareUtil.shareOneKey(Wechat.NAME);
			}
		});
		layShareCircle = (RelativeLayout)mView.findViewById(R.id.layShareCircle);
		layShareCircle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mShareUtil.shareOneKey(WechatMoments.NAME);
			}
		});
		mDialog.show();
		initAd3();
	}
	
	private void initAd3()
	{
		AppTask.ad(3, new RequestClientKV.RequestClientListener()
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
						// Only a parsed response with result code "0000" sets the URL and loads
						// the image.
						if(resp != null && resp.getResultCode().equals("0000"))
						{
							Ad ad = resp.getResponse();
							mAd3DownUrl = ad.getUrl();
							String imgUrl = ad.getFullImage();
							ImageLoader.getInstance().displayImage(imgUrl, imgShareAd3, 
									ImageHelper.getUniversalImageOptions(R.color.white));
							result = true;
						}
					}catch(Exception ex){
						CrashManager.getInstance().handleException(ex);
					}
				}
				// Returns true only when the ad was applied; null, failed or unparseable responses
				// return false.
				return result;
			}
		});
	}
}
