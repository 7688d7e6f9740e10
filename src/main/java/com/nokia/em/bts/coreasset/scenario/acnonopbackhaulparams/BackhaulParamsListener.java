package com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams;

/**
 * Told the answers of the BTS to reading and writing its non-operational backhaul parameters.
 */
public interface BackhaulParamsListener {
    void onParamsReceived(NonOpBackhaulParams params);

    void onSuccess(NonOpBackhaulParams params);

    void onRejected(int code);

    void onError(int code);
}
