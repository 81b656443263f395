/*
 * Converts a Calendar's time of day into minutes or seconds since midnight; for example, 10:05:30
 * gives 605 and 36330.
 */
package InterGest.util;

import java.util.Calendar;

public class Horloge {
	public static int getMinutesOfDay(Calendar c) {
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	public static int getSecondsOfDay(Calendar c) {
		return getMinutesOfDay(c) * 60 + c.get(Calendar.SECOND);
	}
}
