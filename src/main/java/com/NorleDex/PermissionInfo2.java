/*
 * Holds one permission row's icon, icon id, label and description for AppListAdapter.
 */
package com.NorleDex;

import android.graphics.drawable.Drawable;

class PermissionInfo2 {
	final AppListAdapter adapter;
	
	PermissionInfo2(AppListAdapter adapter) {
		this.adapter = adapter;
	}
	
	int iconId;
	String label;
	String description;
	Drawable icon;
}
