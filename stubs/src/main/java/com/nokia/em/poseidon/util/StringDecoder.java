/*
 * Replacement of the tool framework's text helper (outside code that cannot be had here).
 */
package com.nokia.em.poseidon.util;

public final class StringDecoder {
    private StringDecoder() {
    }

    /**
     * Returns the line without the white space around it.
     */
    public static String normalize(String line) {
        return line.trim();
    }
}
