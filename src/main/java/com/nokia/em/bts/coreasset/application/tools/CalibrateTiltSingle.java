package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.bts.coreasset.configuration.ConfigData;
import com.nokia.em.bts.coreasset.message.SetTiltResponse;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.AntennaTiltCallback;
import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.BtsNotificationListener;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.util.ToolParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CalibrateTiltSingle extends ToolBase {
	private static final String[] strings = decode(new String[]{"", "", "", "", "", "", "", "", "", "", ""},
			48, 1, 10, 34, 100);

	// name of the session being processed
    String sessionName;
    
    /** Ids of the units to calibrate */
    private List<Integer> unitIds = null;
    
    // tilt scenario for
	// calibration calls
    TiltScenario scenario;
    
    // whether still waiting for the
    // end of the calibration of a unit
    boolean busy;
    
    // whether calibration ended OK
    boolean succeeded;
    
	/**
	 * Constructor.
	 */
	public CalibrateTiltSingle()
	{
	}

	/**
	 * Decodes the XOR-encoded string constants.
	 */
	private static String[] decode(String[] encoded, int key0, int key1, int key2, int key3, int key4) {
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int i = 0;
			while (i < chars.length) {
				int key;
				switch (i % 5) {
					case 0:
						key = key0;
						break;
					case 1:
						key = key1;
						break;
					case 2:
						key = key2;
						break;
					case 3:
						key = key3;
						break;
					default:
						key = key4;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
				i++;
			}
			decoded[n] = new String(chars).intern();
		}
		return decoded;
	}

	@Override
    public OperationResult execute(OperationContext ctx, final ToolArguments args, final ToolParams params)
	{
		applyParams(params);

		sessionName = args.getHost();
		String user = args.getUserName();
		String password = args.getPassword();

		Map<String, String> options = getConnectOptions(params);

		FeedbackResult result = new FeedbackResult(sessionName);

		try {
			unitIds = parseUnitIds(params.getParameter(strings[8]));
		} catch (NumberFormatException e) {
			ToolLog.error(strings[6]);
			result.setSuccess(false);
			result.setMessage(strings[5]);
			result.setErrorCode(3);
			return result;
		}

		boolean ctxCreated = false;

		if (ctx == null)
		{
			ctx = createContext(sessionName, user, password,
					options);
			ctxCreated = true;
		}

		if (ctx.isEnabled())
		{
			BtsConnection btsConnection = ctx.getConnection();

			ConfigData configData = ctx.getConfig();
			if (configData == null)
				configData = readConfig(btsConnection);
			// calibrate all antenna units
			result.setConfigInfo(getConfigInfo(configData));
			if (configData == null) {
				ToolLog.error(strings[1] + sessionName);
				result.setSuccess(false);
				result.setMessage(strings[4]);
				result.setErrorCode(96);
			}
			else {
				// XML data found > init
				scenario = new TiltScenario(btsConnection);

				int numberOfUnitsThatCouldBeProcessed = 0;
				int numberOfUnitsThatWereProcessed = 0;
				// Loop through all units and count number of units

				Iterator<AntennaUnit> units = configData.getContainer().getNodes().iterator();

				while (units.hasNext()) {
					Boolean unitProcessed = calibrateUnit(units.next(), btsConnection);
					if (unitProcessed != null) {
						numberOfUnitsThatCouldBeProcessed++;
						if (unitProcessed.booleanValue()) {
							numberOfUnitsThatWereProcessed++;
						}
					}
				}

				if (numberOfUnitsThatCouldBeProcessed != numberOfUnitsThatWereProcessed) {
					result.setSuccess(false);
					result.setMessage(numberOfUnitsThatWereProcessed + "" + numberOfUnitsThatCouldBeProcessed + strings[7]);
					result.setErrorCode(94);
				}
				else if (numberOfUnitsThatCouldBeProcessed == 0) {
					ToolLog.error(strings[9]);
					result.setSuccess(false);
					result.setMessage(strings[3]);
					result.setErrorCode(95);
				}
				else {
					result.setMessage(numberOfUnitsThatWereProcessed + "" + numberOfUnitsThatCouldBeProcessed + strings[2]);
				}
			}
			releaseContext(ctx, ctxCreated);
		}
		else {
			reportFailure(result, ctx);
		}

		return result;
	}
	   
    /*
     * Calibrates tilt unit of given antenna unit.
     */
    private Boolean calibrateUnit(final AntennaUnit antennaUnit, BtsConnection btsConnection) {

        /*
         * only units of the expected
         * tilt type are calibrated
         */
        if (!antennaUnit.getType().equalsIgnoreCase(
                strings[10])) {
            return null;
        }
        
        /*
         * only some units to be processed
         */
        if(unitIds != null) {
            if(!unitIds.contains(antennaUnit.getId())) {
                return null;
            }
        }

        // both calibration initiation and results to
        // be OK
        busy         = true;
        succeeded    = true;

        // listener for notifications
        // about settings of tilt of given
        // unit
        final  TiltStateListener stateListener =
            new TiltStateListener(antennaUnit);
        btsConnection.subscribeNotification(stateListener);


        // listener for results of
        // calibration of given unit
        final TiltListener tiltListener =
            new TiltListener(antennaUnit);

        // thread to call calibration
        // in separate thread
        final Thread t =  new Thread() {
            private final String[] strings = decode(new String[]{"", "", "", "", "", "", "", ""},
                    28, 103, 35, 71, 13);
            @Override
            public void run() {
                // order calibration of the unit
                synchronized (tiltListener)
                {
                    try {
                        scenario.createCalibration(tiltListener, antennaUnit.getId(), 0).start();
                        tiltListener.wait();
                    }
                    catch (Exception e) {
                        ToolLog.error(strings[0] + antennaUnit.getId() + strings[5] + sessionName, e);
                        // error > we can not continue
                        succeeded = false;
                    }
                }
                // move to next unit if order failed 
                if (!succeeded) {
                    synchronized (this) {
                        // unblock the waiting caller,
                        // no timeout wait in failure
                        notify();
                        return;
                    }
                }
                // order (calibration) has been sent, waiting for
                // indication of end (via status notifications
                // of given unit through TiltStateListener)
                synchronized (antennaUnit) {
                    try {
                        if (busy) {
                            antennaUnit.wait(240000 + extraTimeout);
                        }
                        // we come here either when
                        // notify or timeout
                        if(busy) {
                            ToolLog.error(strings[3] + antennaUnit.getId() + strings[2] + sessionName);
                            // timeout > we can not continue
                            succeeded = false;
                        } else {
                            ToolLog.info(strings[1] + antennaUnit.getId() + strings[7] + sessionName);
                        }
                    }
                    catch (InterruptedException e) {
                        ToolLog.error(strings[4] + antennaUnit.getId() + strings[6] + sessionName, e);
                        // failure > we can not continue
                        succeeded = false;
                    }
                }
                // end of same thread > notify
                synchronized (this) {
                    notify();
                }
            }
        };
        
        // start calibration thread and call it
        // to wait until calibration has ended
        t.start();
        synchronized (t) {
            try {
                t.join();
            } catch (InterruptedException e1) {
                // the unit is not known to be calibrated
                succeeded = false;
            }
        }

        // subscribe away
        btsConnection.unsubscribeNotification(stateListener);
        
        return succeeded;
    }
	
	/**
	 * Parses the ids of the units to be calibrated.
	 * 
	 * @param unitIdsStr
	 */
	private List<Integer> parseUnitIds(final String unitIdsStr)
    throws NumberFormatException
	{
		// no unit ids to select
		if(unitIdsStr == null) return null;
			// to be returned
		List<Integer> unitIds = new ArrayList<Integer>();
			
		// parse unit ids from string
		StringTokenizer strTok = 
			new StringTokenizer(unitIdsStr, "");
		while(strTok.hasMoreTokens()) {
			// get token string from list
			String strItem = strTok.nextToken();
			// add to list
			unitIds.add(Integer.valueOf(strItem));
		}
		return unitIds;
	}
	
	/**
	 * Listener class for notifications related to single antenna unit.
	 */
	private final class TiltStateListener implements BtsNotificationListener 
	{		
		// unit whose tilt changes to listen.
		// non-null initialized at construction
		private final AntennaUnit unit;
		
		private final String[] strings = decode(new String[]{"", "", ""},
				13, 69, 127, 121, 3);

		/**
		 * Constructor
		 * 
		 * @param unit
		 */
		private TiltStateListener(final AntennaUnit unit) {
			this.unit = unit;
		}
		
		@Override
		public void btsNotificationReceived(BtsMessage msg) 
		{
			// update indication
			if(msg instanceof SetTiltResponse) {
				SetTiltResponse setTilt = (SetTiltResponse)msg;
				if(setTilt.getMessageType() == 10) {
					handleStatusMessage(setTilt);
				}
			}
		}
		
		/**
		 * Handles an update message from unit.
		 * 
		 * @param unitUpdate
		 */
		private void handleStatusMessage(SetTiltResponse unitUpdate) 
		{
			NodeList nodes = unitUpdate.getParameters();
			// check if update is for this unit
			boolean isForThisUnit = false;
			// check if tilt is ready
			boolean isTiltCalibrated = false;
			
			// loop through attributes
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				// check only correct nodes
				if(!node.hasChildNodes()) {
					// skip this node
					continue;
				}
				// else continue processing...
				// get name and value of node
				String name = node.getNodeName();
				String value = node.getFirstChild().getNodeValue();
				// if Unit Id matches
				if(strings[0].equalsIgnoreCase(name)
						&& value.equalsIgnoreCase(String.valueOf(unit.getId()))) {
					// update is for this unit 
					isForThisUnit = true;
					continue;
				}
				// check if update reports
				// the end of the calibration
				if(strings[1].equalsIgnoreCase(name)) {
					if(strings[2].equalsIgnoreCase(value)) {
						isTiltCalibrated = true;
					}
				}
			}
			// modify status of this unit
			if(isForThisUnit && isTiltCalibrated) {
				synchronized (unit) {
					// indicate this unit that it can be released
					// (in scenario)
					busy = false;
					// unblock the calibration thread
					// (thread waiting in
					// calibrateUnit at inner wait)
					unit.notify();
				}
			}
		}
	}
	
	/**
	 * Listener class for indications about end of (successfull) tilt calibration
	 * of given unit.
	 */
	private final class TiltListener extends AntennaTiltCallback 
	{
		private final String[] strings = decode(new String[]{"", "", "", ""},
				33, 23, 123, 66, 48);
		
		// unit whose tilt changes to listen.
		// non-null initialized at construction
		private final AntennaUnit unit;
		
		/**
		 * Constructor
		 * 
		 * @param unit
		 */
		private TiltListener(AntennaUnit unit) {
			this.unit = unit;
		} 
		
		@Override
		public void onCompleted()
		{
			// calibration of this unit has ended successfully.
			// API does not indicate session id
			ToolLog.info(strings[3] + unit.getId() + "" + 
					strings[2] + sessionName);
			synchronized (this) {
				// unblock calibaration thread, which then
				// waits for the end status of the unit
				notify();
			}
		}
		
		@Override
		public void onError(int id) 
		{
			// calibration of this unit has ended with errors
			// API does not indicate session id
			ToolLog.error(strings[1] +
					unit.getId() + strings[0] + 
					sessionName);
			synchronized (this) {
				// indicate calibration thread
				// that it should stop waiting
				busy = false;
				// calibration has failed
				// > we can not continue
				succeeded = false;
				// unblock calibaration thread
				notify();
			}
		}
	}

    @Override
    protected String getToolName() {
        return strings[0];
    }
}
