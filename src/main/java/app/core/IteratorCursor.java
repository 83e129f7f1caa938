package app.core;

import java.util.Iterator;

public class IteratorCursor {
	public Iterator i;

	// Keeping track of current Object
	public Object current = null;

	// Returns current Object
	public Object getCurrent() {
		return current;
	}

	public IteratorCursor(final Iterator<Object> i) {
		this.i = i;
	}

	// Moves an Iterator to the next position
	public boolean advance() {
		if (!i.hasNext())
			return false;

		current = i.next();

		return true;
	}

}
