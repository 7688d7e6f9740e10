/*
 * Replacement of the tool framework's RAML document model (outside code that cannot be had here).
 */
package com.nokia.em.poseidon.frameworks.raml;

import java.util.ArrayList;
import java.util.List;

/**
 * A resource of a RAML document: its attributes, specification and requests.
 */
public class RamlResource extends RamlNode {

    public RamlResource() {
        super("resource");
    }

    public void setSpecification(RamlSpecification specification) {
        setChild(specification);
    }

    public void addRequest(HttpRequest request) {
        children.add(request);
    }

    /**
     * Returns the requests of the method.
     */
    public List<HttpRequest> getRequests(String method) {
        List<HttpRequest> requests = new ArrayList<HttpRequest>();
        for (HttpRequest request : childrenOf(HttpRequest.class)) {
            if (method.equalsIgnoreCase(request.getMethod())) {
                requests.add(request);
            }
        }
        return requests;
    }
}
