/*
 * Gives application startup a single entry point, with no work behind it.
 */
package com.lb.library.startup;

public final class StartupHelper {

    private StartupHelper() {
    }

    /**
     * Called once from Application.onCreate. It has nothing to do.
     */
    public static void initialize() {
    }
}
