/*
 * Orders LogEntry objects by count, highest first, through the raw Comparator interface.
 */
package com.NorleDex;

import java.util.Comparator;

class AppInfoComparator implements Comparator {
	final Scanner owner;

	AppInfoComparator(Scanner owner) {
		this.owner = owner;
	}

	/**
	 * Counts 5 for entry1 and 3 for entry2 give 3 - 5 = -2, so entry1 sorts first.
	 */
	public int compareApps(LogEntry entry1, LogEntry entry2) {
		return entry2.getCount() - entry1.getCount();
	}

	@Override
	public int compare(final Object obj1, final Object obj2) {
		return compareApps((LogEntry) obj1, (LogEntry) obj2);
	}
}
