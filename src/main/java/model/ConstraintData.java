/*
 * Base for named constraint data; the name must be non-null and is what toString returns.
 */
package model;

public abstract class ConstraintData {
	public int order;
	public final String name;
	public boolean skinRequired;

	public ConstraintData (String name) {
		if (name == null) throw new IllegalArgumentException("name cannot be null.");
		this.name = name;
	}

	public String toString () {
		return name;
	}
}
