/*
 * Sets a fixed title, the failure's message and an OK button with no listener, which only
 * dismisses the dialog. A null failure throws NullPointerException.
 */
package views;

import android.app.AlertDialog;
import android.content.Context;

import models.FailureModel;

/**
 * A dialog builder for a failure's message with an OK button; callers show it.
 */
public class ErrorDialogBuilder extends AlertDialog.Builder {
	public ErrorDialogBuilder(Context context, FailureModel fail) {
		super(context);
		setTitle("Error");
		setMessage(fail.getMessage());
		setPositiveButton("OK", null);
	}
}
