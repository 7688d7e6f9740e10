package com.nokia.em.bts.coreasset.scenario.btstests;

/**
 * Told how a reset of the BTS went: an event of the BTS, done, no answer (failure) or refused (error).
 */
public interface ScenarioListener {
    void onEvent(int event);

    void onDone();

    void onFailure(int code);

    void onError(int code);
}
