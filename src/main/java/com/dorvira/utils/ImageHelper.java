/*
 * Builds Universal Image Loader options that cache images both in memory and on disk; each call
 * returns a new options object.
 */
package com.dorvira.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageHelper {
	/**
	 * 加载中、地址为空和加载失败时都显示resId
	 */
	public static DisplayImageOptions getUniversalImageOptions(int resId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
