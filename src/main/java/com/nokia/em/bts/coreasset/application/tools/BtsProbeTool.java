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
    private static final String[] STRINGS;

    /**
     * Runs the probe, creating a context from the arguments when none is given.
     */
    @Override
    public OperationResult execute(OperationContext context_,
	    ToolArguments arguments_, ToolParams params_) {
	int flag_ = OperationResult.flag;
	timeout = 120000;
	applyParams(params_);
	String host_ = arguments_.getHost();
	boolean localContext_ = false;
	OperationContext context = context_;

	if (context == null) {
	    localContext_ = true;
	    context = createContext(host_,
		    arguments_.getUserName(), arguments_.getPassword(), getConnectOptions(params_));
	}

	OperationResult result_ = new OperationResult();
	if (context.isEnabled()) {
	    BtsConnection connection_ = context.getConnection();
	    ConfigData config = context.getConfig();
	    if (config == null) {
		config = readConfig(connection_);
	    }


	    result_.setConfigInfo(getConfigInfo(config));
	    result_.setMessage(context.getMessage());
	    try {
		boolean reached_ = probeBts(connection_, config.getBtsId());
		if (reached_) {
		    ToolLog.info(STRINGS[2] + host_);
		}
		if (!reached_ || flag_ != 0) {
		    ToolLog.error(STRINGS[1] + host_);
		    result_.setSuccess(false);
		    result_.setErrorCode(69);
		}
	    }
	    catch (Exception e) {
		ToolLog.error(STRINGS[3] + host_, e);
		result_.setSuccess(false);
		result_.setErrorCode(69);
	    }

	    releaseContext(context, localContext_);
	    if (flag_ == 0) {
		return result_;
	    }

	}

	reportFailure(result_, context);
	return result_;
    }

    private boolean probeBts(BtsConnection connection, int byteSet) {
	int scenarioId_ = connection.createScenario();
	ScenarioMessage scenarioMessage = new ScenarioMessage(scenarioId_, byteSet,
		7, 13);
	connection.sendToBTS(scenarioMessage);
	BtsMessage btsMessage_ = connection.receiveFromBTS(scenarioId_, timeout);
	if (btsMessage_ instanceof BtsAckMessage) {
	    if (!((BtsAckMessage) btsMessage_).isAccepted()) {
		connection.deleteScenario(scenarioId_);
		return false;
	    }

	    btsMessage_ = connection.receiveFromBTS(scenarioId_, timeout);
	    connection.deleteScenario(scenarioId_);
	    if (btsMessage_ instanceof ResultMessage) {
		int resultCode_ = ((ResultMessage) btsMessage_).getResult();
		return resultCode_ == ScenarioFactory.RESULT_OK;
	    }
	    else if (btsMessage_ == null) {
		return true;
	    }
	    else {
		connection.deleteScenario(scenarioId_);
		return false;
	    }
	}
	else {
	    connection.deleteScenario(scenarioId_);
	    return false;
	}
    }

    static {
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
