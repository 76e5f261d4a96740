package com.brasatec.android.sdk.helpers;

public final class Preconditions {

    private Preconditions() {}

    /**
     * Throws IllegalArgumentException with the message when the condition does not hold.
     */
    public static void checkArg(final boolean condition, final String message) {
        // The caller builds the message before the check, even when the condition holds.
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
