/*
 * Keeps a queue of ready-made objects for each class. pushInstance and prefill create instances by
 * reflection and append them to a list stored under the Class. popInstance removes and returns the
 * oldest instance, or null when the class has no list or its list is empty.
 */
package app.core;

public class InstancePool
{
    public KeyValueStore pool;
    public boolean active = false;
    public InstancePool()
    {
        pool = new KeyValueStore();
    }

    public void prefill(Class cls, int amount) throws IllegalAccessException, InstantiationException
    {
        pushInstances(cls, amount);
    }

    public final void pushInstance(Class cls) throws IllegalAccessException, InstantiationException
    {
        // newInstance needs an accessible no-argument constructor. If it throws, the exception
        // propagates and nothing is added.
        Object obj = cls.newInstance();
        if(!pool.containsKey(cls))
        {
            pool.put(cls, new ObjectList());
        }
        ((ObjectList)pool.get(cls)).add(obj);
    }

    public final void pushInstances(Class cls, int amount) throws IllegalAccessException, InstantiationException
    {
        for(int x=0;x<amount;x++)
        {
            pushInstance(cls);
        }
    }

    public Object popInstance(Class cls)
    {
        if(!pool.containsKey(cls)) return null;
        ObjectList queue = (ObjectList)pool.get(cls);
        if(queue.size()==0) return null;
        // Taking from the front means instances come out in the order they were pushed.
        Object instance = queue.get(0);
        queue.removeAt(0);
        return instance;
    }
}
