package com.draranor.mamabunz.Firebase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out notification IDs: each call returns a new one, also across threads.
 */
public class NotificationID {

    private static final AtomicInteger counter = new AtomicInteger(0);

    public static int getID() {
        return counter.incrementAndGet();
    }
}
