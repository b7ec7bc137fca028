/*
 * Thin wrapper over an AlertDialog builder: the title, message and buttons can be set in any
 * order, then show builds and displays the dialog.
 */
package com.yx.ytx.call.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框
 */
public class DialogHelper {

	private final AlertDialog.Builder builder;

	public DialogHelper(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public void setTitle(String title) {
		builder.setTitle(title);
	}

	public void setMessage(String message) {
		builder.setMessage(message);
	}

	public void setCancelButton(DialogInterface.OnClickListener listener) {
		builder.setNegativeButton("取消", listener);
	}

	/**
	 * Same as setCancelButton: both set the negative button with a fixed cancel label.
	 */
	public void setNegativeListener(DialogInterface.OnClickListener listener) {
		setCancelButton(listener);
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(text, listener);
	}

	/**
	 * Each call builds and shows a new dialog from the builder.
	 */
	public void show() {
		builder.show();
	}
}
