/*
 * Replacement of the BTS link library's notification listener (outside code that cannot be had here).
 */
package com.nokia.em.bts.rp.master.connection;

import com.nokia.em.bts.rp.master.message.BtsMessage;

/**
 * Told the notifications of the BTS, on the link's reader thread.
 */
public interface BtsNotificationListener {
    void btsNotificationReceived(BtsMessage message);
}
