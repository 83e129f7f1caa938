/*
 * Wraps a raw ArrayList with add, lookup, removal and iteration helpers. The list is public in
 * items, so callers can also change it directly, bypassing these methods.
 */
package app.core;

import java.util.ArrayList;

public class ObjectList {
    public ArrayList items;

    public ObjectList() {
        items = new ArrayList();
    }

    public ObjectList(int size) {
        items = new ArrayList(size);
    }

    /**
     * A null array throws NullPointerException on objects.length; null elements are added as they
     * are.
     */
    public ObjectList(Object objects[]) {
        items = new ArrayList();
        for (int i = 0; i < objects.length; i++) {
            add(objects[i]);
        }

    }

    public void add(Object obj) {
        items.add(obj);
    }

    public void addAll(ObjectList other) {
        for (int i = 0; i < other.size(); i++)
			add(other.get(i));

    }

    public boolean contains(Object obj) {
        return items.contains(obj);
    }

    public Object get(int pos) {
        return items.get(pos);
    }

    public IteratorCursor iterator() {
        return new IteratorCursor(items.iterator());
    }

    /**
     * Returns null both for an empty list and when the last element is itself null.
     */
    public Object last() {
        if (items.size() == 0) {
            return null;
        } else {
            return items.get(items.size() - 1);
        }
    }

    public void clear() {
        items.clear();
    }

    public void remove(Object obj) {
        items.remove(obj);
    }

    /**
     * The int overload removes by position, unlike remove(Object), which removes the first equal
     * element.
     */
    public void removeAt(int index) {
        items.remove(index);
    }

    public int size() {
        return items.size();
    }

    /**
     * The result is really a String[], so every item must be a String; any other type makes
     * System.arraycopy throw ArrayStoreException.
     */
    public Object[] toArray() {
        Object temp[] = items.toArray();
        String returnArr[] = new String[temp.length];
        System.arraycopy(temp, 0, returnArr, 0, temp.length);
        return returnArr;
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
