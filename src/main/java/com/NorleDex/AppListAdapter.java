/*
 * Binds LogEntry items to list rows and builds the collapsible permission panel a row reveals when
 * tapped. getView fills each row from its entry, sets the panel height to 0 and hides both
 * buttons. A RowClickListener on each new row copies that row's container and buttons into this
 * adapter's shared fields, calls showPermissions to fill the container, then posts expandAnimator
 * on handler. PermissionExpandRunnable reads expanded, panelParams, targetHeight and those fields
 * on every step, so the panel that animates is always the one from the last accepted tap.
 */
package com.NorleDex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public class AppListAdapter extends BaseAdapter{

    private ArrayList<LogEntry> items;
    private LayoutInflater inflater;
    Context context;

    public AppListAdapter(Context context, ArrayList<LogEntry> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        permissionsView = inflater.inflate(R.layout.permissions_description, null);
        packageManager = context.getPackageManager();
        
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
        return 0;
    }
    
    /**
     * Uses the screen density and truncates toward zero: at density 2.0, 13 dp gives 26 px; at 1.5
     * it gives 19 px, since 19.5 is cut.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
    
    /**
     * Params of the panel being animated; RowClickListener takes them from the tapped row's
     * container, and each animation step changes their height and writes them back.
     */
    RelativeLayout.LayoutParams panelParams;
    /**
     * A single shared instance, so handler.removeCallbacks(expandAnimator) can cancel a queued
     * step before a new one is posted.
     */
    Runnable expandAnimator = new PermissionExpandRunnable(this);
    
	int targetHeight;
    View permissionsView;
    
    ArrayList<PermissionInfo2> permissionRows = new ArrayList<PermissionInfo2>();
    PackageManager packageManager;
    
    public void showPermissions(View view, ArrayList array) {
    	// The list is reused across taps, so it is emptied first. targetHeight counts every
    	// requested permission, even ones merged into a shared row or skipped below: five
    	// permissions at density 2.0 give 26 × 5 = 130 px.
    	permissionRows.clear();
    	// expanded height: 13dp for each permission
    	targetHeight = dpToPx(13) * array.size();
    	PackageManager pm = context.getPackageManager();
    	
    	Iterator<String> iterator = array.iterator();
    	while (iterator.hasNext()) {
        	PermissionInfo pmInfo;
    		PermissionGroupInfo pgmInfo;
    		String permissionKey = null;
    		String permissionDisplayName = null; 
    		String permissionDescription = null; 
    		int permissionIcon;
    		
    		// next() is also inside the try, so any failure for one element drops only that
    		// permission and the loop goes on. Examples are a non-String element, an unknown
    		// permission, an empty label failing at charAt(0), or a null description.
    		try {
    			permissionKey = iterator.next();
    			pmInfo = pm.getPermissionInfo(permissionKey, 0);
    			pgmInfo = pm.getPermissionGroupInfo(pmInfo.group, 0);
    			
    			permissionDisplayName = pmInfo.loadLabel(pm).toString();
    			// Only the first character is raised: "read contacts" becomes "Read contacts".
    			permissionDisplayName = Character.toUpperCase(permissionDisplayName.charAt(0)) + permissionDisplayName.substring(1);
    			permissionDescription = pmInfo.loadDescription(pm).toString();
    			permissionIcon = pgmInfo.icon;
    			boolean existed = false;	

    			// permissions of the same group share one row
    			Iterator<PermissionInfo2> i = permissionRows.iterator();
    	        // Rows are matched by the group's icon resource id, not its name. A merged row
    	        // keeps the description of its first permission and gains one label line per
    	        // permission, joined with CRLF.
    	        while (i.hasNext()) {
    	            PermissionInfo2 row = i.next();
    	            if (row.iconId == permissionIcon) {
    	                existed = true;
        				row.label = row.label + "\r\n" + permissionDisplayName;
        				break;
    	            }
    	        }
    	        
            	if (!existed) {
    				PermissionInfo2 permissionInfo2 = new PermissionInfo2(this);
    				permissionInfo2.icon = pgmInfo.loadIcon(pm);
    				permissionInfo2.iconId = pgmInfo.icon;
    				permissionInfo2.label = permissionDisplayName;
    				permissionInfo2.description = permissionDescription;
    				permissionRows.add(permissionInfo2);
    			}
    		} catch (Exception e) {}
    	}
    	
    	int permissionRowsLen = permissionRows.size();
    	if (permissionRows.isEmpty()) {
    		return;
    	}
    	
    	LinearLayout[] permTextRows = new LinearLayout[permissionRowsLen];
        ImageView[] permIcons = new ImageView[permissionRowsLen];
        TextView[] permDescs = new TextView[permissionRowsLen];
        // Rows are appended to permissionContainer, which RowClickListener must set to the tapped
        // row's container before calling this. Nothing is removed here; the container is emptied
        // only when a collapse reaches height 0.
        for (int l = 0; l < permissionRowsLen; l++) {
        	PermissionInfo2 row = permissionRows.get(l);
            View rowView = inflater.inflate(R.layout.log_child_listrow, null);   
            permTextRows[l] = ((LinearLayout) rowView.findViewById(R.id.ll_permission_row));  
            permIcons[l] = (ImageView) permTextRows[l].findViewById(R.id.iv_perm_icon);   
            permIcons[l].setImageDrawable(row.icon);
            permIcons[l].setBackgroundResource(R.drawable.permission_icon_highlight); 
            permDescs[l] = (TextView) permTextRows[l].findViewById(R.id.tv_permission);
            permDescs[l].setText(row.label);
            // The tag holds the row's index in permissionRows for the shared click listener.
            permDescs[l].setTag(l);
            permDescs[l].setOnClickListener(permissionClickListener); 
            permissionContainer.addView(permTextRows[l]); 	
        }
    }
    
    private View.OnClickListener permissionClickListener = new PermissionItemClickListener(this);
    /**
     * Direction read on each animation step: true grows the panel, false shrinks it.
     */
    boolean expanded;
    /**
     * Bound to the Looper of the thread that builds the adapter, so every posted step runs on that
     * thread.
     */
    Handler handler = new Handler();
    LinearLayout permissionContainer;
    Button uninstallButton; 
    Button forceStopButton; 
    RelativeLayout screenLayout;
    RelativeLayout descriptionBubble; 
    TextView descriptionText;
    View rootView;
    
    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PermissionViewHolder holder;
        
        // Only a new view is inflated and given a RowClickListener. A recycled view keeps both its
        // listener and its holder. This still works because the listener reads the position from
        // the container tag, which is rewritten below on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.log_listrow, null);
            holder = new PermissionViewHolder(this);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_app_label);
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_permission_container);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_permissions_arrow);
            holder.topSection = (RelativeLayout) convertView.findViewById(R.id.rl_section1);
            holder.uninstallButton = (Button) convertView.findViewById(R.id.btn_uninstall);
            holder.forceStopButton = (Button) convertView.findViewById(R.id.btn_force_stop);
            convertView.setOnClickListener(new RowClickListener(this, holder));
            convertView.setTag(holder);
        } else {
            holder = (PermissionViewHolder) convertView.getTag();
        } 
        LogEntry entry = items.get(position);
        RelativeLayout.LayoutParams permissionsParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
        // Resetting to 0 on every bind makes a recycled view that was expanded for another item
        // appear closed, and RowClickListener reads 0 as closed.
        permissionsParams.height=0;
        holder.container.setLayoutParams(permissionsParams);
        holder.container.setTag(position);
        holder.uninstallButton.setTag(position);
        holder.forceStopButton.setTag(position);
        holder.titleView.setText(entry.getExtra1());
        
        // An entry with a count of 1000 or more is drawn as a heading row, with no icon or arrow,
        // a dark background and centered 26 sp text across the full width.
        if (entry.getCount() >= 1000) {
        	holder.iconView.setImageDrawable(null);
        	holder.arrowIcon.setImageDrawable(null);
        	holder.topSection.setBackgroundColor(Color.parseColor("#F2292523")); 
            holder.titleView.setTextColor(Color.parseColor("#E0E0E0"));
            holder.titleView.setGravity(Gravity.CENTER);    
            holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.titleView.setPadding(0, dpToPx(10), 0, 0);
            // New params on each bind keep a recycled view from carrying over the RIGHT_OF and
            // CENTER_VERTICAL rules of an app row.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
             holder.titleView.setLayoutParams(layoutParams); 
             holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,26);   
        } else {
        	try {
        	    // The entry's network id is used as a package name; if no such package is
        	    // installed, the row has no icon.
        	    Drawable icon = packageManager.getApplicationIcon(entry.getNetworkId()); 
        	    holder.iconView.setImageDrawable(icon);
        	} catch (PackageManager.NameNotFoundException e) {
        	    holder.iconView.setImageDrawable(null);
        		e.printStackTrace();
            }
        	
        	holder.arrowIcon.setImageResource(R.drawable.permissions_arrow_down); 
            holder.titleView.setTextColor(context.getResources().getColor(R.color.popupMenuButtonText));
            holder.titleView.setGravity(Gravity.NO_GRAVITY);    
            holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.titleView.setPadding(dpToPx(5), 0, 0, 0);
             RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
             layoutParams.addRule(RelativeLayout.RIGHT_OF, holder.iconView.getId());
             layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
             holder.titleView.setLayoutParams(layoutParams);
             holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);  
            
        	// For example, 200 gives high, 120 medium and 75 medium-low, while 50 or less,
        	// negatives included, gives low.
        	int count = entry.getCount();
        	// Each band includes its upper bound: 150 is medium, 100 medium-low, 50 low.
        	if (count > 150) {
        	    holder.topSection.setBackgroundResource(R.drawable.alert_high_gradient);
        	} else if ((count <= 150) && (count > 100)) {
        	    holder.topSection.setBackgroundResource(R.drawable.alert_medium_gradient);
        	} else if ((count <= 100) && (count > 50)) {
        	    holder.topSection.setBackgroundResource(R.drawable.alert_medium_low_gradient);
        	} else {
        	    holder.topSection.setBackgroundResource(R.drawable.alert_low_gradient);
        	}
        }
        
    	// reset buttons visibility
        holder.uninstallButton.setVisibility(View.GONE);
        holder.forceStopButton.setVisibility(View.GONE);
 
        return convertView;
    }
}
