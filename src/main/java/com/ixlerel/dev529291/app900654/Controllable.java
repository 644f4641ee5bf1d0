/*
 * Contract for something that reports whether it runs and can stop.
 */
package com.ixlerel.dev529291.app900654;

public interface Controllable {
    boolean isRunning();

    void stop();
}
