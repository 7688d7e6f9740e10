/*
 * Checks that a base station answers by sending it one scenario message and waiting for an
 * acknowledgement and then a result. execute reuses the caller's OperationContext or builds one
 * from the tool arguments, and reads the configuration if the context holds none. It then passes
 * the connection and station id to checkScenario. A failed check or any exception marks the result
 * unsuccessful with error code 69, and a context that is not enabled is handed to reportFailure.
 * The log and tool-name texts come from lookupStrings, which the static block unmasks once when
 * the class loads.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.configuration.ConfigData;
import com.nokia.em.bts.coreasset.message.ResultMessage;
import com.nokia.em.bts.coreasset.message.ScenarioMessage;
import com.nokia.em.bts.coreasset.scenario.ScenarioFactory;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsAckMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.util.ToolParams;

/**
 * Tool to check BTS connectivity.
 */
public class ConnectionCheckTool extends ToolBase {

    /**
     * Holds the texts in masked form. After the static block runs, each slot holds its unmasked,
     * interned form, and the code below refers to each text by its fixed index.
     */
    private static final String lookupStrings[] = {
            "*6|O\007", "0.\n?", ",0 eM\024dRe+YY2!l}m", "lF_u"
    };

    static {
        for (int i = 0; i < lookupStrings.length; i++) {
            lookupStrings[i] = decode(lookupStrings[i]);
        }
    }

    /**
     * Unmasks a stored string (each character is XOR-ed with a position dependent value).
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask repeats every five character positions, so position 7 uses the same mask as
            // position 2. XOR with the same mask is its own inverse, which means one pass unmasks
            // the text.
            switch (i % 5) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 120;
                    break;
                case 3:
                    mask = 108;
                    break;
                default:
                    mask = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes every equal unmasked text share one String instance.
        return new String(chars).intern();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public OperationResult execute(OperationContext context, ToolArguments ta,
            ToolParams toolParams) {
        // The default is assigned before applyParams runs, so applyParams can still overwrite it.
        // checkScenario later uses this value as the wait for the acknowledgement.
        timeout = 120000;
        applyParams(toolParams);

        String bts = ta.getHost();
        // Set to true only when this call creates the context itself. It is passed to
        // releaseContext so that a context made here is told apart from one the caller supplied.
        boolean autoDestroyContext = false;
        OperationContext operationContext = context;
        if (operationContext == null) {
            operationContext = createContext(bts, ta.getUserName(), ta.getPassword(), getConnectOptions(toolParams));
            autoDestroyContext = true;
        }

        OperationResult result = new OperationResult();
        if (operationContext.isEnabled()) { // we are connected
            BtsConnection conn = operationContext.getConnection();
            ConfigData configData = operationContext.getConfig();
            // Falls back to reading the configuration over the connection when the context has not
            // cached it.
            if (configData == null) {
                configData = readConfig(conn);
            }
            result.setConfigInfo(getConfigInfo(configData));
            result.setTarget(operationContext.getName());

            try {
                // If configData is still null here, this call throws and the catch block below
                // turns that into error code 69.
                int btsId = configData.getBtsId();
                if (checkScenario(conn, btsId)) {
                    ToolLog.info(lookupStrings[1] + bts);
                } else {
                    ToolLog.error(lookupStrings[3] + bts);
                    result.setSuccess(false);
                    result.setErrorCode(69);
                }
            } catch (Exception e) {
                ToolLog.error(lookupStrings[2] + bts, e);
                result.setSuccess(false);
                result.setErrorCode(69);
            }

            // The context is released only on the connected path. A disabled context goes straight
            // to reportFailure.
            releaseContext(operationContext, autoDestroyContext);
        } else {
            reportFailure(result, operationContext);
        }

        return result;
    }

    /**
     * Creates a scenario id, sends one ScenarioMessage for btsId, and waits up to timeout for a
     * BtsAckMessage. An accepted acknowledgement leads to a second receive, given no timeout
     * argument, which succeeds on RESULT_OK or on a null message. Every other outcome deletes the
     * scenario and returns false.
     */
    private boolean checkScenario(BtsConnection bts, int btsId) {
        int scenario = bts.createScenario();
        ScenarioMessage scenarioMsg = new ScenarioMessage(scenario, btsId, 7,
                12);
        bts.sendToBTS(scenarioMsg);

        // Wait for an ack message
        BtsMessage message = bts.receiveFromBTS(scenario, timeout);
        if (message instanceof BtsAckMessage) {
            BtsAckMessage ackMessage = (BtsAckMessage) message;
            if (ackMessage.isAccepted()) { // the scenario was handled without
                // problems, wait for result
                message = bts.receiveFromBTS(scenario);
                bts.deleteScenario(scenario);

                if (message instanceof ResultMessage) {
                    ResultMessage resultMsg = (ResultMessage) message;
                    return (resultMsg.getResult() == ScenarioFactory.RESULT_OK);
                } else {
                    // A null at this point is counted as success, because the accepted
                    // acknowledgement already showed that the link works.
                    if (message == null) { // receive timed out, returning true,
                        // since connection is working
                        return true;
                    }
                    bts.deleteScenario(scenario);
                }
            } else {
                bts.deleteScenario(scenario);
            }
        } else {
            bts.deleteScenario(scenario);
        }

        // Reached on a rejected acknowledgement, a message that is not an acknowledgement, or a
        // non-result reply.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getToolName() {
        return lookupStrings[0];
    }
}
