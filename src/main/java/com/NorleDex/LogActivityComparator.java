package com.NorleDex;

import java.util.Comparator;

class LogActivityComparator implements Comparator
{
	final LogActivity logActivity;
	
	LogActivityComparator(LogActivity theLogActivity)
	{
		logActivity = theLogActivity;
	}
	
    /**
     * Sorts by count, highest first. The subtraction can overflow for extreme counts of opposite
     * sign.
     */
    public int compareCounts(LogEntry entry1, LogEntry entry2)
    {
        return entry2.getCount() - entry1.getCount();
    }

	@Override
	public int compare(Object arg0, Object arg1)
	{
		return compareCounts((LogEntry)arg0, (LogEntry)arg1);
	}
}
