/*
 * Sorts LogEntry objects from highest count to lowest; comparing counts 2 and 9 returns 9 - 2 = 7,
 * placing the 9 entry first.
 */
package com.NorleDex;

import java.util.Comparator;

class TrackingAppsComparator implements Comparator
{
	final TrackingApps trackingApps;
	
	TrackingAppsComparator(TrackingApps theTrackingApps)
	{
		trackingApps = theTrackingApps;
	}
	
    public int compareCounts(LogEntry entry1, LogEntry entry2)
    {
        return entry2.getCount() - entry1.getCount();
    }

	@Override
	public int compare(Object obj1, Object obj2)
	{
		return compareCounts((LogEntry)obj1, (LogEntry)obj2);
	}
}
