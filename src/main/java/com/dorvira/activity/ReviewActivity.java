/*
 * Shows one gallery wallpaper full-screen with its slogan and wires up the screen's buttons. The
 * gallery arrives as a serializable Gallery under "ser_key", normally from the list adapter. Both
 * back controls simply finish the activity, while the download and share buttons hand the gallery
 * to DownloadImgManager and ShareDialog. The home image reopens MainActivity carrying the same
 * gallery. mGallery is read once in onCreate and shared by every click handler; download and share
 * check it for null and show a failure toast instead of acting.
 */
package com.dorvira.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvira.download.app.DownloadImgManager;
import com.dorvira.model.Gallery;
import com.dorvira.utils.ImageHelper;
import com.dorvira.utils.RunTime;
import com.dorvira.view.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnelix.gklz.R;

/**
 * @package com.dorvira.activity
 */
public class ReviewActivity extends BaseActivity {
	private RelativeLayout layReviewBack;
	private TextView       txtReviewSlogan;
	private ImageView      imgReviewWallpaper;
	private ImageButton    btnReviewBack;
	private ImageButton    btnReviewDownload;
	private ImageButton    btnReviewShare;
	private ImageView      imgReviewBackMain;
	/**
	 * Stays null when the extras hold no Gallery under "ser_key"; the slogan and image are then
	 * left unset, and download or share only show a toast.
	 */
	private Gallery        mGallery = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);

		Bundle bundle = getIntent().getExtras();
		mGallery = (Gallery) bundle.getSerializable("ser_key");
		if (mGallery != null) {
			txtReviewSlogan = (TextView) findViewById(R.id.txtReviewSlogan);
			txtReviewSlogan.setText(mGallery.getSlogan());
			imgReviewWallpaper = (ImageView) findViewById(R.id.imgReviewWallpaper);
			// The placeholder drawable shows until the full image loads. This relies on the global
			// ImageLoader having been initialised, which WelcomeActivity does in initEnvVariables.
			ImageLoader.getInstance().displayImage(mGallery.getFullUrl(), imgReviewWallpaper, ImageHelper.getUniversalImageOptions(R.drawable.main_test));
		}


		layReviewBack = (RelativeLayout) findViewById(R.id.layReviewBack);
		layReviewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReviewActivity.this.finish();
			}
		});

		btnReviewBack = (ImageButton) findViewById(R.id.btnReviewBack);
		btnReviewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReviewActivity.this.finish();
			}
		});

		btnReviewDownload = (ImageButton) findViewById(R.id.btnReviewDownload);
		btnReviewDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null == mGallery) {
					Toast.makeText(ReviewActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				} else {
					// The manager gets the RunTime context rather than this activity, and a new
					// manager is built on every tap.
					DownloadImgManager mgr = new DownloadImgManager(RunTime.getContext(), mGallery.getFullUrl());
					mgr.start();
				}
			}
		});

		btnReviewShare = (ImageButton) findViewById(R.id.btnReviewShare);
		btnReviewShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null == mGallery) {
					Toast.makeText(ReviewActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				} else {
					ShareDialog shareDialog = new ShareDialog(ReviewActivity.this, mGallery);
					shareDialog.showDialog();
				}
			}
		});

		//返回主页
		imgReviewBackMain = (ImageView) findViewById(R.id.imgReviewBackMain);
		imgReviewBackMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current gallery, possibly null, back under the same "ser_key"; this
				// activity is not finished, so it stays on the back stack.
				Intent intent = new Intent(ReviewActivity.this, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ser_key", mGallery);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}
}
