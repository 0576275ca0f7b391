/*
 * Opens the one-key share flow for one platform. The title is the app name, the text is the
 * gallery's slogan, and the image is its full address. Each getInstance call makes a new object
 * bound to one activity and gallery.
 */
package com.dorvira.utils;

import android.app.Activity;

import com.dorvira.model.Gallery;
import com.melnelix.gklz.R;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 把一期的文案和图片分享到指定平台
 */
public class ShareGalleryUtil {
	private Activity mActivity;
	private Gallery mGallery;

	private ShareGalleryUtil(Activity activity, Gallery gallery) {
		mActivity = activity;
		mGallery = gallery;
	}

	public static ShareGalleryUtil getInstance(Activity activity, Gallery gallery) {
		return new ShareGalleryUtil(activity, gallery);
	}

	public void shareOneKey(String platformName) {
		OnekeyShare oks = new OnekeyShare();
		// The platform name is handed straight to OnekeyShare, so it must be a name that library
		// accepts.
		oks.setPlatform(platformName);
		oks.setTitle(mActivity.getString(R.string.app_name));
		oks.setText(mGallery.getSlogan());
		oks.setImageUrl(mGallery.getFullUrl());
		oks.show(mActivity);
	}
}
