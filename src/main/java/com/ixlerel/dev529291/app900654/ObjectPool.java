package com.ixlerel.dev529291.app900654;

/**
 * Keeps released objects for reuse. Subclasses create new objects, clear released ones and make
 * the typed array that holds the free ones.
 */
public abstract class ObjectPool {
    private Object[] free;
    private int count;

    /**
     * A free object, or a new one when none is free.
     */
    public Object acquire() {
        if (count == 0)
            return create();
        Object obj = free[--count];
        free[count] = null;
        return obj;
    }

    /**
     * Clears the object and keeps it for a later acquire; the store doubles when full.
     */
    public void release(Object obj) {
        clearObject(obj);
        if (free == null || count == free.length) {
            Object[] grown = newArray(count * 2 + 4);
            if (free != null)
                System.arraycopy(free, 0, grown, 0, count);
            free = grown;
        }
        free[count++] = obj;
    }

    protected abstract Object create();

    protected abstract void clearObject(Object obj);

    protected abstract Object[] newArray(int size);
}
