/*
 * Shows a loading dialog that neither back presses nor outside taps close, so it stays up until
 * closeDialog is called. Each showDialog call builds a new Dialog and overwrites the field, so
 * closeDialog dismisses only the latest one and needs a prior showDialog.
 */
package com.dorvira.view;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.melnelix.gklz.R;

/**
 * @类名：     LoadingDialog.java
 */
public class LoadingDialog
{
	private FragmentActivity mContext;
	private Dialog mDialog;
	
	public LoadingDialog(FragmentActivity context)
	{
		mContext = context;
	}
	
	public void showDialog()
	{
		mDialog = new Dialog(mContext, R.style.custom_loading_dialog);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);
		mDialog.setContentView(view);
		mDialog.show();
	}
	
	public void closeDialog()
	{
		mDialog.dismiss();
	}
}
