package app.util;

import java.util.LinkedHashMap;

import app.download.KeyIterator;

/**
 * Insertion-ordered map from any object (a selectable target) to a value, with a key iterator and
 * the values as an array.
 */
public class Map2
{
	public final LinkedHashMap<Object, Object> map = new LinkedHashMap<Object, Object>();

	public Object get(Object key)
	{
		return map.get(key);
	}

	public Object put(Object key, Object value)
	{
		return map.put(key, value);
	}

	public boolean containsKey(Object key)
	{
		return map.containsKey(key);
	}

	public Object remove(Object key)
	{
		return map.remove(key);
	}

	public int size()
	{
		return map.size();
	}

	public void clear()
	{
		map.clear();
	}

	public KeyIterator keys()
	{
		return new KeyIterator(map.keySet().toArray());
	}

	public Object[] values()
	{
		return map.values().toArray();
	}
}
