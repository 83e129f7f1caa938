/*
 * Holds one event at a given time, tied to a required EventData2, with its own int, float, string,
 * volume and balance values that callers set; toString gives the data's name.
 */
package model;

public class Event2 {
	public final EventData2 data;
	public final float time;
	public int intValue;
	public float floatValue;
	public String stringValue;
	public float volume, balance;

	public Event2 (float time, EventData2 data) {
		if (data == null) throw new IllegalArgumentException("data cannot be null.");
		this.time = time;
		this.data = data;
	}

	public EventData2 getData () {
		return data;
	}

	public float getFloatValue() {
		return floatValue;
	}

	public int getIntValue() {
		return intValue;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setFloatValue(float floatValue) {
		this.floatValue = floatValue;
	}

	public String toString () {
		return data.name;
	}
}
