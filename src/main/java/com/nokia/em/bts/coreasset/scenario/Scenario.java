package com.nokia.em.bts.coreasset.scenario;

/**
 * An exchange with the BTS that runs on its own thread once started and then tells its listener.
 */
public class Scenario {
    private final Runnable exchange;
    private Thread thread;

    public Scenario(Runnable exchange) {
        this.exchange = exchange;
    }

    public void start() {
        // Each call starts a new daemon thread, so calling it twice runs the exchange twice. The
        // thread never keeps the JVM alive.
        thread = new Thread(exchange, "scenario");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Stops waiting for the BTS: the exchange ends as cancelled.
     */
    public void abort() {
        // Does nothing before start.
        if (thread != null) {
            thread.interrupt();
        }
    }
}
