package com.ralnevio.shopapp.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Base of screens that ask the user to confirm an action.
 */
public class BaseActivity extends Activity {

	/**
	 * Shows a dialog with the given title and message; the positive button runs positive, the
	 * negative button only closes the dialog.
	 */
	public void showDialog(String title, String message, int negativeTextRes,
			int positiveTextRes, DialogInterface.OnClickListener positive) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setNegativeButton(negativeTextRes, null)
				.setPositiveButton(positiveTextRes, positive).show();
	}
}
