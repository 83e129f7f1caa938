/*
 * Maps names to compact slot numbers within a fixed capacity, and keeps the largest count seen for
 * each name. names holds them in insertion order and indexMap gives the reverse lookup. Callers
 * check indexOf before add, then call updateMax.
 */
package app.telemetry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class StringIndex implements Serializable {

    public String name;
    /**
     * Number of slots in use; starts at 0 and is the next slot add fills.
     */
    public int size;
    public String[] names;
    public short[] counts;
    public HashMap indexMap;

    public StringIndex(int size, String name) {
        this.name = name;
        names = new String[size];
        counts = new short[size];
        indexMap = new HashMap();
    }

    /**
     * counts is reset as well, so reused slots start with no recorded maximum.
     */
    public void clear() {
        Arrays.fill(names, null);
        Arrays.fill(counts, (short) 0);
        indexMap.clear();
        size = 0;
    }

    public int indexOf(String name) {
        return indexMap.containsKey(name) ? (int) indexMap.get(name) : -1;
    }

    public void add(String name) {
        // A full index ignores the name, so indexOf keeps returning -1 for it. add does not check
        // for duplicates: a second add of the same name takes a new slot and repoints indexMap.
        if (size < names.length) {
            names[size] = name;
            indexMap.put(name, size);
            size++;
        }
    }

    public byte[] serialize() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ObjectOutputStream o = new ObjectOutputStream(b);
            o.writeObject(this);
            o.flush();
            byte[] ser = b.toByteArray();
            return ser;
        } catch (Exception e) { e.printStackTrace(); } finally {
            try {
                b.close();
            } catch (IOException e) {}
        }
        return null;
    }

    public void writeTo(ObjectOutputStream oos) {
        try {
            oos.writeObject(this);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void updateMax(String name, int count) {
        int index = indexOf(name);
        // Keeps the maximum: counts of 5 then 3 leave 5. The count is narrowed to short when
        // stored.
        if (counts[index] < count) {
            counts[index] = (short) count;
        }
    }
}
