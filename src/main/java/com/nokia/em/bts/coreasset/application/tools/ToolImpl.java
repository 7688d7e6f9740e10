package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.poseidon.util.ToolParams;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Supplier;

/**
 * A tool as the start and the remote server know it: its name, the runs of its {@link ToolBase}
 * and the report on their results.
 */
public class ToolImpl {
    private final String name;
    private final Supplier<ToolBase> factory;
    /**
     * All fields are null until setArguments is called.
     */
    private ToolArguments arguments = new ToolArguments(null, null, null);
    private OperationResult result;

    /**
     * A tool whose subclass creates its ToolBase.
     */
    public ToolImpl(String name) {
        // With no factory, createToolBase must be overridden. Otherwise runOperation throws
        // NullPointerException.
        this(name, null);
    }

    public ToolImpl(String name, Supplier<ToolBase> factory) {
        this.name = name;
        this.factory = factory;
    }

    public String getToolName() {
        return name;
    }

    public String getName() {
        return name;
    }

    /**
     * Unless overridden, the description is the name.
     */
    public String getDescription() {
        return getName();
    }

    public String getFileTag() {
        return name;
    }

    /**
     * Sets the arguments of the runs that are given no context.
     */
    public void setArguments(ToolArguments arguments) {
        this.arguments = arguments;
    }

    /**
     * Runs the tool once. With a context, the run takes the BTS host from it.
     */
    public OperationResult runOperation(OperationContext context, ToolParams params) {
        // A new ToolBase is made for every run, so no field of an earlier run carries over.
        ToolBase tool = createToolBase();
        tool.reset();
        // With a context, only its name is passed as the host. User and password are null.
        ToolArguments runArguments = context == null ? arguments : new ToolArguments(context.getName(), null, null);
        OperationResult operationResult = tool.execute(context, runArguments, params);
        // Each run replaces the result kept for the summary and the details.
        handleResult(operationResult);
        return operationResult;
    }

    protected ToolBase createToolBase() {
        return factory.get();
    }

    protected void handleResult(OperationResult result) {
        this.result = result;
    }

    public String getResultSummary() {
        // Empty before the first run. A result without a message gives null.
        return result == null ? "" : result.getMessage();
    }

    public String getDetails() {
        // The text "null" before the first run.
        return String.valueOf(result);
    }

    protected List<String> readLines(String path) throws IOException {
        // Read as UTF-8. A file with bytes that are not valid UTF-8 throws an IOException.
        return Files.readAllLines(Paths.get(path));
    }
}
