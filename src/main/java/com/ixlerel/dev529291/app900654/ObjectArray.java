/*
 * Holds a count and a slot array of PoolItem references, plus the capacity passed at construction
 * (10 by default). Equality and hashing are based on the count and the slot array, and toString
 * lists only the counted slots. ObjectArrayPool creates these arrays and empties them for reuse.
 */
package com.ixlerel.dev529291.app900654;

import java.util.Arrays;

/**
 * An array of pooled items with a requested capacity.
 */
public final class ObjectArray implements Poolable {
	private int capacity;
	PoolItem[] elements;
	int size;
	public ObjectArray() {
		this(10);
	}

	public ObjectArray(int capacity) {
		this.capacity = capacity;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null)
			return false;
		if (!getClass().equals(obj.getClass()))
			return false;
		ObjectArray objectArray = (ObjectArray) obj;
		// Arrays.equals compares every slot, including those past size, and treats two null arrays
		// as equal.
		return IntUtils.equal(size, objectArray.size)
			&& Arrays.equals(elements, objectArray.elements);
	}

	@Override
	public final int hashCode() {
		return HashUtils.hash(size + 851, elements);
	}

	@Override
	public final String toString() {
		String result = getClass().getName() + "{";
		// Prints only the first size slots; e.g. size 2 with slots [null, a] gives the class name
		// followed by {0:null, 1:a}.
		for (int index = 0; index < size; index++) {
			if (index > 0) {
				result += ", ";
			}
			if (elements[index] == null) {
				result += index + ":null";
			} else {
				result += index + ":" + elements[index].toString();
			}
		}
		return result + "}";
	}

}
