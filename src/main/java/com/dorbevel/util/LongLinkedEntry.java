/*
 * A link of a LongHashMap bucket, storing its key as a primitive long and exposing it through
 * Map.Entry.
 */
package com.dorbevel.util;

import java.io.Serializable;
import java.util.Map;

/**
 * An entry of a LongHashMap bucket chain.
 */
public class LongLinkedEntry implements Map.Entry, Serializable {
	long key;
	Object value;
	/**
	 * The next entry of the same bucket, or null at the chain's end.
	 */
	LongLinkedEntry next;
	public LongLinkedEntry(long key, Object value, LongLinkedEntry next) {
		this.key = key;
		this.value = value;
		this.next = next;
	}
	public Object getKey() {
		// Boxes the primitive key at each call, as Map.Entry requires an Object.
		return Long.valueOf(key);
	}
	public Object getValue() {
		return value;
	}
	public Object setValue(Object value) {
		Object previousValue = this.value;
		this.value = value;
		return previousValue;
	}
}
