/*
 * Measures wall-clock time since start(), and before start() the elapsed time counts from the
 * epoch.
 */
package eu.ixtator.core.utils;

public class Timer {

	protected long millis = 0L;

	public Timer start() {
		millis = System.currentTimeMillis();
		return this;
	}

	public long getTimeMillis() {
		return System.currentTimeMillis() - millis;
	}

	public String getTime() {
		// For example, 1500 ms gives "1.5s".
		return getTimeMillis() / 1000d + "s";
	}

}
