package com.dorvira.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.dorvira.util.TimeUtil;

/**
 * Each widget update schedules a repeating alarm that starts the service named by the subclass in
 * configure; removing the last widget cancels it.
 */
public abstract class BaseWidgetPrivider extends AppWidgetProvider {
	/** 触发的服务类 */
	protected Class<?> widgetClass = null;
	/** 指定更新的时间(ms) */
	protected int updateInterval = 1000;

	/** 可以在这里指定更新间隔 */
	protected abstract void configure();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Must run first: it sets widgetClass, which must be a Service class, and updateInterval.
		configure();
		// 启动服务更新Widget
		Intent intent = new Intent();
		intent.setClass(context, widgetClass);
		// The same request code and intent give an equal PendingIntent, so each setRepeating
		// replaces the earlier alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		// 去启动这服务
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC, TimeUtil.currentTime() / 1000L, updateInterval, pendingIntent);
	}

	/** 最后一个Widget被删除时，取消onUpdate设置的闹钟 */
	@Override
	public void onDisabled(Context context) {
		configure();
		Intent intent = new Intent();
		intent.setClass(context, widgetClass);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(PendingIntent.getService(context, 0, intent, 0));
	}
}
