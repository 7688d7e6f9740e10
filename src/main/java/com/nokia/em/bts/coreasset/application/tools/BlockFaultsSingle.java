package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.configuration.ConfigData;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.tool.MessageTextUtil;
import com.nokia.em.poseidon.frameworks.raml.ApiInfo;
import com.nokia.em.poseidon.frameworks.raml.HttpRequest;
import com.nokia.em.poseidon.frameworks.raml.RamlDocument;
import com.nokia.em.poseidon.frameworks.raml.RamlParameter;
import com.nokia.em.poseidon.frameworks.raml.RamlProperty;
import com.nokia.em.poseidon.frameworks.raml.RamlPropertyList;
import com.nokia.em.poseidon.frameworks.raml.RamlResource;
import com.nokia.em.poseidon.frameworks.raml.RamlSection;
import com.nokia.em.poseidon.frameworks.raml.RamlSpecification;
import com.nokia.em.poseidon.util.ToolParams;

import java.io.File;
import java.util.Date;
import java.util.Map;

/**
 * Block system faults and operational state.
 * 
 */
public class BlockFaultsSingle extends CommissioningSingle {

    private String siteName;

    // Scenario codes used when blocking faults
    private final static int BLOCK_FAULTS_PROHIBITED_CODE = 96;
    private final static int BLOCK_FAULTS_ALLOWED_CODE = 97;

