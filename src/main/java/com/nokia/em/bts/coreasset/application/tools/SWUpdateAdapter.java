package com.nokia.em.bts.coreasset.application.tools;

/**
 * The software update listener that follows no step.
 */
public class SWUpdateAdapter implements SWUpdateListener {
}
