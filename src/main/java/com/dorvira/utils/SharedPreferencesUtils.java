/*
 * Reads and writes small settings in the private "settings" preferences file. These are a version
 * code, a wallpaper flag, and a map from each image address to its downloaded file, using the
 * address itself as the key. Writes use apply, which returns before the disk write, while reads in
 * the same process see the new value at once.
 */
package com.dorvira.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的设置
 */
public class SharedPreferencesUtils {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static int GetVersionCode(Context context) {
		return prefs(context).getInt("versionCode", 0);
	}

	public static void SetVersionCode(Context context, int versionCode) {
		prefs(context).edit().putInt("versionCode", versionCode).apply();
	}

	public static boolean GetIsSetWallpaper(Context context) {
		return prefs(context).getBoolean("isSetWallpaper", false);
	}

	public static void SetIsSetWallpaper(Context context, boolean isSet) {
		prefs(context).edit().putBoolean("isSetWallpaper", isSet).apply();
	}

	/**
	 * 图片地址对应的本地文件路径，没有下载过时为""
	 */
	public static String GetWallpaperPath(Context context, String url) {
		// An empty result means no download was recorded for this address, so callers test isEmpty
		// rather than null.
		return prefs(context).getString(url, "");
	}

	public static void SetWallpaperPath(Context context, String url, String path) {
		prefs(context).edit().putString(url, path).apply();
	}
}
