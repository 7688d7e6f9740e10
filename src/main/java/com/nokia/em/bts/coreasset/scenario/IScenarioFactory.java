package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams.BackhaulParamsListener;
import com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams.NonOpBackhaulParams;

/**
 * Creates the scenarios that read and write the non-operational backhaul parameters.
 */
public interface IScenarioFactory {
    /**
     * Nothing is sent until the scenario is started; the listener hears the outcome on the
     * scenario's thread.
     */
    Scenario createGetScenario(BackhaulParamsListener listener, boolean planned);

    Scenario createSetScenario(BackhaulParamsListener listener, NonOpBackhaulParams params);
}
