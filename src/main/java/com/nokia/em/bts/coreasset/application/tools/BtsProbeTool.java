/*
 * Probes a BTS and reports whether it answered. execute sets a 120000 timeout, applies the params,
 * gets a context (building one from the host and credentials if none is passed) and reads the
 * config when the context has none. It then runs probeBts with the config's BTS id. probeBts opens
 * a scenario, sends one ScenarioMessage, waits for an acknowledgement and then a result, and
 * deletes the scenario before returning. A false probe, a nonzero OperationResult.flag or an
 * exception sets error code 69, and the context is released before the method returns.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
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
 * Sends a scenario message to the BTS and checks the replies it gets back.
 */
public class BtsProbeTool extends ToolBase {
    /**
     * Table filled by the static initializer: index 0 is the tool name, and indexes 1 to 3 are log
     * prefixes that the host is appended to.
     */
    private static final String[] STRINGS;

    /**
     * Runs the probe, creating a context from the arguments when none is given.
     */
    @Override
    public OperationResult execute(OperationContext context,
	    ToolArguments arguments, ToolParams params) {
	// probeBts passes this timeout to each of its two receiveFromBTS calls.
	timeout = 120000;
	applyParams(params);
	String host = arguments.getHost();
	boolean localContext = false;

	// Tells releaseContext whether this call created the context.
	if (context == null) {
	    localContext = true;
	    context = createContext(host,
		    arguments.getUserName(), arguments.getPassword(), getConnectOptions(params));
	}

	OperationResult result = new OperationResult();
	if (context.isEnabled()) {
	    BtsConnection connection = context.getConnection();
	    ConfigData config = context.getConfig();
	    if (config == null) {
		config = readConfig(connection);
	    }


	    result.setConfigInfo(getConfigInfo(config));
	    result.setMessage(context.getMessage());
	    try {
		// The BTS id comes from the config that was either cached on the context or just read over
		// the connection.
		boolean reached = probeBts(connection, config.getBtsId());
		if (reached) {
		    ToolLog.info(STRINGS[2] + host);
		}
		// A probe that succeeded still counts as a failure when the shared OperationResult.flag is
		// nonzero, so both the info and error lines can be logged.
		if (!reached || OperationResult.flag != 0) {
		    ToolLog.error(STRINGS[1] + host);
		    result.setSuccess(false);
		    result.setErrorCode(69);
		}
	    }
	    catch (Exception e) {
		// Any exception from the probe gets the same error code as a failed probe, so the context
		// is still released below.
		ToolLog.error(STRINGS[3] + host, e);
		result.setSuccess(false);
		result.setErrorCode(69);
	    }

	    releaseContext(context, localContext);
	    // A nonzero flag falls through to reportFailure, as does a disabled context, which skips
	    // all the work above.
	    if (OperationResult.flag == 0) {
		return result;
	    }

	}

	reportFailure(result, context);
	return result;
    }

    /**
     * Returns true only if the first reply is an accepted BtsAckMessage and the second reply is
     * either null or a ResultMessage whose result equals ScenarioFactory.RESULT_OK. A non-ack
     * first reply or a rejected ack returns false.
     */
    private boolean probeBts(BtsConnection connection, int btsId) {
	int scenarioId = connection.createScenario();
	ScenarioMessage scenarioMessage = new ScenarioMessage(scenarioId, btsId,
		7, 13);
	connection.sendToBTS(scenarioMessage);
	BtsMessage btsMessage = connection.receiveFromBTS(scenarioId, timeout);
	if (btsMessage instanceof BtsAckMessage) {
	    if (!((BtsAckMessage) btsMessage).isAccepted()) {
		connection.deleteScenario(scenarioId);
		return false;
	    }

	    // The second receive on the same scenario id waits for the result, and the scenario is
	    // deleted before that reply is examined.
	    btsMessage = connection.receiveFromBTS(scenarioId, timeout);
	    connection.deleteScenario(scenarioId);
	    if (btsMessage instanceof ResultMessage) {
		int resultCode = ((ResultMessage) btsMessage).getResult();
		return resultCode == ScenarioFactory.RESULT_OK;
	    }
	    else if (btsMessage == null) {
		return true;
	    }
	    else {
		connection.deleteScenario(scenarioId);
		return false;
	    }
	}
	else {
	    connection.deleteScenario(scenarioId);
	    return false;
	}
    }

    static {
	// Each source string has every character XOR-ed with a key picked by its position modulo 5,
	// then interned. For example, position 7 gives 7 % 5 = 2, which selects key 36.
	String[] strings_ = new String[4];
	String[] sources_ = { "", "", "", "" };
	for (int index_ = 0; index_ < sources_.length; index_++) {
	    char[] chars_ = sources_[index_].toCharArray();
	    int y_ = 0;
	    while (chars_.length > y_) {
		int key_;
		switch (y_ % 5) {
		case 0:
		    key_ = 14;
		    break;
		case 1:
		    key_ = 93;
		    break;
		case 2:
		    key_ = 36;
		    break;
		case 3:
		    key_ = 89;
		    break;
		default:
		    key_ = 34;
		}
		chars_[y_] = (char) (chars_[y_] ^ key_);
		y_++;
	    }

	    String result_ = new String(chars_).intern();
	    strings_[index_] = result_;
	}
	STRINGS = strings_;
    }

    /**
     * Returns the id of this tool.
     */
    @Override
    protected String getToolName() {
	return STRINGS[0];
    }

}
