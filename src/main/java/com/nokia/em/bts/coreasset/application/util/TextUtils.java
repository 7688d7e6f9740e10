package com.nokia.em.bts.coreasset.application.util;

public final class TextUtils {
    private TextUtils() {
    }

    /**
     * Tells whether the text holds anything but white space.
     */
    public static boolean hasText(String text) {
        // Null, empty and space-only texts give false. trim also drops control characters.
        return text != null && !text.trim().isEmpty();
    }
}
