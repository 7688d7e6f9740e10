/*
 * Replacement of the BTS link library's message text helpers (outside code that cannot be had here).
 * encrypt is a stand-in: the BTS's file encryption cannot be had, so it makes no encrypted copy.
 */
package com.nokia.em.bts.rp.master.tool;

import java.io.File;
import java.nio.charset.StandardCharsets;

public final class MessageTextUtil {
    private MessageTextUtil() {
    }

    public static String toText(byte[] payload) {
        return new String(payload, StandardCharsets.UTF_8);
    }

    /**
     * Returns the encrypted copy of the file, or null when none can be made, as here.
     */
    public static File encrypt(File file) {
        return null;
    }

    public static boolean delete(File file) {
        return file.delete();
    }
}
