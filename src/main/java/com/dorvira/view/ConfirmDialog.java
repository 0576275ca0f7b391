/*
 * Shows a modal dialog that back presses and outside taps cannot close, sized to three quarters of
 * the stored screen width and a fixed 160 dp height. Tapping OK runs the optional callback and
 * then dismisses, while Cancel only dismisses. The dialog is created in showDialog, so closeDialog
 * needs showDialog to have run first.
 */
package com.dorvira.view;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvira.utils.RunTime;
import com.melnelix.gklz.R;

/**
 * @类名：     ConfirmDialog.java
 *
 */
public class ConfirmDialog
{
	private FragmentActivity mContext;
	private Dialog mDialog;
	private View mView;
	private TextView txtConfirmOK;
	private TextView txtConfirmCancel;
	private ConfirmDialogCallback mCallback;
	
	public ConfirmDialog(FragmentActivity context, ConfirmDialogCallback callback)
	{
		mContext = context;
		mCallback = callback;
	}
	
	public void showDialog()
	{
		mDialog = new Dialog(mContext, R.style.custom_dialog);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_confirm, null);
		mDialog.setContentView(mView);
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is 75% of the screen width stored under "w" in RunTime; for 1080 px this gives
		// 810.
		lp.width = (int)(RunTime.GetInt("w") * 0.75);
		int height = 160;
		float density = RunTime.GetFloat("density");
		// Converts 160 dp to pixels with rounding: at density 3.0, 160 * 3.0 + 0.5 = 480.5, which
		// truncates to 480.
		lp.height =(int)(height * density +0.5f);
		lp.format = PixelFormat.RGBA_8888;
		dialogWindow.setAttributes(lp);
		txtConfirmOK = (TextView)mView.findViewById(R.id.txtConfirmOK);
		txtConfirmOK.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The callback runs before the dismiss, and a null callback makes OK behave like
				// Cancel.
				if(mCallback != null)
				{
					mCallback.confirm();
				}
				mDialog.dismiss();
			}
		});
		txtConfirmCancel = (TextView)mView.findViewById(R.id.txtConfirmCancel);
		txtConfirmCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
	
	public void closeDialog()
	{
		mDialog.dismiss();
	}
}
