/*
 * Caches the views of one AppListAdapter row: its icon, title, arrow, sections, and uninstall and
 * force-stop buttons.
 */
package com.NorleDex;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class PermissionViewHolder {
	final AppListAdapter adapter;
	
	PermissionViewHolder(AppListAdapter adapter) {
		this.adapter = adapter;
	}
	
	ImageView iconView;
	RelativeLayout topSection;
	LinearLayout container;
	Button uninstallButton;
	Button forceStopButton;
	ImageView arrowIcon;
	TextView titleView;
}
