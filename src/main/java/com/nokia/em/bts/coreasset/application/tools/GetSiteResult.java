/*
 * Holds the configuration read from a BTS and names the target after the host in the arguments.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.configuration.ConfigData;

/**
 * The site data of a BTS: its configuration with its units.
 */
public class GetSiteResult extends OperationResult {
    private ConfigData config;

    public void setArguments(ToolArguments arguments) {
        setTarget(arguments.getHost());
    }

    public void setConfig(ConfigData config) {
        this.config = config;
    }

    @Override
    public String toString() {
        // With no configuration set, the text form is only the base target and configuration
        // lines.
        return config == null ? super.toString() : super.toString() + config.getContainer();
    }
}
