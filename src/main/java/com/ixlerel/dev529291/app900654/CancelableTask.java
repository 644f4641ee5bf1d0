/*
 * Subtype of Cancelable that adds no members of its own.
 */
package com.ixlerel.dev529291.app900654;

public interface CancelableTask extends Cancelable {}
