/*
 * Refreshes the countdown widget on each service start. It shows the day count from TimeUtil and
 * the slogan stored in RunTime, and sets a tap action that opens WelcomeActivity. When the count
 * differs from the one stored under "gLeftDay", it requests the current gallery entry. On result
 * code "0000" it stores that entry's slogan and the new count.
 */
package com.dorvira.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dorvira.activity.WelcomeActivity;
import com.dorvira.model.Gallery;
import com.dorvira.network.RequestClientKV;
import com.dorvira.task.GalleryTask;
import com.dorvira.task.resp.GalleryIndexResponse;
import com.dorvira.util.TimeUtil;
import com.dorvira.utils.CrashManager;
import com.dorvira.utils.RunTime;
import com.melnelix.gklz.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CountDownWidgetService extends BaseWidgetService {

	@Override
	protected void updateWidget() {
		String diffDays = TimeUtil.getLeftDays();

		String leftDayStr = RunTime.Get("gLeftDay");
		// Example: getLeftDays gives "29" while gLeftDay holds "30" or nothing, so the request
		// goes out. After a "0000" reply gLeftDay becomes "29" and later runs skip the request.
		// After a failed reply gLeftDay stays unchanged, so every alarm start retries.
		if (!diffDays.equals(leftDayStr)) {
    		Date currentDate = new Date();
    		// Timestamp sent to galleryindex, formatted as year-month-day hour:minute:second in
    		// the device's default time zone.
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		String nowTimeStr = sdf.format(currentDate);

			GalleryTask.galleryindex(nowTimeStr, new RequestClientKV.RequestClientListener() {
				@Override
				public boolean onResult(String resultString) {

					boolean requestSuccess = false;

					if (resultString != null) {
						GalleryIndexResponse resultResponse = null;

						try {
							resultResponse = GalleryTask.galleryindexResp(resultString);

							if (resultResponse != null) {
								if (resultResponse.getResultCode().equals("0000")) {
									Gallery todayModel = resultResponse.getResponse();

									RunTime.Set("gSlogon", todayModel.getSlogan());

									// Calls getLeftDays again rather than reusing diffDays, so the
									// stored count matches the moment the reply is handled.
									RunTime.Set("gLeftDay", TimeUtil.getLeftDays());

									requestSuccess = true;
								}
								else {
									// A non-"0000" code returns false and leaves both stored
									// values untouched.
									return false;
								}
							}
						} catch (Exception e) {
							// Parse errors and a null gallery model are reported here, and
							// requestSuccess stays false.
							CrashManager.getInstance().handleException(e);
						}

					}

					return requestSuccess;
				}
			});
		}

		// The count is shown whatever the request outcome.
		remoteViews.setTextViewText(R.id.txtWidgetLeftDays, TimeUtil.getLeftDays());

        // Until a slogan has been stored, the slogan line stays empty.
        String slogan = RunTime.Get("gSlogon");
        // The slogan is read at this point, so it shows whatever RunTime holds now.
        remoteViews.setTextViewText(R.id.txtWidgetSlogan, slogan == null ? "" : slogan);

		
        // Tapping the widget opens WelcomeActivity; FLAG_UPDATE_CURRENT reuses the same
        // PendingIntent across updates.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, WelcomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        //注册小部件单击事件
        remoteViews.setOnClickPendingIntent(R.id.countdownLayout, pendingIntent);
        
        //最后更新小部件
        ComponentName componentName = new ComponentName(context, CountDownWidgetPrivider.class);  
        // Pushes the views to every instance of CountDownWidgetPrivider at once.
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, remoteViews);
	}
	
	/**
	 * Created in setup and used by updateWidget, so setup must run before any update.
	 */
	private RemoteViews remoteViews;
	
	/**
	 * Broadcasts sent to this service's action are received but do nothing.
	 */
	@Override
	protected void handleIntent(Intent intent) {

	}

	@Override
	protected void setup() {
		context = this;
		// Each start builds a fresh RemoteViews before updateWidget fills it.
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_4x2_countdown);

		updateWidget();
	}

}
