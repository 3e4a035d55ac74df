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
		
		int position = (Integer) clickedView.getTag();
		PermissionInfo2 permission = adapter.permissionRows.get(position);
		
		adapter.spacerLayout = (RelativeLayout) adapter.permissionsView.findViewById(R.id.rl_permissions_description_bubble);
		adapter.rootView = clickedView.getRootView().findViewById(android.R.id.content);
		adapter.rootView = ((ViewGroup) adapter.rootView).getChildAt(0);
		adapter.headerLayout = (RelativeLayout) adapter.rootView;
		adapter.headerLayout.removeView(adapter.spacerLayout);
		adapter.spacerLayout.setVisibility(View.INVISIBLE);
		adapter.expandedLabel = (TextView) adapter.permissionsView.findViewById(R.id.tv_permission_content);
		adapter.expandedLabel.setText(permission.description);
		adapter.expandedLabel.setOnClickListener(new BubbleTextClickListener(this));
		adapter.spacerLayout.setOnClickListener(new BubbleBackgroundClickListener(this));
		adapter.headerLayout.addView(adapter.spacerLayout);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adapter.spacerLayout.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		params.leftMargin = adapter.dpToPx(20);
		params.rightMargin = adapter.dpToPx(20);
		adapter.spacerLayout.setLayoutParams(params);
        adapter.spacerLayout.setVisibility(View.VISIBLE);
	}
}
