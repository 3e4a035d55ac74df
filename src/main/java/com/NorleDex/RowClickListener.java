/*
 * Handles a tap on an app row. It points the adapter's shared panel fields at this row, chooses to
 * open or close from the panel's current height, fills the panel when needed, shows buttons for
 * inactive entries and starts the animation. The holder is fixed per view, while the position
 * comes from the container tag set on each bind.
 */
package com.NorleDex;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

class RowClickListener implements View.OnClickListener {
	
	final AppListAdapter adapter;
	final PermissionViewHolder holder;
	
	RowClickListener(AppListAdapter adapterRef, PermissionViewHolder holderRef) {
		adapter = adapterRef;
		holder = holderRef;
	}
	
	@Override
 	public void onClick(View v) {
 		int position = (Integer) holder.container.getTag();
 	    LogEntry entry = (LogEntry) adapter.getItem(position);
 	    ArrayList permissions = entry.getEntries();
 	    // An entry without permissions cannot open a panel, so any queued step is cancelled and
 	    // the row is left as it is.
 	    if (permissions == null) {
 	    	adapter.handler.removeCallbacks(adapter.expandAnimator);
 	    	return;
 	    }
 	    if (permissions.isEmpty()) {
 	    	adapter.handler.removeCallbacks(adapter.expandAnimator);
 	    	return;
 	    } else {
 	    	adapter.uninstallButton = holder.uninstallButton;
 	    	adapter.forceStopButton = holder.forceStopButton;
 	    	adapter.permissionContainer = holder.container; 
 	    	adapter.panelParams = (RelativeLayout.LayoutParams) adapter.permissionContainer.getLayoutParams();
 	    	// A fully expanded panel has height WRAP_CONTENT, which is negative, so it is excluded
 	    	// from the closed test and is treated as open.
 	    	if (adapter.panelParams.height <= 0 && adapter.panelParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
 	    		adapter.expanded = true;
 	    		ImageView iconView = (ImageView) v.findViewById(R.id.iv_permissions_arrow);
 	    		iconView.setImageResource(R.drawable.permissions_arrow_up); 
 	    	} else {
 	    		adapter.expanded = false;
 	    		ImageView iconView = (ImageView) v.findViewById(R.id.iv_permissions_arrow);
 	    		iconView.setImageResource(R.drawable.permissions_arrow_down); 
 	    	}
 	    	if (adapter.panelParams.height <= 0) {
 	    		adapter.showPermissions(v, permissions);	        
 	    	}
 	    	
 	    	// Cancelling before the post at the end keeps one copy of the step queued; with two,
 	    	// the panel would move twice as fast.
 	    	adapter.handler.removeCallbacks(adapter.expandAnimator);
 	    	if (!entry.isActive()) {
		    	ActivityManager am = (ActivityManager) adapter.context.getSystemService(Context.ACTIVITY_SERVICE);
		    	// get a list of currently running processes
		    	List<RunningAppProcessInfo> procList = am.getRunningAppProcesses();
		    	// A running process named like the entry's package enables force stop and stores
		    	// its pid in the entry through setRowId.
		    	for (RunningAppProcessInfo proc: procList) {
		    		if (proc.processName.equals(entry.getNetworkId())) {
		    			holder.forceStopButton.setEnabled(true);
		    			holder.forceStopButton.setVisibility(View.VISIBLE); 
						entry.setRowId(proc.pid);
		    			break;
		    		}
		    	}  
		        holder.uninstallButton.setVisibility(View.VISIBLE); 
 	    	}
 	    	adapter.handler.post(adapter.expandAnimator);
 	    }
 	}
}
