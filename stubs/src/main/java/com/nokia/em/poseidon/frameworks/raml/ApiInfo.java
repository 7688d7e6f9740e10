/*
 * Replacement of the tool framework's RAML document model (outside code that cannot be had here).
 */
package com.nokia.em.poseidon.frameworks.raml;

/**
 * What a resource's API is: build, description, version, date and the least version it works with.
 */
public class ApiInfo extends RamlNode {

    public ApiInfo() {
        super("apiInfo");
    }

    public void setBuild(String build) {
        attributes.put("build", build);
    }

    public void setDescription(String description) {
        attributes.put("description", description);
    }

    public void setVersion(String version) {
        attributes.put("version", version);
    }

    public void setDate(String date) {
        attributes.put("date", date);
    }

    public void setMinVersion(String minVersion) {
        attributes.put("minVersion", minVersion);
    }
}
