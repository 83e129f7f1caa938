/*
 * Holds a named event with int, float, string, audio path, volume and balance values; the name
 * must be non-null and is what toString returns.
 */
package model;

public class EventData2 {
	public final String name;
	public int intValue;
	public float floatValue;
	public String stringValue;
	public String audioPath;
	public float volume, balance;

	public EventData2 (String name) {
		if (name == null) throw new IllegalArgumentException("name cannot be null.");
		this.name = name;
	}

	public String toString () {
		return name;
	}
}
