/*
 * Pool subclass that creates ObjectArray instances with poolSize as their capacity and empties
 * them in clearObject.
 */
package com.ixlerel.dev529291.app900654;

import android.support.v7.widget.RecyclerView;

public final class ObjectArrayPool extends ObjectPool {
	public RecyclerView.AdapterDataObserver observer;
	private int poolSize;
	@Override
	protected final Object create() {
		return new ObjectArray(poolSize);
	}

	@Override
	protected final void clearObject(Object obj) {
		ObjectArray objectArray = (ObjectArray) obj;
		if (objectArray.elements != null) {
			// Nulls slots from the top down until size reaches zero; e.g. size 3 clears 2, 1, then
			// 0, and the array itself is kept.
			while (objectArray.size > 0)
				objectArray.elements[--objectArray.size] = null;
		}
	}

	@Override
	protected final Object[] newArray(int size) {
		return new ObjectArray[size];
	}

}
