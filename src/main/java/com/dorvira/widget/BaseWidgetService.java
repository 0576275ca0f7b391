/*
 * Base class for widget services. On creation it registers a receiver for broadcasts whose action
 * equals the subclass's simple class name and routes them to handleIntent. Every start command
 * calls setup, and onDestroy unregisters the receiver.
 */
package com.dorvira.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public abstract class BaseWidgetService extends Service {
	/**
	 * Stays null until a subclass assigns it, as CountDownWidgetService does in setup.
	 */
	protected Context context = null;
	/** 启动请求的action */
	private String action = "";

	/** 接听get服务事件action的广播 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(action)) {
				handleIntent(intent);
			}
		}
	};

	/** 动态注册一个接听get服务事件action的广播 */
	private void registerActionReceiver() {
		IntentFilter filter = new IntentFilter();
		// For example, for CountDownWidgetService the action is "CountDownWidgetService".
		action = getClass().getSimpleName();
		filter.addAction(action);
		registerReceiver(receiver, filter);
	}

	/** 服务启动时调用 */
	protected abstract void setup();

	/** 监听get服务事件 */
	protected abstract void handleIntent(Intent intent);

	/** 当widget请求更新时 */
	protected abstract void updateWidget();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerActionReceiver();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on every start, including each repeated start from the widget alarm.
		setup();
		return super.onStartCommand(intent, flags, startId);
	}
}
