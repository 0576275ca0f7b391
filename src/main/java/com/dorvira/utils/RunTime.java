/*
 * Init must run once with the Application before any other method. It creates the cache and log
 * directories, a client id kept across launches, app and device details, and server addresses
 * derived from one host string. Get checks the in-memory map first and then the "runtime"
 * preferences. Set writes to both, so values set later outlive a restart. On the next start,
 * though, Init puts its own value in the map for the same key, and that value wins.
 */
package com.dorvira.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.dorvira.network.LocalNetworkInfo;
import com.melnelix.gklz.R;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局运行时参数：程序内共用的键值，Set的值同时保存到本地，重启后仍可读到
 */
public class RunTime {
	private static Application gApp;
	private static SharedPreferences gPrefs;
	/**
	 * A synchronized map keeps concurrent puts and gets from corrupting it, but Get's two lookups
	 * together are not atomic.
	 */
	private static final Map<String, String> gValues = Collections.synchronizedMap(new HashMap<String, String>());

	public static void Init(Application app) {
		gApp = app;
		gPrefs = app.getSharedPreferences("runtime", Context.MODE_PRIVATE);

		// 缓存和日志目录
		File base = app.getExternalCacheDir();
		// The external cache directory is null when shared storage is unavailable, so internal
		// cache is used instead.
		if (base == null) base = app.getCacheDir();
		gValues.put("gPathCache", mkdirs(new File(base, "cache")));
		gValues.put("gPathLog", mkdirs(new File(base, "log")));

		// 客户端信息
		String clientid = gPrefs.getString("clientid", null);
		// An id is generated only on the first start; later starts reuse the stored one.
		if (clientid == null) {
			clientid = DeviceUuidFactory.GetGUID();
			gPrefs.edit().putString("clientid", clientid).apply();
		}
		gValues.put("clientid", clientid);
		gValues.put("appid", app.getPackageName());
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			gValues.put("appver", info.versionName);
		} catch (Exception e) {
			// If package info cannot be read, appver is left out of the map, and Get falls back to
			// the preferences.
			e.printStackTrace();
		}
		gValues.put("osver", Build.VERSION.RELEASE);
		gValues.put("network_type", new LocalNetworkInfo(app).getNetworkType());

		// 服务器地址
		String host = app.getString(R.string.server_host);
		gValues.put("imgbase", host + "/img/");
		gValues.put("dlbase", host + "/dl/");
		gValues.put("version_get", host + "/version/get");
		gValues.put("ad_get", host + "/ad/get");
		gValues.put("gallery_list", host + "/gallery/list");
		gValues.put("gallery_index", host + "/gallery/index");
		gValues.put("analytics_log", host + "/analytics/log");
		gValues.put("youzan_token", host + "/youzan/token");
		gValues.put("youzan_default_token", host + "/youzan/default_token");
	}

	private static String mkdirs(File dir) {
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static Context getContext() {
		return gApp;
	}

	public static String Get(String key) {
		String value = gValues.get(key);
		// gPrefs is null before Init, so until then only the map is consulted.
		if (value == null && gPrefs != null) {
			value = gPrefs.getString(key, null);
		}
		return value;
	}

	public static int GetInt(String key) {
		// A missing or non-numeric value gives 0; "12" gives 12 and "abc" gives 0.
		return Utils.ParseInt(Get(key), 0);
	}

	public static float GetFloat(String key) {
		try {
			// Float.parseFloat throws on a null or malformed value; the catch turns both into 0.
			return Float.parseFloat(Get(key));
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean GetBoolean(String key, boolean defVal) {
		String value = Get(key);
		// Only a missing key gives defVal. Any present value other than "true" (in any letter
		// case) is false, so "yes" gives false.
		return value == null ? defVal : Boolean.parseBoolean(value);
	}

	public static void Set(String key, String value) {
		gValues.put(key, value);
		// Needs Init first, because gPrefs is null before it. The map updates at once, while apply
		// writes the file in the background.
		gPrefs.edit().putString(key, value).apply();
	}

	public static void Set(String key, int value) {
		Set(key, String.valueOf(value));
	}

	public static void Set(String key, long value) {
		Set(key, String.valueOf(value));
	}

	public static void Set(String key, float value) {
		Set(key, String.valueOf(value));
	}

	public static boolean isNetworkConnectioned() {
		return new LocalNetworkInfo(gApp).isNetworkAvailable();
	}
}
