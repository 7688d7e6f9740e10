/*
 * Replacement of the tool framework's parameter set (outside code that cannot be had here).
 */
package com.nokia.em.poseidon.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of a tool run, each name with its values in the order given.
 */
public class ToolParams {
    private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

    public void setParameter(String name, List<String> parameterValues) {
        values.put(name, parameterValues);
    }

    /**
     * Returns all values of the parameter, or null when it is not given.
     */
    public List<String> getValues(String name) {
        return values.get(name);
    }

    /**
     * Returns the first value of the parameter, or null when it is not given.
     */
    public String getParameter(String name) {
        List<String> parameterValues = values.get(name);
        return parameterValues == null || parameterValues.isEmpty() ? null : parameterValues.get(0);
    }

    public String getParam(String name) {
        return getParameter(name);
    }

    public String getValue(String name) {
        return getParameter(name);
    }

    public String get(String name) {
        return getParameter(name);
    }

    public String getString(String name) {
        return getParameter(name);
    }

    public boolean getBoolean(String name) {
        return Boolean.parseBoolean(getParameter(name));
    }

    public boolean contains(String name) {
        return values.containsKey(name);
    }

    public boolean hasFlag(String name) {
        return contains(name);
    }
}
