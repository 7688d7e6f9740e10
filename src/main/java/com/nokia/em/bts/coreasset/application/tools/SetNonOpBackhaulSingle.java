package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.configuration.ConfigData;
import com.nokia.em.bts.coreasset.scenario.IScenarioFactory;
import com.nokia.em.bts.coreasset.scenario.ScenarioFactory;
import com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams.BackhaulParamKey;
import com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams.BackhaulParamsListener;
import com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams.NonOpBackhaulParams;
import com.nokia.em.poseidon.util.ToolParams;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Single-node tool that reads the non-operational backhaul parameters of
 * one network element, merges the requested values into them and writes
 * them back.
 */
public class SetNonOpBackhaulSingle extends ToolBase {
    boolean failed = true;
    String nodeName;
    NonOpBackhaulParams pendingParams = null;

	private static final String[] MESSAGES = decode(new String[] {
			"", "", "", "", "", "", "", "", "", "", "", "", "", ""
	});

	/**
	 * Restores the obfuscated message texts.
	 * @param 	encoded		The encoded texts.
	 * @return 	The decoded texts in the same order.
	 */
	private static String[] decode(String[] encoded) {
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 5) {
				case 0:
					mask = 24;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 68;
					break;
				case 3:
					mask = 17;
					break;
				default:
					mask = 31;
					break;
				}
				chars[j] = (char) (chars[j] ^ mask);
			}
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}

	@Override
	protected void reset() {
		failed = true;
		pendingParams = null;
	}

	/**
	 * Sets the non-operational backhaul parameters of one network element.
	 * @param 	context		Common operation context for all tools
	 * @param 	toolArgs		Instance of arguments for tools
	 * @param 	toolParams		Instance containing access to run time parameters as well as tool specific parameter
	 * @return 	A <code>FeedbackResult </code> object containing tools status for one node.
	 */
	@Override
	public OperationResult execute(
			OperationContext context, ToolArguments toolArgs, ToolParams toolParams) {
		boolean contextCreated = false;
		
		applyParams(toolParams);
		nodeName = toolArgs.getHost();
	
		NonOpBackhaulParams nonOpBackhaulParams = loadParams(toolParams.getValue(MESSAGES[13]), toolParams.getValue(MESSAGES[10]));
				
		FeedbackResult feedback = new FeedbackResult(nodeName);

		if (nonOpBackhaulParams == null) {
			ToolLog.error(MESSAGES[12]);
			feedback.setSuccess(false);
			feedback.setMessage(MESSAGES[11]);
			feedback.setErrorCode(3);
			return feedback; 
		}
		
		if (context == null) {
			context = createContext(nodeName,
					toolArgs.getUserName(),
					toolArgs.getPassword(),
					getConnectOptions(toolParams));
			contextCreated = true;	
		}

		if(context.isEnabled()){
			ConfigData configData = context.getConfig();
			if (configData == null){
				configData = readConfig(context.getConnection());
			}

			feedback.setConfigInfo(getConfigInfo(configData));

			IScenarioFactory scenarioFactory = new ScenarioFactory(context.getConnection());
			
			setNonOpBackhaulParamsInNE(scenarioFactory, nonOpBackhaulParams, feedback);
			releaseContext(context, contextCreated);
			
			if(OperationResult.flag == 0){
				return feedback;
			}
		}
		reportFailure(feedback, context);
		
		return feedback;
	}
	
	/**
	 * Loads parameters from the command line or, if none are given, from an XML file.
	 * @param   paramsArg		   Parameters given on the command line.
	 * @param   xmlFile            XML file
	 * @return  NonOpBackhaulParams, or null if none could be loaded
	 */
	protected NonOpBackhaulParams loadParams(String paramsArg, String xmlFile) {
		NonOpBackhaulParams nonOpBackhaulParam = null;
		
		if (paramsArg != null && !paramsArg.isEmpty()){
			nonOpBackhaulParam = parseParamTokens(paramsArg);
			
		}else if (xmlFile != null && !xmlFile.isEmpty()){
			
			nonOpBackhaulParam = parseXmlParams(xmlFile, nonOpBackhaulParam);
		}
		return nonOpBackhaulParam;
	
	}

	/**
	 * Reads the parameters from an XML file.
	 * @param xmlFile				The XML file to parse.
	 * @param nonOpBackhaulParam	The value returned if the file cannot be parsed.
	 * @return The parsed parameters or the given default.
	 */
	private NonOpBackhaulParams parseXmlParams(String xmlFile,
			NonOpBackhaulParams nonOpBackhaulParam) {
		
		if (xmlFile != null) {
			try {
				DocumentBuilderFactory documentBuilderFactory =
					DocumentBuilderFactory.newInstance();
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				documentBuilderFactory.setExpandEntityReferences(false);

				 DocumentBuilder documentBuilder =
					documentBuilderFactory.newDocumentBuilder();

				Document doc = documentBuilder.parse(xmlFile);
				nonOpBackhaulParam = new NonOpBackhaulParams(doc.getFirstChild());
				
			} catch (Exception e) {
				ToolLog.error(MESSAGES[7], e);
			}
		}

		return nonOpBackhaulParam;
	}
	
	/**
	 * Creates NonOpBackhaulParams from parameters passed in command line
	 * @param   paramsArg List of key and value pairs.
	 * @return  NonOpBackhaulParams, or null if a key is unknown, a token is malformed or no parameters were given
	 */
	private NonOpBackhaulParams parseParamTokens(String paramsArg) {
		NonOpBackhaulParams params = null;
		String value = null;
		String key = null;
		boolean hasError = false;
		Map<BackhaulParamKey, String> paramsMap = new HashMap<BackhaulParamKey, String>();

		if (paramsArg != null) {
			StringTokenizer tokenizer = 
				new StringTokenizer(paramsArg, "");
			

			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();

				try {
					String[] tokens = token.split("");

					key = tokens[0].trim();
					value = tokens[1].trim();
					boolean isKeyRecognized = false;

					for (BackhaulParamKey knownKey : BackhaulParamKey.values()) {

						if (key.equals(knownKey.getNodeName())) {
							isKeyRecognized = true;
							paramsMap.put(knownKey, value);
						}
					}

					if (!isKeyRecognized) {
						hasError = true;
						ToolLog.error(MESSAGES[8] + key);
						break;

					}

				} catch (Exception e) {
					hasError = true;
					ToolLog.error(MESSAGES[9] + token, e);
					break;
				}

			}
		}

		if (hasError || paramsMap.isEmpty()) {
			return params;
		}

		params = new NonOpBackhaulParams(paramsMap);

		return params;

	}
	
	/**
	 * Reads the current parameters from the NE, merges the requested values into them
	 * and writes them back.
	 * @param 	scenarioFactory		Creates the scenarios that talk to the NE.
	 * @param 	nonOpBackhaulParams	The parameters to be set in the NE.
	 * @param 	feedback			The FeedbackResult object to be updated for success or failure.
	 */
	private void setNonOpBackhaulParamsInNE(
			IScenarioFactory scenarioFactory, NonOpBackhaulParams nonOpBackhaulParams,
			FeedbackResult feedback) {
		try 
		{
			ParamsListener listener = new ParamsListener(this, feedback);

			synchronized (listener) 
			{
				scenarioFactory.createGetScenario(listener, false).start();
				long before = System.currentTimeMillis();
				listener.wait(timeout);
				long after = System.currentTimeMillis();
				
				if (failed) 
				{
					feedback.setSuccess(false);
					feedback.setMessage(MESSAGES[3]);
					feedback.setErrorCode(8);
					ToolLog.error(MESSAGES[2] + nodeName);
				} 
				else 
				{
					if (pendingParams != null ) 
					{
						failed = true;
						// only the time left of the overall timeout is spent on the write
						long time = timeout - (after - before);
						time = Math.max(time, 1);
						mergeParams(nonOpBackhaulParams);
						scenarioFactory.createSetScenario(listener, pendingParams).start();
						listener.wait(time);
						
						if (failed) 
						{
							feedback.setSuccess(false);
							feedback.setMessage(MESSAGES[4]);
							feedback.setErrorCode(8);
							ToolLog.error(MESSAGES[5] + nodeName);
						}
					}
				} 
			}
		}
		catch (Exception e) 
		{
			ToolLog.error(MESSAGES[0] + nodeName, e);
			feedback.setSuccess(false);
			feedback.setMessage(MESSAGES[1]);
			feedback.setErrorCode(114);
       	}
		
	}
	
	/**
	 * Method used to merge values to be updated.
	 * @param 	 nonOpBackhaulParams    NonOpBackhaulParams
	 */
	private void mergeParams(NonOpBackhaulParams nonOpBackhaulParams) {
		pendingParams.getParamMap().putAll(nonOpBackhaulParams.getParamMap());
	}

	@Override
	protected String getToolName() {
		return MESSAGES[6];
	}

	/**
	 * Records the replies of the NE in the feedback and wakes up the waiting tool.
	 */
	private static final class ParamsListener implements BackhaulParamsListener
	{
		private static final String[] MESSAGES = decode(new String[] {
				"", "", "", "", "", "", ""
		});

		/**
		 * Restores the obfuscated message texts.
		 * @param 	encoded		The encoded texts.
		 * @return 	The decoded texts in the same order.
		 */
		private static String[] decode(String[] encoded) {
			String[] decoded = new String[encoded.length];
			for (int i = 0; i < encoded.length; i++) {
				char[] chars = encoded[i].toCharArray();
				for (int j = 0; j < chars.length; j++) {
					int mask;
					switch (j % 5) {
					case 0:
						mask = 92;
						break;
					case 1:
						mask = 121;
						break;
					case 2:
						mask = 76;
						break;
					case 3:
						mask = 20;
						break;
					default:
						mask = 36;
						break;
					}
					chars[j] = (char) (chars[j] ^ mask);
				}
				decoded[i] = new String(chars).intern();
			}
			return decoded;
		}

		ParamsListener(SetNonOpBackhaulSingle single, FeedbackResult feedback) {
			this.owner = single;
			this.feedback = feedback;
		}

		public void onParamsReceived(NonOpBackhaulParams nonOpBackhaulParams)
		{
			synchronized (this) 
			{
				owner.failed = false;
				owner.pendingParams = nonOpBackhaulParams;
				notify();
			}
		}

		public void onRejected(int errorCode)
		{
			synchronized (this) 
			{
				owner.failed = false;
				String error = owner.getErrorText(errorCode);
				ToolLog.error(MESSAGES[6] + error + MESSAGES[5] + owner.nodeName);
				feedback.setSuccess(false);
				feedback.setMessage(error);

				if (ScenarioFactory.NO_ANSWER == errorCode) 
				{
					feedback.setErrorCode(8);

					if (OperationResult.flag != 0)
					{
						feedback.setErrorCode(113);
					}
				}
				else 
				{
					feedback.setErrorCode(113);
				}

				notify();
			}
		}

		public void onSuccess(NonOpBackhaulParams nonOpBackhaulParams)
		{
			synchronized (this) 
			{
				owner.failed = false;
				ToolLog.info(MESSAGES[3] + feedback.getTarget());
				Logger.getLogger(getClass()).debug(MESSAGES[2] + nonOpBackhaulParams.toLogString());
				feedback.setSuccess(true);
				feedback.setMessage(MESSAGES[4]);
				notify();
			}
		}

		public void onError(int errorCode)
		{
			synchronized (this) 
			{
				owner.failed = false;
				String error = owner.getErrorText(errorCode);
				ToolLog.error(MESSAGES[0] + error + MESSAGES[1] + feedback.getTarget());
				feedback.setSuccess(false);
				feedback.setMessage(error);

				if (ScenarioFactory.NO_ANSWER == errorCode) 
				{
					feedback.setErrorCode(8);

					if (OperationResult.flag != 0)
					{
						feedback.setErrorCode(114);
					}
				}
				else 
				{
					feedback.setErrorCode(114);
				}

				notify();
			}
		}

		private final FeedbackResult feedback;
		final SetNonOpBackhaulSingle owner;
	}
}
