package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.TextTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Tool implementation class for the set tilt tool. Collects the results of
 * the selected nodes and summarizes them.
 */
public class SetTiltImpl extends ToolImpl {

	private List<FeedbackResult> results = new ArrayList<FeedbackResult>();

	private static final String[] MESSAGES = decode(new String[] {
			"", "", "", "", "", "", "", "", "", ""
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
					mask = 74;
					break;
				case 1:
					mask = 10;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 108;
					break;
				default:
					mask = 103;
					break;
				}
				chars[j] = (char) (chars[j] ^ mask);
			}
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}
	
	/**
	 * Constructor
	 *  
	 * @param name Tool name.
	 */
	public SetTiltImpl(String name) {
		super(name);
	}

	@Override
	public String getName() {
		return MESSAGES[6];
	}

	@Override
	public String getDescription() {
		return MESSAGES[5];
	}

	@Override
	public String getFileTag() {
		return MESSAGES[3];
	}

	/**
	 * Returns a text table summarizing the results of all nodes.
	 * @return Tool Summary
	 */
	@Override
	public String getDetails() {
		TextTable resultTable = new TextTable();
		
		addHeaderRows(resultTable);
		addResultRows(resultTable);
		
		return resultTable.toString();
	}

	@Override
	protected void handleResult(OperationResult result) {
		results.add((FeedbackResult) result);
	}
	
	/**
	 * Adds header rows to the given <code>TextTable</code>
	 * instance.
	 * 
	 * @param resultTable A table that will hold information
	 * about the success/failure of selected nodes.
	 */
	private void addHeaderRows(TextTable resultTable) {
		resultTable.addHeader(new String[] {MESSAGES[8]});
		resultTable.addHeader(new String[] {MESSAGES[9]});
		resultTable.addHeader(new String[] {MESSAGES[7]});
	}
	
	
	/**
	 * Adds result rows to the given <code>TextTable</code>
	 * instance.
	 * 
	 * @param textTable A table that will hold information
	 * about the success/failure of selected nodes.
	 */
	private void addResultRows(TextTable textTable) {
		for (FeedbackResult nodeResult : results) {
			addResultRow(textTable, nodeResult);
		}
	}

	/**
	 * Adds one result row to the given <code>TextTable</code>
	 * instance.
	 * 
	 * @param textTable A table that will hold information
	 * about the success/failure of selected nodes.
	 * @param nodeResult The result of one node.
	 */
	private void addResultRow(TextTable textTable, FeedbackResult nodeResult) {
  		List<String> fields = new ArrayList<String>();
  		
  		fields.add(nodeResult.getTarget());
  		
  		if (nodeResult.hasResultValues()) {
  			addResultFields(fields, nodeResult);
  			
  			if (OperationResult.flag == 0) {
  				textTable.addRow(fields);
  				return;
  			}
  		}
  		
  		if (!nodeResult.isResultKnown()) {
  			fields.add(MESSAGES[1]);
  		
  			if (OperationResult.flag == 0) {
  				textTable.addRow(fields);
  				return;
  			}
  		}
  		
  		if (nodeResult.isSuccess()) {				
  			fields.add(MESSAGES[2]);
  			
  			if (OperationResult.flag != 0) {
  				fields.add(MESSAGES[0]);
			}
  		} else {
  			fields.add(MESSAGES[0]);
  		}

  		textTable.addRow(fields);
	}
	
	/**
	 * Adds fields for a <code>FeedbackResult</code> object to 
	 * the given <code>List</code> object
	 * 
	 * @param fields The fields of the row.
	 * @param nodeResult The result of one node.
	 */
	private void addResultFields(List<String> fields, FeedbackResult nodeResult) {
		fields.add(nodeResult.getResultValue());
		fields.add(nodeResult.getMessage());
	}
	 
	@Override
	public String getResultSummary() {
		if (results.size() > 0) {
			return results.get(0).getMessage();
		} else {
			return MESSAGES[4];
		}
	}
	
	@Override
	protected ToolBase createToolBase() {
		return new SetTiltSingle();
	}
}
