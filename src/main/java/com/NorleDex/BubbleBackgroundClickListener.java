/*
 * Closes the permission description bubble when its background is tapped, by removing it from the
 * screen layout that the adapter stored when the bubble was shown.
 */
package com.NorleDex;

import android.view.View;

class BubbleBackgroundClickListener implements View.OnClickListener {
	final PermissionItemClickListener permissionListener;
	
	BubbleBackgroundClickListener(PermissionItemClickListener permissionListener) {
		this.permissionListener = permissionListener;
	}
	
	public void onClick(View clickedView) {
		permissionListener.adapter.screenLayout.removeView(permissionListener.adapter.descriptionBubble);
	}
}
