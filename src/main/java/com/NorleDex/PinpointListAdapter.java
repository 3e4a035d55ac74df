/*
 * Binds LogEntry rows to the pinpoint_listrow layout for the list shown during a process scan.
 * getView inflates a row once, caches its child views in a ViewHolder stored as the view's tag,
 * and attaches a PermissionsToggleListener to the arrow; recycled views reuse that holder. Each
 * bind first collapses the permissions section. It then styles the row either as a section header
 * (count 1000 or more) or as an app row whose icon comes from the package manager. The listener
 * writes layoutParams, uninstallButton and topSection back onto this adapter.
 */
package com.NorleDex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PinpointListAdapter extends BaseAdapter {
	/**
	 * These three fields are overwritten by PermissionsToggleListener on each tap, so they hold
	 * the views of the last tapped row, not of any fixed row.
	 */
	RelativeLayout.LayoutParams layoutParams;
	Button uninstallButton;
	RelativeLayout topSection;

	private ArrayList<LogEntry> items;
	private LayoutInflater inflater;
	Context context;
	PackageManager packageManager;

	public PinpointListAdapter(Context context, ArrayList<LogEntry> items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.packageManager = context.getPackageManager();
	}

	/**
	 * Converts dp to pixels using the current display density, and the cast drops any fraction;
	 * for example, 5 dp at density 2.0 gives 10.
	 */
	public int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				this.context.getResources().getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		ViewHolder holder = null;

		// Only a fresh inflation wires the toggle listener. A recycled view keeps the listener
		// that was built with the same holder read back from its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.pinpoint_listrow, null);
			holder = new ViewHolder(this);
			holder.icon = (ImageView) view.findViewById(R.id.iv_app_icon);
			holder.label = (TextView) view.findViewById(R.id.tv_app_label);
			holder.status = (TextView) view.findViewById(R.id.tv_app_status);
			holder.progressBar = (ProgressBar) view
					.findViewById(R.id.pinpoint_progressbar);
			holder.arrowIcon = (ImageView) view
					.findViewById(R.id.iv_permissions_arrow);
			holder.topSection = (RelativeLayout) view
					.findViewById(R.id.rl_section1);
			holder.permissionsSection = (RelativeLayout) view
					.findViewById(R.id.rl_section2);
			holder.uninstallButton = (Button) view
					.findViewById(R.id.btn_uninstall);

			holder.arrowIcon.setOnClickListener(new PermissionsToggleListener(
					this, holder));

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		LogEntry entry = items.get(position);

		// The permissions section is collapsed to zero height on each bind, header rows included.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.permissionsSection
				.getLayoutParams();
		// A height of 0 keeps the section out of the layout even while it is VISIBLE; only the
		// toggle listener's replacement params undo this for a row.
		layoutParams.height = 0;
		holder.permissionsSection.setLayoutParams(layoutParams);

		// Section header rows carry a count of 1000 or more
		if (entry.getCount() >= 1000) {
			// Every property that the app branch sets is reset here too, because a recycled view
			// may previously have shown an app row.
			holder.icon.setImageDrawable(null);
			holder.topSection.setBackgroundColor(Color.parseColor("#F2292523"));
			holder.label.setTextColor(Color.parseColor("#E0E0E0"));
			holder.label.setGravity(Gravity.CENTER_VERTICAL);
			holder.label.setTypeface(Typeface.DEFAULT_BOLD);
			holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.arrowIcon.setVisibility(View.INVISIBLE);
			holder.label.setText(entry.getApps());
			holder.status.setText("");
		} else {
			// App rows undo any header styling a recycled view may carry, which is why the
			// background, colour, gravity and size are set explicitly.
			holder.topSection.setBackgroundColor(Color.TRANSPARENT);

			// The position is stored in the tags so the buttons can find their row.
			holder.permissionsSection.setTag(position);
			holder.uninstallButton.setTag(position);

			// The network id is looked up as a package name. An unknown package leaves the row
			// without an icon instead of failing the bind.
			try {
				holder.icon.setImageDrawable(packageManager
						.getApplicationIcon(entry.getNetworkId()));
			} catch (PackageManager.NameNotFoundException e) {
				holder.icon.setImageDrawable(null);
			}

			holder.label.setTextColor(context.getResources().getColor(
					R.color.popupMenuButtonText));
			holder.label.setGravity(Gravity.NO_GRAVITY);
			holder.label.setTypeface(Typeface.DEFAULT_BOLD);
			holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.label.setText(entry.getApps());
			holder.status.setText(entry.getExtra2());

			// The scan task keeps isAllowed true while a process is being checked, and that shows
			// the spinner. Once it is cleared, the arrow appears only for a non-system app
			// (isActive false), and only after the scan has set listReady.
			if (!entry.isAllowed()) {
				holder.progressBar.setVisibility(View.INVISIBLE);
				if (!entry.isActive() && PinpointApp.listReady) {
					holder.arrowIcon
							.setImageDrawable(holder.arrowIcon
									.getContext()
									.getResources()
									.getDrawable(
											R.drawable.permissions_arrow_down));
					holder.arrowIcon.setVisibility(View.VISIBLE);
				} else {
					holder.arrowIcon.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.arrowIcon.setVisibility(View.INVISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}
}
