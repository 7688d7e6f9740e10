package com.nokia.em.bts.coreasset.scenario.antennamanagement;

/**
 * Told how an order to an antenna unit ended.
 */
public interface AntennaTiltListener {
    void onCompleted();

    void onError(int code);
}
