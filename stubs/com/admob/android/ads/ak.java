/*
 * Stand-in for the ad SDK's settings class, which no registry serves: it keeps what the game hands
 * it and does nothing with it. No ads are requested.
 */
package com.admob.android.ads;

public final class ak {

    private static String publisherId;

    private ak() {
    }

    /** Takes the publisher id. */
    public static void b(final String id) {
        publisherId = id;
    }

    /** Called once after the id is set; the stand-in has nothing to start. */
    public static void c() {
    }
}
