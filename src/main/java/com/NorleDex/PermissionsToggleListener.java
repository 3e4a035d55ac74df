/*
 * Expands or collapses a list row's permissions section when its arrow is tapped, and swaps the
 * arrow image to match. Before toggling, it copies the row's uninstall button and top section onto
 * the adapter, so the expand branch can place the section below that top section.
 */
package com.NorleDex;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class PermissionsToggleListener implements View.OnClickListener {
	final PinpointListAdapter adapter;
	final ViewHolder holder;

	PermissionsToggleListener(PinpointListAdapter adapter, ViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		adapter.uninstallButton = holder.uninstallButton;
		adapter.topSection = holder.topSection;

		if (holder.permissionsSection.getVisibility() == View.VISIBLE) {
			// Here view is the arrow icon itself, because the adapter sets this listener on the
			// arrow; findViewById returns the view itself when its own id matches.
			ImageView arrow = (ImageView) view
					.findViewById(R.id.iv_permissions_arrow);
			arrow.setImageResource(R.drawable.permissions_arrow_down);
			holder.permissionsSection.setVisibility(View.GONE);
			// The row's own layout params, so a row expanded later keeps its own.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.permissionsSection
					.getLayoutParams();
			params.topMargin = adapter.dpToPx(5);
			holder.permissionsSection.setLayoutParams(params);
		} else {
			ImageView arrow = (ImageView) view
					.findViewById(R.id.iv_permissions_arrow);
			arrow.setImageResource(R.drawable.permissions_arrow_up);
			holder.permissionsSection.setVisibility(View.VISIBLE);
			// The new wrap-content params replace the section's params, so the zero height that
			// getView sets on each bind no longer applies to this row.
			adapter.layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adapter.layoutParams.addRule(RelativeLayout.BELOW,
					adapter.topSection.getId());
			holder.permissionsSection.setLayoutParams(adapter.layoutParams);
		}
	}
}
