package com.nokia.em.bts.coreasset.scenario.antennamanagement;

/**
 * The base of the tools' antenna tilt listeners.
 */
public abstract class AntennaTiltCallback implements AntennaTiltListener {
}
