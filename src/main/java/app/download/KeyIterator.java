/*
 * Walks a fixed array of keys in order; index is the cursor shared by hasNext, next and reset.
 */
package app.download;

import java.util.Iterator;

/**
 * Iterates over the keys of a map (hasNext/next), with reset to start over.
 */
public class KeyIterator implements Iterator<Object>
{
	public Object[] keys;
	public int index;

	public KeyIterator(Object[] keys)
	{
		// A null array gives an iterator with no keys.
		this.keys = keys == null ? new Object[0] : keys;
	}

	public KeyIterator(Iterable<?> keys)
	{
		java.util.ArrayList<Object> list = new java.util.ArrayList<Object>();
		for (Object k : keys)
			list.add(k);
		// The iterable is copied up front, so keys added to it later are not seen.
		this.keys = list.toArray();
	}

	@Override
	public boolean hasNext()
	{
		return index < keys.length;
	}

	@Override
	public Object next()
	{
		if (index >= keys.length)
			throw new java.util.NoSuchElementException();
		return keys[index++];
	}

	public void reset()
	{
		index = 0;
	}
}
