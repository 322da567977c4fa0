/*
 * Mutable holder for one value, which stays null when built without one.
 */
package eu.ixtator.core.utils;

public class Storage<T> {

	public T value;

	public Storage() {}

	public Storage(T value) {
		this.value = value;
	}

}
