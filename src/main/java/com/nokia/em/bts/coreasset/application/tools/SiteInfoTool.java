/*
 * Gathers site data for a BTS. execute gets or builds a context and reads the config over the
 * connection when the context has none. It then stores the arguments, config, config info and
 * context message in a GetSiteResult. The context is released before returning. A disabled context
 * or a nonzero OperationResult.flag goes through reportFailure instead.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.configuration.ConfigData;
import com.nokia.em.poseidon.util.ToolParams;

/**
 * Collects the configuration and site data of a BTS into a {@link GetSiteResult}.
 */
public class SiteInfoTool extends ToolBase {

    /**
     * Reads the site data, creating a context from the arguments when none is given.
     */
    @Override
    public OperationResult execute(OperationContext context, ToolArguments arguments, ToolParams params) {
	applyParams(params);
	boolean localContext = false;
	// Created before the context so the failure path can still return it with the arguments
	// attached.
	GetSiteResult result = new GetSiteResult();


	if (context == null) {
	    localContext = true;
	    context = createContext(arguments.getHost(),
		    arguments.getUserName(), arguments.getPassword(), getConnectOptions(params));
	}

	if (context.isEnabled()) {
	    ConfigData config = context.getConfig();
	    if (config == null) {
		config = readConfig(context.getConnection());
	    }

	    result.setArguments(arguments);
	    result.setConfig(config);
	    result.setConfigInfo(getConfigInfo(config));
	    result.setMessage(context.getMessage());

	    releaseContext(context, localContext);
	    if (OperationResult.flag == 0) {
		return result;
	    }

	}

	reportFailure(result, context);
	// Set here as well because a disabled context skips the earlier setArguments call.
	result.setArguments(arguments);

	return result;
    }

    /**
     * Returns the id of this tool.
     */
    @Override
    protected String getToolName() {
	return label;
    }

    /**
     * Set once by the static initializer, which XORs each character with a key chosen by its
     * position modulo 5.
     */
    private static final String label;

    static {
	char[] chars_ = "".toCharArray();
	int y_ = 0;
	while (chars_.length > y_) {
	    int key_;
	    switch (y_ % 5) {
	    case 0:
		key_ = 66;
		break;
	    case 1:
		key_ = 22;
		break;
	    case 2:
		key_ = 42;
		break;
	    case 3:
		key_ = 97;
		break;
	    default:
		key_ = 119;
	    }
	    chars_[y_] = (char) (chars_[y_] ^ key_);
	    y_++;
	}

	String buffer_ = new String(chars_).intern();
	label = buffer_;
    }
}
