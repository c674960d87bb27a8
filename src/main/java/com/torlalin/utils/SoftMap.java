/*
 * A map whose values are held through soft references, so the garbage collector may reclaim them
 * under memory pressure while the keys stay. Each value is wrapped in a MySoftValue registered
 * with queue. Once the collector clears a value it enqueues the wrapper, and clearNullMySoftValue
 * drains the queue and drops those keys from temp before get, containsKey and entrySet read the
 * map.
 */
package com.torlalin.utils;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * <b>类描述<b/></br> 自己写的软引用,注意判空就是了 Map<String, Object> testMap = new SoftMap<String,
 * Object>(); testMap.put("test", new
 * Object()); testMap.get("test");//返回null则代表这个值已经回收
 * 
 * @param <K>
 * @param <V>
 * 
 */
public class SoftMap<K, V> extends AbstractMap<K, V> {

    /**
     * Maps each key to its wrapped value; this is the only storage, and size, remove and clear
     * reach it through entrySet.
     */
    private HashMap<K, SoftMap<K, V>.MySoftValue<V>> temp = new HashMap<K, SoftMap<K, V>.MySoftValue<V>>();
    // 这个队列用了保存被回收的值
    private ReferenceQueue<V> queue = new ReferenceQueue<V>();

    /**
     * 
     * <b>类描述：</br> </b> 保存键的软引用值
     */
    private class MySoftValue<V> extends SoftReference<V>
    {
        /**
         * Kept so that a wrapper taken from the queue can say which map entry to remove.
         */
        Object key;

        public MySoftValue(Object key, V value,
                ReferenceQueue<V> queue)
        {
            // 传递一个队列给父类,系统会自动填充这个队列
            super(value, queue);
            this.key = key;
        }
    }

    public V put(K key, V value) {
        SoftMap<K, V>.MySoftValue<V> sr = new MySoftValue<V>(key, value,
                queue);
        // Replacing a key drops the old wrapper from temp; put returns null instead of the
        // previous value.
        this.temp.put(key, sr);
        return null;
    }

    public V get(Object key) {
        this.clearNullMySoftValue();
        SoftMap<K, V>.MySoftValue<V> sr = this.temp.get(key);
        // A value can be cleared before its wrapper is enqueued, so sr may exist while its
        // referent is already null.
        if (sr != null)
        {
            // 这里得到的可能是null
            return sr.get();
        }
        return null;
    }

    public boolean containsKey(Object key) {
        this.clearNullMySoftValue();
        SoftMap<K, V>.MySoftValue<V> sr = this.temp.get(key);
        if (sr != null)
        {
            // A key whose value was collected counts as absent even if it is still in temp.
            return sr.get() != null;
        }
        return false;
    }

    /**
     * The entries of temp, so that size, remove, clear and iteration see what put stored. A value
     * already collected is null.
     */
    public Set<Entry<K, V>> entrySet() {
        this.clearNullMySoftValue();
        return new AbstractSet<Entry<K, V>>() {
            public int size() {
                return temp.size();
            }

            public Iterator<Entry<K, V>> iterator() {
                final Iterator<Entry<K, SoftMap<K, V>.MySoftValue<V>>> it = temp.entrySet().iterator();
                return new Iterator<Entry<K, V>>() {
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public Entry<K, V> next() {
                        Entry<K, SoftMap<K, V>.MySoftValue<V>> e = it.next();
                        // Builds a detached SimpleEntry, so setValue on it does not change the
                        // map.
                        return new SimpleEntry<K, V>(e.getKey(), e.getValue().get());
                    }

                    public void remove() {
                        it.remove();
                    }
                };
            }
        };
    }

    // 通过队列的来收到通知，将HashMap里对应的值删掉
    private void clearNullMySoftValue()
    {
        // poll是从队列里取出这个对象,但不阻塞线程
        SoftMap<K, V>.MySoftValue<V> sr = (MySoftValue<V>) queue
                .poll();
        while (sr != null)
        {
            this.temp.remove(sr.key);
            sr = (MySoftValue<V>) queue.poll();
        }
    }

}
