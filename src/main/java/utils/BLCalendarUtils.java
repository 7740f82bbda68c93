/*
 * Counts the completed years between two calendars.
 */
package utils;

import java.util.Calendar;

public class BLCalendarUtils {
	/**
	 * Whole years from first to last, e.g. the age of someone born on first at the date last.
	 */
	public static int getDiffYears(Calendar first, Calendar last) {
		int diff = last.get(Calendar.YEAR) - first.get(Calendar.YEAR);
		// Subtracts one while last's month and day still fall before first's. Example: with first
		// on day 15 and last on day 14 of the same month, 24 years apart, the result is 24 - 1 =
		// 23. Time of day is ignored.
		if (last.get(Calendar.MONTH) < first.get(Calendar.MONTH)
				|| (last.get(Calendar.MONTH) == first.get(Calendar.MONTH)
				&& last.get(Calendar.DATE) < first.get(Calendar.DATE))) {
			diff--;
		}
		return diff;
	}
}
