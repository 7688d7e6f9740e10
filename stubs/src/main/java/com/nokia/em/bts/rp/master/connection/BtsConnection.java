/*
 * Replacement of the BTS link library (outside code that cannot be had here): a TCP link to the BTS
 * at the host, on the port of the system property bts.port (default 7700), carrying serialized messages.
 */
package com.nokia.em.bts.rp.master.connection;

import com.nokia.em.bts.rp.master.message.BtsMessage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * The link to one BTS. Replies are routed by scenario id to {@link #receiveFromBTS}; notifications go to
 * the subscribed listeners on the link's reader thread. When the BTS drops the link, the link is opened
 * again until it is disconnected, and the connection listeners are told.
 */
public class BtsConnection {
    /** The option that sets the wait of {@link #receiveFromBTS(int)}, in ms. */
    public static final String RECEIVE_TIMEOUT = "receiveTimeout";
    public static final String PORT_PROPERTY = "bts.port";
    public static final int DEFAULT_PORT = 7700;

    private static final Logger LOGGER = Logger.getLogger(BtsConnection.class);

    private final String host;
    private final long receiveTimeout;
    private final Map<Integer, BlockingQueue<BtsMessage>> scenarios = new ConcurrentHashMap<Integer, BlockingQueue<BtsMessage>>();
    private final List<BtsNotificationListener> notificationListeners = new CopyOnWriteArrayList<BtsNotificationListener>();
    private final List<ConnectionInfoListener> connectionListeners = new CopyOnWriteArrayList<ConnectionInfoListener>();
    private final AtomicInteger lastScenarioId = new AtomicInteger(BtsMessage.NOTIFICATION);
    private volatile Socket socket;
    private volatile ObjectOutputStream out;
    private volatile boolean connected;
    private volatile boolean closed;

    public BtsConnection(String host, Map<String, String> options) throws IOException {
        this.host = host;
        String wait = options == null ? null : options.get(RECEIVE_TIMEOUT);
        receiveTimeout = wait == null ? 60000 : Long.parseLong(wait);
        open();
    }

    private void open() throws IOException {
        Socket link = new Socket(host, Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
        out = new ObjectOutputStream(link.getOutputStream());
        out.flush();
        ObjectInputStream in = new ObjectInputStream(link.getInputStream());
        socket = link;
        connected = true;
        Thread reader = new Thread(() -> read(in), "bts-link-" + host);
        reader.setDaemon(true);
        reader.start();
    }

    private void read(ObjectInputStream in) {
        try {
            while (true) {
                BtsMessage message = (BtsMessage) in.readObject();
                if (message.getScenarioId() == BtsMessage.NOTIFICATION) {
                    for (BtsNotificationListener listener : notificationListeners) {
                        listener.btsNotificationReceived(message);
                    }
                } else {
                    BlockingQueue<BtsMessage> queue = scenarios.get(message.getScenarioId());
                    if (queue != null) {
                        queue.add(message);
                    }
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            connected = false;
        }
        if (!closed) {
            LOGGER.info("The link to " + host + " dropped");
            for (ConnectionInfoListener listener : connectionListeners) {
                listener.onConnectionStateChange(ConnectionStatus.CS_DISCONNECTED, 0);
            }
            reopen();
        }
    }

    private void reopen() {
        while (!closed) {
            try {
                Thread.sleep(1000);
                open();
                LOGGER.info("The link to " + host + " is back");
                for (ConnectionInfoListener listener : connectionListeners) {
                    listener.onConnectionStateChange(ConnectionStatus.CS_CONNECTED, 0);
                    listener.onUserLoginChange(ConnectionStatus.CS_CONNECTED);
                    listener.onConnectionStatus(host, ConnectionStatus.CS_BTS_SW_VERSION, null);
                }
                return;
            } catch (IOException e) {
                // the BTS is not back yet
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public int createScenario() {
        int scenarioId = lastScenarioId.incrementAndGet();
        scenarios.put(scenarioId, new LinkedBlockingQueue<BtsMessage>());
        return scenarioId;
    }

    public void deleteScenario(int scenarioId) {
        scenarios.remove(scenarioId);
    }

    public synchronized void sendToBTS(BtsMessage message) {
        try {
            out.writeObject(message);
            out.flush();
            out.reset();
        } catch (IOException e) {
            LOGGER.warn("Cannot send to " + host + ": " + e.getMessage());
        }
    }

    public BtsMessage receiveFromBTS(int scenarioId) {
        return receiveFromBTS(scenarioId, receiveTimeout);
    }

    /**
     * Returns the next reply of the scenario, or null when none comes in the wait.
     */
    public BtsMessage receiveFromBTS(int scenarioId, long timeout) {
        BlockingQueue<BtsMessage> queue = scenarios.get(scenarioId);
        try {
            return queue == null ? null : queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public void subscribeNotification(BtsNotificationListener listener) {
        notificationListeners.add(listener);
    }

    public void unsubscribeNotification(BtsNotificationListener listener) {
        notificationListeners.remove(listener);
    }

    public void addConnectionInfoListener(ConnectionInfoListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionInfoListener(ConnectionInfoListener listener) {
        connectionListeners.remove(listener);
    }

    public boolean isBTSConnected() {
        return connected;
    }

    public void disconnect() {
        closed = true;
        connected = false;
        try {
            socket.close();
        } catch (IOException e) {
            LOGGER.warn("Cannot close the link to " + host + ": " + e.getMessage());
        }
    }
}
