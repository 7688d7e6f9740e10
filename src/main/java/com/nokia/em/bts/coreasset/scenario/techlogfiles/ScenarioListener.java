package com.nokia.em.bts.coreasset.scenario.techlogfiles;

/**
 * Told the result code the BTS answered a parameter change with.
 */
public interface ScenarioListener {
    void onResponse(int resultCode);
}
