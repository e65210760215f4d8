/*
 * A plain ProgressDialog with no settings of its own; createDialog just constructs one for the
 * given context.
 */
package com.dorvafen.sdk.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shown while a page loads
 */
public class WebProgressDialog extends ProgressDialog {

	public WebProgressDialog(Context context) {
		super(context);
	}

	public static WebProgressDialog createDialog(Context context) {
		return new WebProgressDialog(context);
	}
}
