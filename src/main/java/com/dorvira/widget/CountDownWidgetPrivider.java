/*
 * Countdown widget provider: configure points the base class's repeating alarm at
 * CountDownWidgetService. The options-change and delete callbacks record Umeng analytics events
 * before deferring to the framework.
 */
package com.dorvira.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dorvira.activity.App;
import com.umeng.analytics.MobclickAgent;
import com.melnelix.gklz.R;

public class CountDownWidgetPrivider extends BaseWidgetPrivider {
	
	@Override
	protected void configure() {
		// 10000 ms means one service start every 10 s; configure runs at the top of both onUpdate
		// and onDisabled, so scheduling and cancelling use the same service class.
		updateInterval = 10000;
		widgetClass = CountDownWidgetService.class;
	}
	
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		// Fires on every options change of a widget, so the add-widget event is recorded each
		// time.
		MobclickAgent.onEvent(App.instance, App.instance.getString(R.string.umeng_addwidget));
		Log.d("添加小部件","---");
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// The repeating alarm is not cancelled here; only onDisabled, after the last widget is
		// removed, cancels it.
		MobclickAgent.onEvent(App.instance, App.instance.getString(R.string.umeng_deletewidget));
		Log.d("删除小部件","---");
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
