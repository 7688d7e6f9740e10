package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.configuration.ConfigData;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.poseidon.util.ToolParams;

import java.io.File;

/**
 * Copies the scenario file of the BTS to the path given in the tool parameters.
 */
public class FileExportTool extends ToolBase {
    private static final String[] STRINGS;


    /**
     * Runs the export, creating a context from the arguments when none is given.
     */
    @Override
    public OperationResult execute(OperationContext context_, ToolArguments arguments_,
	    ToolParams params_) {
	int flag_ = OperationResult.flag;
	applyParams(params_);
	boolean localContext_ = false;
	OperationContext context = context_;
	if (context == null) {
	    localContext_ = true;
	    context = createContext(arguments_.getHost(), arguments_.getUserName(), arguments_.getPassword(),
		    getConnectOptions(params_));
	}

	OperationResult result_ = new OperationResult();
	if (context.isEnabled()) {
	    ConfigData config = context.getConfig();
	    if (config == null) {
		config = readConfig(context.getConnection());
	    }

	    result_.setConfigInfo(getConfigInfo(config));
	    result_.setMessage(context.getMessage());
	    TiltScenario scenario_ = new TiltScenario(context.getConnection());
	    File scenarioFile = getScenarioData(context, scenario_);
	    if (scenarioFile != null) {
		File decryptedScenario = unpackFile(scenarioFile);
		String configPath_ = params_.getParameter(STRINGS[2]);

		if (configPath_ == null) {
		    configPath_ = "";
		    if (flag_ != 0) {
			configPath_ = configPath_ + PATH_SEPARATOR;
		    }
		} else {
		    configPath_ = configPath_ + PATH_SEPARATOR;
		}

		configPath_ = configPath_ + context.getMessage();
		configPath_ = configPath_ + STRINGS[1];
		copyFile(decryptedScenario, new File(configPath_));
		decryptedScenario.deleteOnExit();
		if (flag_ != 0) {
		    result_.setSuccess(false);
		    result_.setErrorCode(53);
		}

	    } else {
		result_.setSuccess(false);
		result_.setErrorCode(53);
	    }

	    releaseContext(context, localContext_);
	    if (flag_ == 0) {
		return result_;
	    }
	}

	reportFailure(result_, context);
	return result_;
    }

    /**
     * Returns the id of this tool.
     */
    @Override
    protected String getToolName() {

	return STRINGS[0];
    }
    static {
	String[] strings_ = new String[3];
	String[] sources_ = { "", "", "" };
	for (int index_ = 0; index_ < sources_.length; index_++) {
	    char[] chars_ = sources_[index_].toCharArray();
	    int y_ = 0;
	    while (chars_.length > y_) {
		int key_;
		switch (y_ % 5) {
		case 0:
		    key_ = 33;
		    break;
		case 1:
		    key_ = 98;
		    break;
		case 2:
		    key_ = 40;
		    break;
		case 3:
		    key_ = 90;
		    break;
		default:
		    key_ = 70;
		}
		chars_[y_] = (char) (chars_[y_] ^ key_);
		y_++;
	    }

	    String result_ = new String(chars_).intern();
	    strings_[index_] = result_;
	}
	STRINGS = strings_;
    }
}
