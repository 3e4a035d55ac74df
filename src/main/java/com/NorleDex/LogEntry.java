/*
 * Plain holder for one log row, filled through setters and read back through getters with no
 * checks or defaults, so unset strings stay null.
 */
package com.NorleDex;

import java.util.ArrayList;

public class LogEntry
{
	private int rowId;
	private int count;
	/**
	 * Unix time in seconds kept as a decimal string; LogAdapter parses it with Long.parseLong and
	 * multiplies by 1000, so it must be numeric.
	 */
	private String date;
	private String device;
	private String apps;
	private String extra1;
	/**
	 * LogAdapter treats an empty value as the green icon case and anything else as red, so it must
	 * not be null when the entry is displayed.
	 */
	private String extra2;
	private String networkId;
	private ArrayList entries;
	private boolean allowed;
	private boolean active;
	
	public void setRowId(int theRowId)
	{
		rowId = theRowId;
	}
	public void setDate(String theDate)
	{
		date = theDate;
	}
	public void setEntries(ArrayList theEntries)
	{
		entries = theEntries;
	}
	public void setAllowed(boolean theAllowed)
	{
		allowed = theAllowed;
	}
	public boolean isAllowed()
	{
		return allowed;
	}
	public int getRowId()
	{
		return rowId;
	}	
	public void setCount(int theCount)
	{
		count = theCount;
	}	
	public void setExtra1(String theExtra1)
	{
		extra1 = theExtra1;
	}	
	public void setActive(boolean theActive)
	{
		active = theActive;
	}
	public String getDate()
	{
		return date;
	}	
	public void setDevice(String theDevice)
	{
		device = theDevice;
	}	
	public String getExtra1()
	{
		return extra1;
	}	
	public void setApps(String theApps)
	{
		apps = theApps;
	}	
	public String getDevice()
	{
		return device;
	}	
	public void setExtra2(String theExtra2)
	{
		extra2 = theExtra2;
	}	
	public String getApps()
	{
		return apps;
	}
	public void setNetworkId(String theNetworkId)
	{
		networkId = theNetworkId;
	}	
	public String getExtra2()
	{
		return extra2;
	}
	public ArrayList getEntries()
	{
		return entries;
	}	
	public int getCount()
	{
		return count;
	}	
	public String getNetworkId()
	{
		return networkId;
	}
	public boolean isActive()
	{
		return active;
	}
}
