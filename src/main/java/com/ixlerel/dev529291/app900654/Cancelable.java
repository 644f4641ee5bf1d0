/*
 * Declares cancellation, with a flag allowing interruption of running work.
 */
package com.ixlerel.dev529291.app900654;

public interface Cancelable {
    boolean cancel(boolean mayInterruptIfRunning);
}
