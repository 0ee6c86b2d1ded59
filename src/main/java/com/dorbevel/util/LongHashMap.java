/*
 * Maps primitive long keys to objects using an array of buckets, each a singly linked chain of
 * LongLinkedEntry nodes. A key's bucket is its low 32 bits with the sign bit cleared, modulo the
 * array length. put adds new nodes at the head of a chain and grows the array once the entry count
 * exceeds the bucket count. The Object-keyed Map methods unbox any Number to long and call the
 * long overloads. The inner entry set and iterator walk the same array, which lets AbstractMap's
 * derived operations work.
 */
package com.dorbevel.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

public class LongHashMap extends AbstractMap implements Serializable {
	/**
	 * Visits buckets in index order and each chain from head to tail. entry is the next node to
	 * return, and previousEntry is the node returned last, which remove() deletes by key.
	 */
	public class LongHashMapEntrySetIterator implements Iterator {
		private int pos;
		private LongLinkedEntry previousEntry;
		private LongLinkedEntry entry;
		public LongHashMapEntrySetIterator() {
			if (LongHashMap.this.entries[0] != null)
				entry = LongHashMap.this.entries[0];
			else
				getNextEntry();
		}
		public Object next() {
			if (entry == null)
				throw new NoSuchElementException();
			LongLinkedEntry entry = this.entry;
			getNextEntry();
			return entry;
		}
		public void remove() {
			if (previousEntry == null)
				throw new NoSuchElementException();
			LongHashMap.this.remove(previousEntry.key);
			previousEntry = null;
		}
		public boolean hasNext() {
			return entry != null;
		}
		/**
		 * Follows the current chain first. Otherwise it scans pos forward to the next non-empty
		 * bucket, and sets entry to null once past the end.
		 */
		private void getNextEntry() {
			previousEntry = entry;
			if (entry != null && entry.next != null)
				entry = entry.next;
			else {
				do {
					if (++pos >= LongHashMap.this.entries.length) {
						entry = null;
						return;
					}
				} while (LongHashMap.this.entries[pos] == null);
				entry = LongHashMap.this.entries[pos];
			}
		}
	}
	public class LongHashMapEntrySet extends AbstractSet {
		public Iterator iterator() {
			return new LongHashMapEntrySetIterator();
		}
		public int size() {
			return LongHashMap.this.size;
		}
	}
	private LongLinkedEntry[] entries;
	private int size;
	/**
	 * Used only as the growth multiplier; growth is triggered when size passes entries.length,
	 * which means an average of one entry per bucket.
	 */
	private final float loadFactor = 2f;
	public LongHashMap() {
		this.entries = new LongLinkedEntry[100];
	}
	/**
	 * initialSize must be at least 1. With 0, the modulo in get and put divides by zero and the
	 * iterator's entries[0] access fails.
	 */
	public LongHashMap(int initialSize) {
		this.entries = new LongLinkedEntry[initialSize];
	}
	public Set entrySet() {
		return new LongHashMapEntrySet();
	}
	/**
	 * Non-Number keys return null. A null key is not caught, so unboxing it throws
	 * NullPointerException.
	 */
	public Object get(Object key) {
		try {
			return get(((Number) key).longValue());
		}
		catch (ClassCastException e) {
			return null;
		}
	}
	public Object get(long key) {
		// For example, key 5000000000 casts to 705032704, and modulo 100 lands in bucket 4. Keys
		// that differ by a multiple of 2^32 share a bucket, but the full-key comparison below
		// still tells them apart.
		int pos = (((int) key) & 0x7FFFFFFF) % entries.length;
		LongLinkedEntry entry = entries[pos];
		while (entry != null) {
			if (entry.key == key)
				return entry.value;
			entry = entry.next;
		}
		return null;
	}
	/**
	 * Unlike get and remove, a non-Number key is not caught here, so it throws ClassCastException.
	 */
	public Object put(Object key, Object value) {
		return put(((Number) key).longValue(), value);
	}
	public Object put(long key, Object value) {
		int pos = (((int) key) & 0x7FFFFFFF) % entries.length;
		LongLinkedEntry entry = entries[pos];
		if (entry != null) {
			do {
				if (entry.key == key) {
					Object previousValue = entry.value;
					entry.value = value;
					return previousValue;
				}
			} while ((entry = entry.next) != null);
			entry = entries[pos];
		}
		size++;
		// Puts the new node in front of the old chain head, which the loop has reset to
		// entries[pos].
		entries[pos] = new LongLinkedEntry(key, value, entry);
		// With the default 100 buckets, the 101st distinct key makes size 101, and the array grows
		// to 202 buckets.
		if (size > entries.length)
			setHashSize((int) (size * loadFactor));
		return null;
	}
	public Object remove(Object key) {
		try {
			return remove(((Number) key).longValue());
		}
		catch (ClassCastException e) {
			return null;
		}
	}
	/**
	 * Unlinks the matching node from its chain, or replaces the bucket head, and returns that
	 * node's value. Returns null when the key is absent.
	 */
	public Object remove(long key) {
		int pos = (((int) key) & 0x7FFFFFFF) % entries.length;
		if (entries[pos] != null) {
			LongLinkedEntry previousEntry = null;
			LongLinkedEntry entry = entries[pos];
			do {
				if (entry.key == key) {
					size--;
					if (previousEntry != null)
						previousEntry.next = entry.next;
					else
						entries[pos] = entry.next;
					return entry.value;
				}
				previousEntry = entry;
				entry = entry.next;
			} while (entry != null);
		}
		return null;
	}
	public int size() {
		return size;
	}
	/**
	 * Rehashes by relinking the existing nodes into the new array without copying them, which
	 * reverses their order within each chain.
	 */
	public void setHashSize(int length) {
		if (length == entries.length)
			return;
		if (length < 1)
			throw new IllegalArgumentException("Invalid length");
		LongLinkedEntry entries[] = this.entries;
		LongLinkedEntry newEntries[] = new LongLinkedEntry[length];

		for (int i = 0; i < entries.length; i++) {
			if (entries[i] == null)
				continue;
			LongLinkedEntry next = entries[i];
			while (next != null) {
				LongLinkedEntry entry = next;
				next = entry.next;
				int pos = (((int) entry.key) & 0x7FFFFFFF) % length;
				entry.next = newEntries[pos];
				newEntries[pos] = entry;
			}
		}
		this.entries = newEntries;
	}

	/**
	 * Returns the live bucket array, not a copy. A later resize replaces it, so any reference kept
	 * from before no longer reflects the map.
	 */
	public LongLinkedEntry[] getEntries() {
		return entries;
	}
}
