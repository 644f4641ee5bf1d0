package com.ixlerel.dev529291.app900654;

/**
 * Marker interface with no methods for the elements an ObjectArray holds.
 */
public interface PoolItem {}
