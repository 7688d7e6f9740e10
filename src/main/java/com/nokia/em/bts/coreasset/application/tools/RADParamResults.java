/*
 * Records whether the RAD parameter change at each address succeeded and prints one line per
 * address after the base text.
 */
package com.nokia.em.bts.coreasset.application.tools;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Whether the RAD parameter change at each address succeeded.
 */
public class RADParamResults extends OperationResult {
    private final Map<String, Boolean> results = new LinkedHashMap<String, Boolean>();

    public void addResult(String address, boolean changed) {
        // An address added twice keeps its first position but shows the last outcome, for example
        // adding ("a", true) and then ("a", false) prints "address a: failed".
        results.put(address, changed);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(super.toString());
        for (Map.Entry<String, Boolean> result : results.entrySet()) {
            text.append("address ").append(result.getKey()).append(result.getValue() ? ": changed" : ": failed").append('\n');
        }
        return text.toString();
    }
}
