/*
 * A dialog button handler whose body is empty, so a click runs no code of its own.
 */
package com.NorleDex;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final Main activity;
	
	DialogDismissListener(Main activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int id) {
	}
}
