/*
 * Tests the bit with value 8 in a flag word: hasFlag(12) is true, hasFlag(4) is false.
 */
package com.ixlerel.dev529291.app900654;

public final class FlagUtils {
	public static boolean hasFlag(int flags) {
		return (flags & 8) != 0;
	}
}
