/*
 * Runs one request-and-reply check against a base station and turns the outcome into a feedback
 * result with a message and an error code. execute first validates the tool parameters, then
 * builds or reuses an operation context, sends one HTTP-style request inside a scenario request,
 * and sorts the reply into one outcome. Parameter names, log texts, result messages and request
 * fields all come from STRINGS, which the static block fills once. siteName is overwritten by each
 * execute call and read by its later log lines.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.StringUtil;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.configuration.ConfigData;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.NackMessage;
import com.nokia.em.bts.rp.master.message.ScenarioRequest;
import com.nokia.em.bts.rp.master.tool.MessageTextUtil;
import com.nokia.em.poseidon.frameworks.raml.HttpHeader;
import com.nokia.em.poseidon.frameworks.raml.HttpRequest;
import com.nokia.em.poseidon.util.ToolParams;

import java.util.Map;

public class IPTestSingle extends ToolBase {

	/**
	 * Every index read below must stay under the table's length: 39 entries, indices 0 to 38.
	 */
	private static final String[] STRINGS;

	private String siteName;

	static {
		// Encoded literals, XOR-decoded once when the class is loaded
		String[] encoded = new String[] {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", ""
		};
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			decoded[i] = decode(encoded[i]);
		}
		STRINGS = decoded;
	}

	/**
	 * Each character is XORed with a key chosen by its position modulo 5, so the keys repeat every
	 * five characters; position 7, for example, uses the case 2 key. Running decode twice on a
	 * string gives it back unchanged.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 94;
					break;
				case 1:
					key = 125;
					break;
				case 2:
					key = 15;
					break;
				case 3:
					key = 8;
					break;
				default:
					key = 110;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public OperationResult execute(OperationContext ctx, ToolArguments args, ToolParams parameters) {
		applyParams(parameters);

		boolean ctxLoaded = false;
		siteName = args.getHost();
		String user = args.getUserName();
		String password = args.getPassword();
		Map<String, String> options = getConnectOptions(parameters);

		FeedbackResult feedbackResult = new FeedbackResult(siteName);

		// The numeric parameter is optional. When absent it becomes an empty string, so the last
		// header in buildRequest carries only its fixed prefix. When present, it is only checked
		// with Integer.valueOf, never converted, so "007" passes and is sent as typed. An
		// unparseable value returns code 3 before any connection is opened.
		String numericParam = parameters.getParameter(STRINGS[1]);
		if (numericParam == null) {
			numericParam = "";
		} else {
			try {
				Integer.valueOf(numericParam);
			} catch (Exception e) {
				ToolLog.error(STRINGS[5]);
				feedbackResult.setSuccess(false);
				feedbackResult.setMessage(STRINGS[3]);
				feedbackResult.setErrorCode(3);
				return feedbackResult;
			}
		}

		String optionalParam = parameters.getParameter(STRINGS[2]);
		String requiredParam = parameters.getParameter(STRINGS[9]);
		// A missing required parameter also fails with code 3, still before any context is
		// created.
		if (requiredParam == null) {
			ToolLog.error(STRINGS[12]);
			feedbackResult.setSuccess(false);
			feedbackResult.setMessage(STRINGS[6]);
			feedbackResult.setErrorCode(3);
			return feedbackResult;
		}

		// ctxLoaded marks a context built here, so releaseContext can tell it from one supplied by
		// the caller.
		if(ctx == null) {
			ctx = createContext(siteName, user, password, options);
			ctxLoaded = true;
		}

		if (!ctx.isEnabled()) {
			reportFailure(feedbackResult, ctx);
		} else {
			BtsConnection connection = ctx.getConnection();
			ConfigData config = ctx.getConfig();

			// When the context carries no configuration, it is read over the connection instead.
			if(config == null) {
				config = readConfig(connection);
			}

			feedbackResult.setConfigInfo(getConfigInfo(config));
			ToolLog.info(STRINGS[8] + siteName);

			// A fresh scenario id ties the reply to this request. receiveFromBTS waits up to the
			// inherited timeout.
			int scenarioId = connection.createScenario();
			connection.sendToBTS(new ScenarioRequest(scenarioId, StringUtil.serialize(buildRequest(optionalParam, requiredParam, numericParam), STRINGS[10])));
			BtsMessage response = connection.receiveFromBTS(scenarioId, timeout);

			// A matching prefix and suffix leave the success flag as constructed. A prefix alone
			// gives code 90, and any other error message gives 89 with the extracted code as text.
			// A nack gives 8, and a null reply or any other message type gives 89.
			if (response instanceof ErrorMessage) {
				ErrorMessage em = (ErrorMessage)response;
				if (matchesPrefixCode(em)) {
					if (matchesSuffixCode(em)) {
						ToolLog.info(STRINGS[16] + siteName);
						feedbackResult.setMessage(STRINGS[4]);
					} else {
						ToolLog.error(STRINGS[13] + siteName);
						feedbackResult.setSuccess(false);
						feedbackResult.setMessage(STRINGS[11]);
						feedbackResult.setErrorCode(90);
					}
				} else {
					ToolLog.error(STRINGS[0] + siteName);
					feedbackResult.setSuccess(false);
					feedbackResult.setMessage(extractCode(em));
					feedbackResult.setErrorCode(89);
				}
			} else {
				if (response instanceof NackMessage) {
					ToolLog.error(STRINGS[19] + siteName);
					feedbackResult.setSuccess(false);
					feedbackResult.setMessage(STRINGS[7]);
					feedbackResult.setErrorCode(8);
				} else {
					if (response == null) {
						ToolLog.error(STRINGS[15] + siteName);
						feedbackResult.setSuccess(false);
						feedbackResult.setMessage(STRINGS[14]);
						feedbackResult.setErrorCode(89);
					} else {
						ToolLog.error(STRINGS[17] + siteName);
						feedbackResult.setSuccess(false);
						feedbackResult.setMessage(STRINGS[18]);
						feedbackResult.setErrorCode(89);
					}
				}
			}
			// Only this branch releases the context, and an exception thrown earlier skips it.
			releaseContext(ctx, ctxLoaded);
		}
		return feedbackResult;
	}

	/**
	 * Position 0 counts as not found, because index must exceed 0. If the marker sits at 10 and
	 * the lengths are 4 and 6, characters 14 to 16 are compared. An end past the text throws
	 * StringIndexOutOfBoundsException.
	 */
	private boolean matchesPrefixCode(ErrorMessage em){
		boolean result = false;
		String errorMessage = MessageTextUtil.toText(em.getPayload());
		int index = errorMessage.indexOf(STRINGS[22]);
		if(index>0){
			result = (errorMessage.substring(index+STRINGS[20].length(), index+STRINGS[21].length()+1)).equalsIgnoreCase("");
		}
		return result;
	}

	/**
	 * This works like matchesPrefixCode, but with its own marker and length entries.
	 */
	private boolean matchesSuffixCode(ErrorMessage em){
		boolean result = false;
		String errorMessage = MessageTextUtil.toText(em.getPayload());
		int index = errorMessage.indexOf(STRINGS[38]);
		if(index>0){
			result = (errorMessage.substring(index+STRINGS[37].length(), index+STRINGS[36].length()+1)).equalsIgnoreCase("");
		}
		return result;
	}

	/**
	 * The result is the text after the marker up to the first delimiter. It is empty when the
	 * marker is absent or at position 0. A missing delimiter makes indexOf return -1, and
	 * substring then throws.
	 */
	private String extractCode(ErrorMessage em){
		String code = "";
		final String errorMessage = MessageTextUtil.toText(em.getPayload());
		int index = errorMessage.indexOf(STRINGS[23]);
		if(index>0){
			String temp = errorMessage.substring(index+STRINGS[24].length());
			index = temp.indexOf("");
			code = temp.substring(0, index);
		}
		return code;
	}

	/**
	 * Any exception during construction returns null instead of a partly built request. The
	 * optional header is added only when its value is non-null.
	 */
	private HttpRequest buildRequest(String optionalParam, String requiredParam, String numericParam) {
		HttpRequest request = null;
		try {
			request = new HttpRequest(STRINGS[30], STRINGS[33], STRINGS[27], null);
			request.setProperty(STRINGS[29], STRINGS[28]);
			request.setText(STRINGS[35]);
			if (optionalParam != null) {
				request.addHeader(new HttpHeader(STRINGS[26], optionalParam));
			}
			request.addHeader(new HttpHeader(STRINGS[32], requiredParam));
			request.addHeader(new HttpHeader(STRINGS[34], STRINGS[31] + numericParam));
		} catch (Exception x) {
			request = null;
		}
		return request;
	}

	@Override
	protected String getToolName() {
		return STRINGS[25];
	}
}
