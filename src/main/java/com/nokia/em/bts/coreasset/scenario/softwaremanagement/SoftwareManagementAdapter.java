package com.nokia.em.bts.coreasset.scenario.softwaremanagement;

/**
 * Told the state of the software the BTS took; does nothing unless overridden.
 */
public class SoftwareManagementAdapter {
    public void onStateChanged(int state) {
    }
}
