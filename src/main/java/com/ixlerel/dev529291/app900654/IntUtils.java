/*
 * Holds one static helper that reports whether two ints are exactly equal.
 */
package com.ixlerel.dev529291.app900654;

public final class IntUtils {
    public static boolean equal(int a, int b) {
        return a == b;
    }
}
