/*
 * Closes the permission description bubble when its text is tapped, removing it from the screen
 * layout the adapter stored when showing it.
 */
package com.NorleDex;

import android.view.View;

class BubbleTextClickListener implements View.OnClickListener {
	final PermissionItemClickListener permissionListener;
	
	BubbleTextClickListener(PermissionItemClickListener permissionListener) {
		this.permissionListener = permissionListener;
	}
	
	public void onClick(View clickedView) {
		permissionListener.adapter.screenLayout.removeView(permissionListener.adapter.descriptionBubble);
	}
}
