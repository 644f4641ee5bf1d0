package com.ixlerel.dev529291.app900654;

/**
 * Marker interface with no methods; ObjectArray implements it.
 */
public interface Poolable {}
