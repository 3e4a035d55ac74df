/*
 * Caches the child views of one pinpoint_listrow, so PinpointListAdapter looks them up only once
 * per inflated row. The holder is stored as the row's tag and is also handed to that row's
 * PermissionsToggleListener.
 */
package com.NorleDex;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
	 ImageView icon;
	 TextView label;
	 TextView status;
	 ProgressBar progressBar;
	 ImageView arrowIcon;
	 RelativeLayout topSection;
	 RelativeLayout permissionsSection;
	 Button uninstallButton;
	
	final PinpointListAdapter adapter;
	
	ViewHolder(PinpointListAdapter adapter) {
		this.adapter = adapter;
	}
}
