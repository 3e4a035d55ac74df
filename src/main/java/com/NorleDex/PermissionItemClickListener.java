/*
 * Shows a permission's description in a bubble over the screen when its row is clicked. The row's
 * tag gives its index in the adapter's permissionRows. The bubble from permissionsView is moved
 * into the activity's top layout, centred with 20 dp side margins, and given click handlers that
 * remove it. The bubble, its text and the layout are kept on the adapter so those handlers can
 * reach them.
 */
package com.NorleDex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

class PermissionItemClickListener implements View.OnClickListener {
	final AppListAdapter adapter;
	
	PermissionItemClickListener(AppListAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void onClick(View clickedView) {
		
		// The tag must be an Integer; a null tag fails on unboxing and another type fails the
		// cast.
		int position = (Integer) clickedView.getTag();
		PermissionInfo2 permission = adapter.permissionRows.get(position);
		
		adapter.descriptionBubble = (RelativeLayout) adapter.permissionsView.findViewById(R.id.rl_permissions_description_bubble);
		adapter.rootView = clickedView.getRootView().findViewById(android.R.id.content);
		// The first child of the content frame is the activity's own layout, which must be a
		// RelativeLayout for the cast below.
		adapter.rootView = ((ViewGroup) adapter.rootView).getChildAt(0);
		adapter.screenLayout = (RelativeLayout) adapter.rootView;
		// Removing it first lets a repeat click add it again without it already being a child of
		// this layout.
		adapter.screenLayout.removeView(adapter.descriptionBubble);
		// Kept invisible until its layout params are set below.
		adapter.descriptionBubble.setVisibility(View.INVISIBLE);
		adapter.descriptionText = (TextView) adapter.permissionsView.findViewById(R.id.tv_permission_content);
		adapter.descriptionText.setText(permission.description);
		adapter.descriptionText.setOnClickListener(new BubbleTextClickListener(this));
		adapter.descriptionBubble.setOnClickListener(new BubbleBackgroundClickListener(this));
		adapter.screenLayout.addView(adapter.descriptionBubble);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adapter.descriptionBubble.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		params.leftMargin = adapter.dpToPx(20);
		params.rightMargin = adapter.dpToPx(20);
		adapter.descriptionBubble.setLayoutParams(params);
        adapter.descriptionBubble.setVisibility(View.VISIBLE);
	}
}
