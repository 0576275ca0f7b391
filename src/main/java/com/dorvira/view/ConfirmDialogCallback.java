/*
 * Callback that ConfirmDialog calls when its OK button is tapped, before it closes.
 */
package com.dorvira.view;

/**
 * @类名：     ConfirmDialogCallback.java
 */
public interface ConfirmDialogCallback
{
	public void confirm();
}
