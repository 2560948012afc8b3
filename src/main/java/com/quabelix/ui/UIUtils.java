/*
 * Reads the operating system name once, in lower case, for platform checks.
 */
package com.quabelix.ui;

public final class UIUtils {

    /**
     * When os.name is missing, the value is "" and both flags are false.
     */
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();
    public static final boolean IS_MAC_OS = OS_NAME.startsWith("mac");
    public static final boolean IS_WINDOWS = OS_NAME.startsWith("windows");

    private UIUtils() {
    }
}
