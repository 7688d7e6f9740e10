package com.nokia.em.bts.coreasset.application.util;

/**
 * A status code with its message, as answered to a remote command that did not succeed.
 */
public class StatusResult {
    private final int code;
    private final String message;

    /**
     * Code and message are kept as given; nothing checks them.
     */
    public StatusResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
