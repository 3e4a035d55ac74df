package com.NorleDex;

import android.graphics.drawable.Drawable;

class PermissionInfo2 {
	final AppListAdapter adapter;
	
	PermissionInfo2(AppListAdapter adapter) {
		this.adapter = adapter;
	}
	
	int order;
	String title;
	String description;
	Drawable icon;
}
