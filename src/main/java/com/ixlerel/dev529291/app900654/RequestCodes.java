package com.ixlerel.dev529291.app900654;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents. Each call returns a code not returned before in this process,
 * so a new PendingIntent never replaces an earlier one with a matching intent.
 */
public final class RequestCodes {
    private static final AtomicInteger lastCode = new AtomicInteger();

    private RequestCodes() {
    }

    public static int next() {
        return lastCode.incrementAndGet();
    }
}
