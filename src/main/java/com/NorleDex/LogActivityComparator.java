/*
 * Comparator that orders LogEntry objects by descending count: entries with counts 7 and 3 give 3
 * - 7 = -4, so the 7 entry sorts first.
 */
package com.NorleDex;

import java.util.Comparator;

class LogActivityComparator implements Comparator
{
	final LogActivity logActivity;
	
	LogActivityComparator(LogActivity theLogActivity)
	{
		logActivity = theLogActivity;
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
