package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.message.ResultMessage;
import com.nokia.em.bts.coreasset.scenario.ScenarioFactory;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.poseidon.util.ToolParams;
import com.nokia.em.poseidon.util.file.FileUtils;

import java.io.IOException;
import java.util.Map;

/**
 * The base of the tools that commission a BTS: they fetch the BTS's RAML template, write a
 * commissioning file from it, have the BTS run the file and read its results.
 */
public abstract class CommissioningSingle extends ToolBase {
    private static final String KEEP_FILES_PARAM = "keepFiles";
    private static final String RESTART_PARAM = "restartConnection";

    /** Whether the commissioning file is kept after the run. */
    protected boolean keepFiles;
    /** Whether the link to the BTS is opened anew after the run. */
    protected boolean restartConnection;
    /** Set when the BTS did not run the commissioning file. */
    protected boolean aborted;

    /**
     * Only aborted is cleared here. keepFiles and restartConnection are read again in applyParams.
     */
    @Override
    protected void reset() {
        aborted = false;
    }

    @Override
    protected void applyParams(ToolParams params) {
        super.applyParams(params);
        keepFiles = params.getBoolean(KEEP_FILES_PARAM);
        restartConnection = params.getBoolean(RESTART_PARAM);
    }

    /**
     * Returns the host of the BTS being commissioned.
     */
    protected abstract String getSiteName();

    /**
     * Ends a run on a parameter the tool cannot use.
     */
    protected OperationResult error(FeedbackResult result, String message) {
        ToolLog.error(message);
        result.setSuccess(false);
        result.setMessage(message);
        // Code 3 marks a parameter the tool cannot use.
        result.setErrorCode(3);
        return result;
    }

    /**
     * Fetches the commissioning template of the BTS, a RAML document.
     */
    protected String getHeader(OperationContext context, TiltScenario scenario) throws IOException {
        ResultMessage answer = scenario.request(ScenarioFactory.order("template", null));
        if (ScenarioFactory.resultOf(answer) != ScenarioFactory.RESULT_OK) {
            throw new IOException("No commissioning template from " + context.getName());
        }
        return answer.getContent();
    }

    protected String getScenarioFileName(boolean allowed, String btsName) {
        // For example, btsName "site1" gives "site1-commissioning.raml" when allowed and
        // "site1-commissioning-restricted.raml" otherwise.
        return btsName + (allowed ? "-commissioning.raml" : "-commissioning-restricted.raml");
    }

    /**
     * Has the BTS run the commissioning file under the code.
     */
    protected void runScenario(String path, TiltScenario scenario, int code, CommissioningResults results) {
        ResultMessage answer;
        try {
            // The file content is escaped and sent with the code. readResults must be called with
            // the same code to get this run's results.
            answer = scenario.request(ScenarioFactory.order("commission", ScenarioFactory.escape(FileUtils.readFile(path)), "code", code));
        } catch (IOException e) {
            ToolLog.error("Cannot read " + path, e);
            // An unreadable file counts as an aborted run, and the results are left unchanged.
            aborted = true;
            return;
        }
        // Only a missing answer aborts the run. An answer with any other result is not an abort,
        // but completed stays false.
        aborted = answer == null;
        results.setCompleted(answer != null && answer.getResult() == ScenarioFactory.RESULT_OK);
        if (aborted) {
            ToolLog.error("The BTS did not run " + path);
        }
    }

    /**
     * Reads the results of the commissioning run under the code.
     */
    protected void readResults(CommissioningResults results, TiltScenario scenario, int code) {
        // A RESULT_OK answer leaves the results untouched. Any other result becomes their error
        // code and message.
        int result = ScenarioFactory.resultOf(scenario.request(ScenarioFactory.order("commissionResults", null, "code", code)));
        if (result != ScenarioFactory.RESULT_OK) {
            results.setErrorCode(result);
            results.setMessage(getErrorText(result));
        }
    }

    protected void stopConnection(OperationContext context) {
        context.getConnection().disconnect();
        ToolLog.info("Closed the link to " + getSiteName());
    }

    /**
     * Opens a new link to the BTS, or returns null when it cannot be reached.
     */
    protected BtsConnection openConnection(String user, String password, Map<String, String> options) {
        // The link is opened to getSiteName(), not to the host of the current context.
        return createContext(getSiteName(), user, password, options).getConnection();
    }
}
