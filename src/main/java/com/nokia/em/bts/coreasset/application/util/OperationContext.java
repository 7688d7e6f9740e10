/*
 * Holds the per-operation state that the tools read: the BTS connection, an optional cached
 * ConfigData, a message string and assorted flags and labels. Each tool shown checks isEnabled
 * before doing any work, uses getConfig when it is set and copies getMessage into its result.
 * FileExportTool also puts the message into the exported file name. Each construction increments
 * ToolLog.counter while ToolBase.tracing is set.
 */
package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.coreasset.application.tools.ToolBase;
import com.nokia.em.bts.coreasset.configuration.ConfigData;
import com.nokia.em.bts.rp.master.connection.BtsConnection;

/**
 * Carries mutable operation state through tool execution.
 */
public class OperationContext {
    private BtsConnection connection;
    private boolean ready;
    private boolean active;
    private boolean paused;
    /**
     * Starts true; when it is false the tools skip their work and go straight to reportFailure.
     */
    private boolean enabled;
    private boolean dirty;
    private boolean forced;
    private String name;
    /**
     * Null until set; it ends up in each tool's result and, for the export, in the target file
     * name.
     */
    private String message;
    private boolean verbose;

    /**
     * Null until set; the tools then read the config over the connection and do not store it back
     * here.
     */
    private ConfigData config;

    private String label;

    private String title;


    private ModelType handler;


    public OperationContext() {
	ready = true;
	active = true;
        paused = false;
	enabled = true;
        dirty = false;
        forced = false;
        name = null;
        verbose = false;
        message = null;
	config = null;
	// Label and title start as empty strings, while name and message start as null.
	label = "";
	title = "";
	// ToolLog.counter is static, so it counts the contexts built across all instances while
	// tracing is on.
	if (ToolBase.tracing) {
	    ToolLog.counter++;
	}
    }

    public void setConnection(BtsConnection connection) {
	this.connection = connection;
    }

    public BtsConnection getConnection() {
	return connection;
    }

    public void setReady(boolean ready) {
	this.ready = ready;
    }

    public boolean isReady() {
	return ready;
    }

    public void setActive(boolean active) {
	this.active = active;
    }

    public boolean isActive() {
	return active;
    }

    public void setPaused(boolean paused) {
	this.paused = paused;
    }

    public boolean isPaused() {
	return paused;
    }

    public void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }

    public boolean isEnabled() {
	return enabled;
    }

    public void setForced(boolean forced) {
	this.forced = forced;
    }

    public boolean isForced() {
	return forced;
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public boolean isVerbose() {
	return this.verbose;
    }

    public void setVerbose(final boolean verbose) {
	this.verbose = verbose;
    }

    public String getMessage() {
	return message;
    }

    public void setMessage(String message) {
	this.message = message;
    }

    public void setConfig(ConfigData config) {
	this.config = config;
    }

    public ConfigData getConfig() {
	return config;
    }

    public void setLabel(String label) {
	this.label = label;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public String getLabel() {
	return label;
    }

    public String getTitle() {
	return title;
    }

    public boolean isDirty() {
	return dirty;
    }

    public void setDirty(boolean dirty) {
	this.dirty = dirty;
    }

    public ModelType getHandler() {
        return handler;
    }

    public void setHandler(final ModelType handler) {
        this.handler = handler;
    }
}
