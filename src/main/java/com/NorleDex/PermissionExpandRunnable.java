/*
 * Runs one step of the panel animation each time the adapter's handler executes it, and reposts
 * itself until the panel is fully open or closed. It acts only on the adapter's shared fields,
 * which RowClickListener sets before posting.
 */
package com.NorleDex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

class PermissionExpandRunnable implements Runnable {
	
	final AppListAdapter adapter;
	PermissionExpandRunnable(AppListAdapter adapterRef) {
		adapter = adapterRef;
	}
	
	@Override
	public void run() {

		if (adapter.expanded) {
			// Grows 25 px per step. For a 104 px target the heights go 25, 50, 75, 100 and 125; at
			// 125 the overshoot is dropped by switching to WRAP_CONTENT below the uninstall
			// button.
			adapter.panelParams.height+=25;
			adapter.permissionContainer.setLayoutParams(adapter.panelParams);
			if (adapter.panelParams.height < adapter.targetHeight) {
				adapter.handler.post(adapter.expandAnimator);
			} else {
				adapter.handler.removeCallbacksAndMessages(adapter.expandAnimator);
				adapter.panelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    			adapter.panelParams.topMargin = adapter.dpToPx(10); 
    			adapter.panelParams.addRule(RelativeLayout.BELOW, adapter.uninstallButton.getId());
    			adapter.permissionContainer.setLayoutParams(adapter.panelParams);
			}
		} else {
			// The panel shrinks 55 px per step, down to 0. At 0, its rows are removed and both
			// buttons are hidden.
			adapter.panelParams.height = Math.max(adapter.panelParams.height - 55, 0);
			adapter.permissionContainer.setLayoutParams(adapter.panelParams);
			if (adapter.panelParams.height > 0) {
				adapter.handler.post(adapter.expandAnimator);
			} else {
				adapter.permissionContainer.removeAllViews();
				adapter.uninstallButton.setVisibility(View.GONE);
				adapter.forceStopButton.setVisibility(View.GONE);
			}
		}
	}
}
