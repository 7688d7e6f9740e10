/*
 * Replacement of the BTS link library's connection listener (outside code that cannot be had here).
 */
package com.nokia.em.bts.rp.master.connection;

/**
 * Told when the link to the BTS drops and when it is back. Each callback does nothing unless overridden.
 */
public interface ConnectionInfoListener {
    default void onConnectionStateChange(int state, int reason) {
    }

    default void onUserLoginChange(int state) {
    }

    default void onConnectionStatus(String uniId, int status, String message) {
    }
}
