package eu.ixtator.core.task;

import java.text.SimpleDateFormat;

/**
 * A point in time in whole seconds since the epoch; Task schedules by it.
 */
public class Date {

	private long seconds = System.currentTimeMillis() / 1000L;

	/**
	 * Moves this date forward by a duration such as "30s", "10m", "1h" or "2d".
	 */
	public Date add(String duration) throws NumberFormatException {
		long amount = Long.parseLong(duration.substring(0, duration.length() - 1));
		switch (duration.charAt(duration.length() - 1)) {
			case 's':
				seconds += amount;
				break;
			case 'm':
				seconds += amount * 60L;
				break;
			case 'h':
				seconds += amount * 3600L;
				break;
			case 'd':
				seconds += amount * 86400L;
				break;
			default:
				throw new NumberFormatException("Unknown unit in " + duration);
		}
		return this;
	}

	public long raw() {
		return seconds;
	}

	public long toMillis() {
		return seconds * 1000L;
	}

	public boolean before(Date other) {
		return seconds < other.seconds;
	}

	public String rawString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(toMillis()));
	}
}
