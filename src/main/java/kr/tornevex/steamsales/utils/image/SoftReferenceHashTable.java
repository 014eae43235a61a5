/*
 * A map whose values are held through soft references, so the garbage collector may reclaim them
 * under memory pressure. put and remove return the previous value if it is still alive.
 */
package kr.tornevex.steamsales.utils.image;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftReferenceHashTable<K, V> {
	Hashtable<K, SoftReference<V>> mTable = new Hashtable<K, SoftReference<V>>();

	public V put(K key, V value) {
		SoftReference<V> old = mTable.put(key, new SoftReference<V>(value));
		if (old == null)
			return null;
		return old.get();
	}

	public V get(K key) {
		SoftReference<V> val = mTable.get(key);
		V ret = null;
		if (val == null)
			return null;
		ret = val.get();
		// A reclaimed value leaves an empty reference behind, so that entry is dropped here.
		if (ret == null)
			mTable.remove(key);
		return ret;
	}

	public V remove(K k) {
		SoftReference<V> v = mTable.remove(k);
		if (v == null)
			return null;
		return v.get();
	}
}
