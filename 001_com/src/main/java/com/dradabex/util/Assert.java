package com.dradabex.util;

import com.dradabex.config.DebugConfig;

public class Assert {

    /**
     * Read once from DebugConfig when the class loads.
     */
    public static final boolean ON = DebugConfig.assertOn();

    /**
     * This is used by Assert.monitorHeld to determine if the system should
     * implement the behavior of monitorHeld(). It is usually set to the
     * same value of assertOn. For debugging reason, this value can only
     * be changed manually in the code temporarily.
     */
    public static final boolean MONITOR = false;

    /**
     * Fail the running of the system if the boolean value of the condition
     * is false.
     *
     * @param condition the condition to check
     * @param reason    the reason to show in the warning
     */
    public static void that(boolean condition, String reason) {
        if (!condition) {
            fail(reason);
        }
    }

    /**
     * This is to fail the system. Developer can call this function in
     * any place that should not be reached by the system. This function is
     * useful for assert the system exception that might leave system in a bad
     * state.
     *
     * @param reason the reason to show in the warning
     */
    public static void fail(String reason) {
        // Always throws, whatever ON is, after logging the reason.
        Log.error(reason);
        throw new AssertionError(reason);
    }

    /**
     * Does nothing while MONITOR is false. Otherwise it fails unless the current thread holds the
     * monitor of lock.
     */
    public static void monitorHeld(Object lock) {
        if(MONITOR) {
            that(Thread.holdsLock(lock),
                "Current Thread Holding the Object Lock is not consistent");
        }
    }
}
