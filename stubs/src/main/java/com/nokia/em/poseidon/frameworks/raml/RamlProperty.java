/*
 * Replacement of the tool framework's RAML document model (outside code that cannot be had here).
 */
package com.nokia.em.poseidon.frameworks.raml;

/**
 * A property: its parameters.
 */
public class RamlProperty extends RamlNode {

    public RamlProperty() {
        super("property");
    }

    public void addParameter(RamlParameter parameter) {
        children.add(parameter);
    }

    /**
     * Returns the parameter of the name, or null.
     */
    public RamlParameter getParameter(String name) {
        for (RamlParameter parameter : childrenOf(RamlParameter.class)) {
            if (name.equals(parameter.getName())) {
                return parameter;
            }
        }
        return null;
    }
}
