package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams.BackhaulParamsListener;
import com.nokia.em.bts.coreasset.scenario.acnonopbackhaulparams.NonOpBackhaulParams;

import org.apache.log4j.Logger;

/**
 * Records the replies of the NE in the feedback and wakes up the waiting tool.
 */
class SetNonOpBackhaulSingle$1 implements BackhaulParamsListener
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

	SetNonOpBackhaulSingle$1(SetNonOpBackhaulSingle single, FeedbackResult feedback) {
		this._this = single;
		this.feedback = feedback;
	}

	public void onParamsReceived(NonOpBackhaulParams nonOpBackhaulParams)
	{
		synchronized (this) 
		{
			_this.failed = false;
			_this.pendingParams = nonOpBackhaulParams;
			notify();
		}
	}

	public void onRejected(int errorCode)
	{
		synchronized (this) 
		{
			_this.failed = false;
			String error = _this.getErrorText(errorCode);
			ToolLog.error(MESSAGES[6] + error + MESSAGES[5] + _this.nodeName);
			feedback.setSuccess(false);
			feedback.setMessage(error);

			if (68 == errorCode) 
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
			_this.failed = false;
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
			_this.failed = false;
			String error = _this.getErrorText(errorCode);
			ToolLog.error(MESSAGES[0] + error + MESSAGES[1] + feedback.getTarget());
			feedback.setSuccess(false);
			feedback.setMessage(error);
			
			if (68 == errorCode) 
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
	final SetNonOpBackhaulSingle _this;
}
