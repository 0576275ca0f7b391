/*
 * Installs a single process-wide handler for uncaught exceptions. init registers it as the default
 * handler and keeps the handler it replaced. Each uncaught exception is then logged and sent to
 * Analytics before that earlier handler receives it. Nothing is recorded until init has run.
 */
package com.dorvira.utils;

import android.util.Log;

/**
 * 全局错误管理：记录未捕获的异常，再交给系统原来的处理
 */
public class CrashManager implements Thread.UncaughtExceptionHandler {
	private static CrashManager gInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized CrashManager getInstance() {
		if (gInstance == null) {
			gInstance = new CrashManager();
		}
		return gInstance;
	}

	public void init() {
		// Makes repeated init calls harmless; without this check the instance would store itself
		// as the earlier handler and call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);
		// Null when no default handler existed before init; the exception then ends after logging.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	public void handleException(Throwable ex) {
		Log.e("CrashManager", "异常", ex);
		Analytics.Instance().sendAction(Analytics.gCrash, "error", String.valueOf(ex));
	}
}
