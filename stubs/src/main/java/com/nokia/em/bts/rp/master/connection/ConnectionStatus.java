/*
 * Replacement of the BTS link library's connection states (outside code that cannot be had here).
 */
package com.nokia.em.bts.rp.master.connection;

public final class ConnectionStatus {
    public static final int CS_DISCONNECTED = 0;
    public static final int CS_CONNECTED = 1;
    /** The BTS is back and running its software. */
    public static final int CS_BTS_SW_VERSION = 2;

    private ConnectionStatus() {
    }
}
