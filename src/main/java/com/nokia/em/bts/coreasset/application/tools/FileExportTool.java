/*
 * Exports a BTS scenario file. execute gets or builds a context, reads the config if the context
 * lacks one, and fetches the scenario file through getScenarioData using a TiltScenario on the
 * context's connection. The file is unpacked and copied to a target path made from an optional
 * directory parameter, the context message and a suffix from STRINGS. A missing scenario file or a
 * nonzero OperationResult.flag sets error code 53, and the context is released before the method
 * returns.
 */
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
    /**
     * Filled by the static initializer: index 0 is the tool name, 1 is the suffix added to the
     * target file name, and 2 is the parameter key for the target directory.
     */
    private static final String[] STRINGS;


    /**
     * Runs the export, creating a context from the arguments when none is given.
     */
    @Override
    public OperationResult execute(OperationContext context, ToolArguments arguments,
	    ToolParams params) {
	applyParams(params);
	boolean localContext = false;
	if (context == null) {
	    localContext = true;
	    context = createContext(arguments.getHost(), arguments.getUserName(), arguments.getPassword(),
		    getConnectOptions(params));
	}

	OperationResult result = new OperationResult();
	if (context.isEnabled()) {
	    ConfigData config = context.getConfig();
	    if (config == null) {
		config = readConfig(context.getConnection());
	    }

	    result.setConfigInfo(getConfigInfo(config));
	    result.setMessage(context.getMessage());
	    TiltScenario scenario = new TiltScenario(context.getConnection());
	    File scenarioFile = getScenarioData(context, scenario);
	    if (scenarioFile != null) {
		File unpackedScenario = unpackFile(scenarioFile);
		// With the parameter set to d, the target is d + PATH_SEPARATOR + context message +
		// STRINGS[1]. With no parameter, the path starts without a directory, and a leading
		// separator is added only when the flag is nonzero.
		String configPath = params.getParameter(STRINGS[2]);

		if (configPath == null) {
		    configPath = "";
		    if (OperationResult.flag != 0) {
			configPath = configPath + PATH_SEPARATOR;
		    }
		} else {
		    configPath = configPath + PATH_SEPARATOR;
		}

		configPath = configPath + context.getMessage();
		configPath = configPath + STRINGS[1];
		copyFile(unpackedScenario, new File(configPath));
		// Only the unpacked copy is scheduled for deletion at JVM exit.
		unpackedScenario.deleteOnExit();
		// Failure here depends only on the shared flag, not on anything returned by copyFile.
		if (OperationResult.flag != 0) {
		    result.setSuccess(false);
		    result.setErrorCode(53);
		}

	    } else {
		result.setSuccess(false);
		result.setErrorCode(53);
	    }

	    releaseContext(context, localContext);
	    if (OperationResult.flag == 0) {
		return result;
	    }
	}

	reportFailure(result, context);
	return result;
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
	// Same character transform as the other tools, but with its own five keys; for example,
	// positions 0, 5 and 10 are XOR-ed with 33.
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
