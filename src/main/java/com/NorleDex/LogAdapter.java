/*
 * Binds a list of LogEntry objects to rows of the log list, one row per entry in list order,
 * holding the caller's list by reference rather than copying it. getView reuses rows through
 * LogRowHolder and picks a device icon whose colour depends on whether extra2 is empty. For wifi
 * and most bluetooth rows it calls updateWhitelistButton, which queries the whitelist table for
 * the device and network ID and labels the allow button to match.
 */
package com.NorleDex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LogAdapter extends BaseAdapter
{
	private ArrayList<LogEntry> items;
	private LayoutInflater inflater;
	
	Context context;
	
	public LogAdapter(Context theContext, ArrayList<LogEntry> theEntries)
	{
		items = theEntries;
		inflater = LayoutInflater.from(theContext);
		
		context = theContext;
	}
	
    /**
     * Reads the network ID from the text after the first newline, with double quotes removed.
     * Without a newline the button stays hidden, as getView left it, and false is returned.
     * Example: "Home\n\"net1\"" gives net1.
     */
    public boolean updateWhitelistButton(LogRowHolder holder, String appsText, String device)
    {
    	boolean showButton = false;
    	String networkID = "";
    	
		int linePos = appsText.indexOf("\n");
		if(linePos != -1)
		{
			networkID = appsText.substring(linePos + 1).replaceAll("\"", "");
		}
    	
    	if(linePos != -1)
    	{
	        // A database helper is opened and closed on every call, so each wifi or bluetooth row
	        // bound costs one whitelist query.
	        AppLogDatabase db = new AppLogDatabase(context);
	  	 	SQLiteDatabase database = db.getWritableDatabase();
	  	 	
	        // Only existence matters, so LIMIT 1 caps the result at one row; zero rows means the
	        // pair is not whitelisted and the button offers to allow it.
	        Cursor c = database.rawQuery("SELECT * FROM whitelist WHERE " +
	        		                     "device = ? AND " +
	        		                     "networkID = ? " +
	        		                     "LIMIT 1", new String[] { device, networkID });
	
	        int devicesCount = c.getCount();
	        c.close();
	        
	        if(devicesCount == 0)
	        {
	        	holder.allowButton.setText(context.getResources().getString(R.string.whitelist_allow));
	        }
	        else
	        {
	        	holder.allowButton.setText(context.getResources().getString(R.string.whitelist_unallow));
	        }
	        
	        database.close(); 
	        db.close();
	        
	    	holder.allowButton.setVisibility(View.VISIBLE);
        
	    	showButton = true;
    	}
    	
    	return showButton;
    }

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so callers cannot tell rows apart by id and must use the
		// position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LogRowHolder holder;

		// A null convertView means no recycled row is available, so a new one is inflated and its
		// child views are cached in a holder stored as the row's tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.log_textrow, null);
			
			holder = new LogRowHolder(this);

			holder.icon = (ImageView) convertView.findViewById(R.id.iv_ss_icon);
			holder.extra1Label = (TextView) convertView.findViewById(R.id.tv_extra1_label);
			holder.extra2Label = (TextView) convertView.findViewById(R.id.tv_extra2_label);
			holder.dateLabel = (TextView) convertView.findViewById(R.id.tv_datetime_label);
			holder.allowButton = (Button) convertView.findViewById(R.id.tla_btn_allow);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (LogRowHolder) convertView.getTag();
		}
		
		LogEntry entry = items.get(position);

		// The position is rewritten on each bind because a recycled button may still carry the
		// position of the row it showed before.
		holder.allowButton.setTag(position);
		// A recycled row starts with the button hidden; only a wifi or bluetooth id shows it.
		holder.allowButton.setVisibility(View.INVISIBLE);
		
		String appsText = entry.getApps();
		
		String extra2Text = entry.getExtra2();
		
		// An empty extra2 selects the green icon set and any other value the red set; camera and
		// microphone rows only get an icon and never show the button.
		if(extra2Text.equals(""))
		{
			if(entry.getDevice().equals("camera"))
			{
				holder.icon.setImageResource(R.drawable.snapshot_camera_green);
			}
			if(entry.getDevice().equals("microphone"))
			{
				holder.icon.setImageResource(R.drawable.snapshot_mic_green);
			}
		    if(entry.getDevice().equals("bluetooth"))
		    {
		    	holder.icon.setImageResource(R.drawable.snapshot_bluetooth_green);
		    	
				// In the green branch the button is skipped only when the apps text equals the
				// bluetooth-started string exactly.
				if(!appsText.equals(context.getResources().getString(R.string.bluetooth_started)))
				{
					updateWhitelistButton(holder, appsText, entry.getDevice());
				}
				else
				{
			    	holder.allowButton.setVisibility(View.INVISIBLE);
				}
		    }
		    if(entry.getDevice().equals("wifi"))
		    {
		    	holder.icon.setImageResource(R.drawable.snapshot_wifi_green);
		    	
		    	updateWhitelistButton(holder, appsText, entry.getDevice());
		    }
		}
		else
		{
			if(entry.getDevice().equals("camera"))
			{
				holder.icon.setImageResource(R.drawable.snapshot_camera_red);
			}
			
			if(entry.getDevice().equals("microphone"))
			{
				holder.icon.setImageResource(R.drawable.snapshot_mic_red);
			}
			
		    if(entry.getDevice().equals("bluetooth"))
		    {
		    	holder.icon.setImageResource(R.drawable.snapshot_bluetooth_red);
		    	
				// In the red branch a mere occurrence of that string anywhere in the apps text is
				// enough to skip the button.
				if(appsText.indexOf(context.getResources().getString(R.string.bluetooth_started)) == -1)
				{
				    updateWhitelistButton(holder, appsText, entry.getDevice());
				}
				else
				{
			    	holder.allowButton.setVisibility(View.INVISIBLE);
				}
		    }
		    
		    if(entry.getDevice().equals("wifi"))
		    {
		    	holder.icon.setImageResource(R.drawable.snapshot_wifi_red);
		    	
		    	updateWhitelistButton(holder, appsText, entry.getDevice());
		    }		
		}
		
	    holder.extra1Label.setText(appsText);

		holder.extra2Label.setText(extra2Text);

		// Long.parseLong throws NumberFormatException for a date that is not a plain integer, so
		// every displayed entry needs a numeric date.
		long timestamp = Long.parseLong(entry.getDate());
		
		// Stored dates are seconds; multiplying by 1000 gives the milliseconds Date expects, so a
		// stored 90 becomes 90000 ms.
		String d = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US).format(new Date(timestamp * 1000));
		holder.dateLabel.setText(d);

		return convertView;
	}
}