    // Decoded string table
    private static final String[] STRINGS;

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", ""
        };
        String[] strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
        STRINGS = strings;
    }

    /**
     * XORs every character with a key chosen by its position.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            chars[position] = (char) (chars[position] ^ decodeKey(position));
        }
        return new String(chars).intern();
    }

    private static int decodeKey(int position) {
        switch (position % 5) {
            case 0:
                return 92;
            case 1:
                return 125;
            case 2:
                return 115;
            case 3:
                return 65;
            default:
                return 25;
        }
    }
    
	/**
	 * Block system faults and operational state
	 * 
	 * @param operationContext
	 * @param toolArguments
	 * @param toolParams
	 * @return OperationResult
	 */
	@Override
	public OperationResult execute(OperationContext operationContext, ToolArguments toolArguments, ToolParams toolParams) {
		applyParams(toolParams);

		siteName = toolArguments.getHost();
		
		String user = toolArguments.getUserName();
		String password = toolArguments.getPassword();
		Map<String, String> options = getConnectOptions(toolParams);
		
		FeedbackResult result = new FeedbackResult(siteName);
		
		// Get tool parameters
		String restObjectInstance = toolParams.getValue(STRINGS[19]);
		if (restObjectInstance == null) {
			return error(result, STRINGS[14]);
		}

		String restOperationName = toolParams.getValue(STRINGS[15]);
		if (restOperationName == null) {
			return error(result, STRINGS[4]);
		}

		// Check and get index argument
		int index = 0;
		try {
			index = Integer.valueOf(toolParams.getValue(STRINGS[5]));
		} 
		catch (Exception e) {
			return error(result, STRINGS[12]);
		}

		// Construct URI
		String uri = restObjectInstance + "" + index + "" + restOperationName;

		// Check and get interval argument
		int interval = 0;
		try {
			interval = Integer.valueOf(toolParams.getValue(STRINGS[24]));
		} 
		catch (Exception e) {
			return error(result, STRINGS[23]);
		}

		// Check and get duration argument
		int duration = 0;
		try {
			duration = Integer.valueOf(toolParams.getValue(STRINGS[26]));
		} 
		catch (Exception e) {
			return error(result, STRINGS[16]);
		}

		// Check and get delay argument
		int delay = 0;
		try {
			delay = Integer.valueOf(toolParams.getValue(STRINGS[6]));
		} 
		catch (Exception e) {
			return error(result, STRINGS[21]);
		}

		// Check and get type argument
		String type = normalizeType(toolParams.getValue(STRINGS[20]));
		if (type == null) {
			return error(result, STRINGS[25]);
		}

		boolean newSession = false;

		if (operationContext == null) {
			operationContext = createContext(siteName, user, password, options);
			newSession = true;
		}

		// Check if operation is enabled
		if (operationContext.isEnabled()) {
			// Get or create a BtsConfig instance
			ConfigData config = operationContext.getConfig();
			if (config == null)
				config = readConfig(operationContext.getConnection());

			result.setConfigInfo(getConfigInfo(config));
			
			TiltScenario scenario = new TiltScenario(operationContext.getConnection());

			// Build a template for the raml document and get http request
			HttpRequest httpRequest = null;
			RamlDocument template = null;
			try {
				template = new RamlDocument(getHeader(operationContext, scenario));
			} catch (Exception e) {
				ToolLog.error(STRINGS[11] + siteName, e);
				result.setSuccess(false);
 				result.setMessage(STRINGS[18]);
 				result.setErrorCode(108);
 				
 				releaseContext(operationContext, newSession);
 				return result;
			} 

			try {
				RamlResource resource = template.getResources().get(0); // only one is needed
				httpRequest = resource.getRequests(STRINGS[22]).get(0);
			} catch (Exception e) {
				ToolLog.error(STRINGS[10] + siteName, e);
				result.setSuccess(false);
 				result.setMessage(STRINGS[13]);
 				result.setErrorCode(110);
 				
 				releaseContext(operationContext, newSession);
 				return result;
			} 

			boolean blockFaultsAllowed = !config.getVersion().toUpperCase().contains(STRINGS[9]);
			int blockFaultsCode = blockFaultsAllowed ? BLOCK_FAULTS_ALLOWED_CODE : BLOCK_FAULTS_PROHIBITED_CODE;

			// Create a new document according uri, interval, duration, delay and type
			RamlDocument ramlDocument = buildRamlDocument(httpRequest, uri, interval, duration, delay, type);

			// Save the document and send it to MServ
			File file = new File(getScenarioFileName(blockFaultsAllowed, config.getName()));
			String fileName = file.getName();
			String filePath = file.getAbsolutePath();
			try {
				ramlDocument.save(fileName);
				if (operationContext.isForced()) {
					File encryptedFile = MessageTextUtil.encrypt(file);
					if (encryptedFile != null) {
						filePath = encryptedFile.getAbsolutePath();
						if (!file.delete()) {
							file.deleteOnExit();
						}
					} else {
						filePath = file.getAbsolutePath();
					}
				}
			} catch (Exception e) {
				ToolLog.error(STRINGS[7] + siteName, e);
				result.setSuccess(false);
 				result.setMessage(STRINGS[17]);
 				result.setErrorCode(109);

 				releaseContext(operationContext, newSession);
				return result;
			}

			// Create result to return 
			CommissioningResults localResults = new CommissioningResults(siteName);

			runScenario(filePath, scenario, blockFaultsCode, localResults);

			// Delete the file unless files are kept
			if (!keepFiles) {
				MessageTextUtil.delete(new File(filePath));
			}

			// Return if commissioning is aborted
			if (aborted) {
  				result.setSuccess(false);
 				result.setMessage(STRINGS[28]);
 				result.setErrorCode(8);

 				releaseContext(operationContext, newSession);
 				return result;
  				
			}

			// Check if there were any results
			if (localResults.hasResults()) {

				// Add results
				readResults(localResults, scenario, blockFaultsCode);

				if (localResults.getErrorCode() != 0) {
					result.setMessage(localResults.getMessage());
					result.setErrorCode(localResults.getErrorCode());
					result.setSuccess(false);
				}				
			
				// Restart the connection if requested and commissioning is not aborted
				if (!aborted && restartConnection) {
					stopConnection(operationContext);
					
					if (aborted) {
						ToolLog.info(STRINGS[8] + siteName);
						result.setMessage(STRINGS[27]);
						result.setErrorCode(8);
						result.setSuccess(false);

						releaseContext(operationContext, newSession);
						return result;
					}
					
					// ReOpen a new connection
					BtsConnection btsConnection = openConnection(user, password, options);

					if (!newSession) {
						operationContext.setConnection(btsConnection);
					} else if (btsConnection != null) {
						btsConnection.disconnect();
					}
				}
			}
		} 
		else {
			reportFailure(result, operationContext);
			return result;
		}

		releaseContext(operationContext, newSession);

		return result;
	}

	/**
	 * @param type
	 * @return the internal type
	 */
	private String normalizeType(String type) {
		if (STRINGS[31].equalsIgnoreCase(type))
			return STRINGS[30];
		else if (STRINGS[29].equalsIgnoreCase(type))
			return STRINGS[32];

		return null;
	}

	/**
	 * @param httpRequest
	 * @param uri
	 * @param interval
	 * @param duration
	 * @param delay
	 * @param type 
	 * @return RamlDocument
	 */
	private RamlDocument buildRamlDocument(HttpRequest httpRequest, String uri, int interval, int duration, int delay, String type) {
        RamlDocument ramlDocument = createDocumentHeader();
        RamlResource ramlResource = getResource();
  
        // Create a copy of the request for the resource
 		HttpRequest copy = new HttpRequest(STRINGS[3], httpRequest.getUri(), STRINGS[1], httpRequest.getContent(), ramlResource);
 
 		// Replace the matching header in the request's property list
 		RamlPropertyList ramlPropertyList = httpRequest.getPropertyList(STRINGS[2]);
 		RamlProperty header = null;
 		if (ramlPropertyList != null) {
 			// We need to find correct header according to uri 
 			for (Object property : ramlPropertyList.getItems()) {
  				if (property instanceof RamlProperty) {
   					RamlProperty candidate = (RamlProperty) property;
   					if (uri.equals(candidate.getParameter(STRINGS[0]).getValue())) {
   						header = candidate;
   					}
 				}
 			}
 			if (header != null) {
 				ramlPropertyList.removeProperty(header);
 			}
 			ramlPropertyList.addProperty(getRequestHeader(uri, interval, duration, delay, type));
 			copy.setPropertyList(ramlPropertyList);
 		} 
		else {
  			copy.setSection(getParameters(uri, interval, duration, delay, type));
 		}
 		ramlResource.addRequest(copy);
 
 		// Add the resource to the document
 		ramlDocument.addResource(ramlResource);
 
 		return ramlDocument;
	}
	
	/**
	 * Creates RAML document header.
	 * @return RAML document.
	 */
	private RamlDocument createDocumentHeader() {
 		RamlDocument doc = new RamlDocument();
 
 		doc.setAttribute(STRINGS[33], STRINGS[36]);
 
 		doc.setAttribute(STRINGS[34], STRINGS[35]);
 
 		return doc;
	}

	/**
	 * Creates default RAML resource fields.
	 * @return RAML resource.
	 */
	private RamlResource getResource() {
	    RamlResource ramlResource = new RamlResource();
	    ramlResource.setAttribute(STRINGS[47], STRINGS[48]);
	    ramlResource.setAttribute(STRINGS[51], String.valueOf(3221225472L));
	    ramlResource.setAttribute(STRINGS[49], STRINGS[50]);
	    ramlResource.setSpecification(buildApiInfoMetadata());
	    
	    return ramlResource;
	}
	
	/**
	 * Generates Raml API info.
	 * @return RAML specification information.
	 */
	private RamlSpecification buildApiInfoMetadata() {
	    RamlSpecification ramlSpecification = new RamlSpecification();
	    ramlSpecification.setApiInfo(buildApiInfo());
	    
	    return ramlSpecification;
	}
	
    /**
     * Generates Raml API info.
     * @return RAML API information.
     */
    private ApiInfo buildApiInfo() {
        ApiInfo apiInfo = new ApiInfo();
        
        apiInfo.setBuild(STRINGS[45]);
        apiInfo.setDescription(STRINGS[43]);
        apiInfo.setVersion(STRINGS[42]);
        apiInfo.setDate(new Date().toString());
        apiInfo.setMinVersion(STRINGS[44]);
        
        return apiInfo;
    }
    
	/**
	 * @param uri
	 * @param interval
	 * @param duration
	 * @param delay
	 * @param type
	 * @return RAML section
	 */
	private RamlSection getParameters(String uri, int interval, int duration, int delay, String type) {
		RamlSection ramlSection = new RamlSection();
		ramlSection.setName(STRINGS[46]);
		
		// Set the resource's parameter attributes
		ramlSection.addProperty(getRequestHeader(uri, interval, duration, delay, type));
		
		return ramlSection;
	}
	
	private RamlProperty getRequestHeader(String uri, int interval, int duration, int delay, String type) {
		RamlProperty parameter = new RamlProperty();
		
		// Set the resource's header attributes
		parameter.addParameter(new RamlParameter(STRINGS[41], interval));
		parameter.addParameter(new RamlParameter(STRINGS[39], delay));
		parameter.addParameter(new RamlParameter(STRINGS[40], duration));
		parameter.addParameter(new RamlParameter(STRINGS[38], uri));
		parameter.addParameter(new RamlParameter(STRINGS[37], type));
		
		return parameter;
	}
	
	@Override
	protected String getSiteName() {
		return siteName;
	}
}
