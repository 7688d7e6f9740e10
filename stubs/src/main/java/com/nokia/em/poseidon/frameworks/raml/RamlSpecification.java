/*
 * Replacement of the tool framework's RAML document model (outside code that cannot be had here).
 */
package com.nokia.em.poseidon.frameworks.raml;

/**
 * The specification of a resource: its API information.
 */
public class RamlSpecification extends RamlNode {

    public RamlSpecification() {
        super("specification");
    }

    public void setApiInfo(ApiInfo apiInfo) {
        setChild(apiInfo);
    }
}
