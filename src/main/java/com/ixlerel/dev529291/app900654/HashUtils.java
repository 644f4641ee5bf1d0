package com.ixlerel.dev529291.app900654;

import java.util.Arrays;

public final class HashUtils {
    /**
     * Combines the seed with the elements' hash codes; a null array counts as 0.
     */
    public static int hash(int seed, Object[] values) {
        return 31 * seed + Arrays.hashCode(values);
    }
}
