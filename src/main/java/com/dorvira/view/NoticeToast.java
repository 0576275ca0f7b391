/*
 * Shows a toast with a custom layout holding the given text, placed at the bottom centre and
 * raised a quarter of the screen height.
 */
package com.dorvira.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvira.utils.RunTime;
import com.melnelix.gklz.R;

/**
 * @类名：     NoticeToast.java
 *
 */
public class NoticeToast
{
	private String mText;
	private int mDuration;
	private Activity mAct;
	
	public NoticeToast(String text, int duration, Activity act)
	{
		mText = text;
		mDuration = duration;
		mAct = act;
	}
	
	public void show()
	{
		View layout  = mAct.getLayoutInflater().inflate(R.layout.notice_toast, null);
		TextView title = (TextView)layout.findViewById(R.id.txtToastNotice);
        title.setText(mText);

        Toast toast = new Toast(RunTime.getContext());
        // The offset from the bottom is 25% of the stored height "h"; for 1920 px the toast sits
        // 480 px up.
        int height = (int)(RunTime.GetInt("h") * 0.25);
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, height);
        toast.setDuration(mDuration);
        toast.setView(layout);
        toast.show();
	}
}
