package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.configuration.ConfigData;
import com.nokia.em.bts.coreasset.configuration.AntennaUnit;
import com.nokia.em.bts.coreasset.message.SetTiltResponse;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.AntennaTiltCallback;
import com.nokia.em.bts.coreasset.scenario.antennamanagement.AntennaTiltListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.BtsNotificationListener;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.util.ToolParams;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This subclass of the ToolBase class implements the tool that sets the tilt
 * of single antenna units.
 */
public class ConfigureTiltSingle extends ToolBase {

	private List<Integer> unitIds = null;

	Byte[] fileData = null;

	private List<Float> tiltValues = null;

	/** Tilt scenario executer. */
	TiltScenario scenario;

	/** Set while waiting for the tilt activation notification. */
	boolean waiting;

	/** Whether the tilt operation of the current unit succeeded. */
	boolean success;

	/** Name of the site currently handled. */
	String siteName;

	/** Decoded string table. */
	private static final String[] STRINGS;

	static {
		// Decodes the string table.
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int idx = 0;
			while (idx < chars.length) {
				chars[idx] = (char) (chars[idx] ^ (idx % 5 != 0 ? idx % 5 != 1 ? idx % 5 != 2 ? idx % 5 != 3 ? 42 : 79 : 48 : 67 : 116));
				idx++;
			}
			decoded[n] = new String(chars).intern();
		}
		STRINGS = decoded;
	}

	private final class TiltListener extends AntennaTiltCallback {

		private final AntennaUnit unit;

		/** Decoded string table. */
		private static final String[] STRINGS;

		static {
			// Decodes the string table.
			String[] encoded = { "", "", "", "" };
			String[] decoded = new String[encoded.length];
			for (int n = 0; n < encoded.length; n++) {
				char[] chars = encoded[n].toCharArray();
				int idx = 0;
				while (idx < chars.length) {
					chars[idx] = (char) (chars[idx] ^ (idx % 5 != 0 ? idx % 5 != 1 ? idx % 5 != 2 ? idx % 5 != 3 ? 88 : 31 : 106 : 39 : 113));
					idx++;
				}
				decoded[n] = new String(chars).intern();
			}
			STRINGS = decoded;
		}

		private TiltListener(AntennaUnit unit) {
			this.unit = unit;
		}

		@Override
		public void onCompleted() {
			ToolLog.info(STRINGS[1] + unit.getId() + STRINGS[0]
					+ siteName);
			synchronized (this) {
				notify();
			}
		}

		@Override
		public void onError(int errorCode) {
			ToolLog.error(STRINGS[2] + unit.getId()
					+ STRINGS[3] + siteName);
			synchronized (this) {
				success = false;
				waiting = false;
				notify();
			}
		}

	}

	private final class TiltStateListener implements
			BtsNotificationListener {

		private final AntennaUnit unit;

		/** Decoded string table. */
		private static final String[] STRINGS;

		static {
			// Decodes the string table.
			String[] encoded = { "", "", "" };
			String[] decoded = new String[encoded.length];
			for (int n = 0; n < encoded.length; n++) {
				char[] chars = encoded[n].toCharArray();
				int idx = 0;
				while (idx < chars.length) {
					chars[idx] = (char) (chars[idx] ^ (idx % 5 != 0 ? idx % 5 != 1 ? idx % 5 != 2 ? idx % 5 != 3 ? 20 : 53 : 47 : 73 : 34));
					idx++;
				}
				decoded[n] = new String(chars).intern();
			}
			STRINGS = decoded;
		}

		private TiltStateListener(AntennaUnit unit) {
			this.unit = unit;
		}

		@Override
		public void btsNotificationReceived(
				BtsMessage notification) {
			if (notification instanceof SetTiltResponse) {
				SetTiltResponse resp = (SetTiltResponse) notification;
				if (resp.getMessageType() == 10)
					checkNotification(resp);
			}
		}

		/**
		 * Checks whether the notification refers to the currently awaited
		 * antenna unit and confirms the activation, and if so wakes up the
		 * waiting thread.
		 * 
		 * @param resp
		 *            Notification with edited values to check is this
		 *            corresponding with currently waited one.
		 */
		private void checkNotification(SetTiltResponse resp) {
			NodeList list = resp.getParameters();
			boolean idCorrect = false;
			boolean resultSuccess = false;
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				if (node.hasChildNodes()) {
					String name = node.getNodeName();
					String value = node.getFirstChild().getNodeValue();
					if (STRINGS[0].equalsIgnoreCase(name)
							&& value.equalsIgnoreCase(String.valueOf(unit
									.getId())))
						idCorrect = true;
					else if (STRINGS[1].equalsIgnoreCase(name)) {
						if (STRINGS[2].equalsIgnoreCase(value))
							resultSuccess = true;
					}
				}
			}
			if (idCorrect && resultSuccess) {
				synchronized (unit) {
					waiting = false;
					unit.notify();
				}
			}
		}

	}

	@Override
	protected void reset() {
		waiting = false;
		success = false;
	}

	@Override
	public OperationResult execute(OperationContext ctx,
			ToolArguments args, ToolParams prms) {

		applyParams(prms);

		siteName = args.getHost();
		String user = args.getUserName();
		String password = args.getPassword();
		Map<String, String> options = getConnectOptions(prms);

		/** Operation result. */
		FeedbackResult res = new FeedbackResult(siteName);

		try {
			fileData = readFileBytes(prms.getParameter(STRINGS[7]));
		} catch (Exception e) {
			ToolLog.error(STRINGS[22]);
			res.setSuccess(false);
			res.setMessage(STRINGS[5]);
			res.setErrorCode(93);
			return res;
		}

		/** Tilt values to set. */
		try {
			tiltValues = parseTiltValues(prms.getParameter(STRINGS[16]));

		} catch (NumberFormatException e) {
			ToolLog.error(STRINGS[6]);
			res.setSuccess(false);
			res.setMessage(STRINGS[20]);
			res.setErrorCode(3);
			return res;
		}

		if (fileData == null && tiltValues == null) {
			ToolLog.error(STRINGS[4]);
			res.setSuccess(false);
			res.setMessage(STRINGS[10]);
			res.setErrorCode(3);
			return res;
		}

		if (fileData != null && tiltValues != null) {
			ToolLog.error(STRINGS[17]);
			res.setSuccess(false);
			res.setMessage(STRINGS[18]);
			res.setErrorCode(3);
			return res;
		}

		try {
			unitIds = parseUnitIds(prms.getParameter(STRINGS[2]));

		} catch (NumberFormatException e) {
			ToolLog.error(STRINGS[19]);
			res.setSuccess(false);
			res.setMessage(STRINGS[11]);
			res.setErrorCode(3);
			return res;
		}

		if (tiltValues != null && unitIds != null
				&& tiltValues.size() != unitIds.size()) {
			ToolLog.error(STRINGS[1]);
			res.setSuccess(false);
			res.setMessage(STRINGS[9]);
			res.setErrorCode(3);
			return res;
		}

		if (unitIds == null && tiltValues != null && tiltValues.size() > 1) {
			ToolLog.error(STRINGS[14]);
			res.setSuccess(false);
			res.setMessage(STRINGS[13]);
			res.setErrorCode(3);
			return res;
		}

		boolean newCtx = false;

		if (ctx == null) {
			ctx = createContext(siteName, user, password, options);
			newCtx = true;
		}

		if (ctx.isEnabled()) {

			/** Connection to BTS. */
			BtsConnection conn = ctx.getConnection();

			ConfigData cd = ctx.getConfig();
			if (cd == null) {
				/** Read configuration from BTS. */
				cd = readConfig(conn);
			}

			res.setConfigInfo(getConfigInfo(cd));

			if (cd == null) {
				ToolLog.error(STRINGS[15] + siteName);
				res.setSuccess(false);
				res.setMessage(STRINGS[3]);
				res.setErrorCode(96);

			} else {
				scenario = new TiltScenario(conn);

				/** Number successed, number all. */
				int s = 0;
				int n = 0;
				for (Iterator<AntennaUnit> it = cd.getContainer().getNodes()
						.iterator(); it.hasNext();) {
					AntennaUnit unit = it.next();
					Boolean result = applyTilt(unit, conn);
					if (result != null) {
						n++;
						if (result.booleanValue())
							s++;
					}
				}

				if (s != n) {
					res.setSuccess(false);
					res.setMessage(s + "" + n + STRINGS[12]);

					res.setErrorCode(94);
				} else {
					if (n == 0) {
						ToolLog.error(STRINGS[21]);
						res.setSuccess(false);
						res.setMessage(STRINGS[23]);
						res.setErrorCode(95);
					} else {
						res.setMessage(s + "" + n + STRINGS[8]);
					}
				}
			}

			/** Disconnect from BTS. */
			releaseContext(ctx, newCtx);

		} else
			reportFailure(res, ctx);

		return res;
	}

	/**
	 * Parses tilt values from the tool argument.
	 * 
	 * @param tiltArg
	 *            Raw argument values.
	 * @return Parsed angle values.
	 * @throws NumberFormatException
	 *             If arguments are not legal values.
	 */
	private List<Float> parseTiltValues(String tiltArg)
			throws NumberFormatException {
		if (tiltArg == null)
			return null;
		List<Float> values = new ArrayList<Float>();
		StringTokenizer st = new StringTokenizer(tiltArg, "");
		while (st.hasMoreTokens())
			values.add(Float.valueOf(st.nextToken()));
		return values;
	}

	/**
	 * Applies the tilt value or the file to the AntennaUnit.
	 * 
	 * @param unit
	 *            Filtered unit.
	 * @param conn
	 *            Known connection to a BTS.
	 * @return True if operation was successfull or null if not filtered.
	 */
	private Boolean applyTilt(AntennaUnit unit,
			BtsConnection conn) {
		if (!unit.getType().equalsIgnoreCase(STRINGS[24]))
			return null;
		if (unitIds != null && !unitIds.contains(unit.getId()))
			return null;
		waiting = true;
		success = true;
		BtsNotificationListener notifListener = new TiltStateListener(unit);
		conn.subscribeNotification(notifListener);
		AntennaTiltListener tiltListener = new TiltListener(unit);
		Thread t = new TiltWorker(this, tiltListener, unit);
		t.start();
		synchronized (t) {
			try {
				t.join();
			} catch (Exception e) {
				success = false;
			}
		}
		conn.unsubscribeNotification(notifListener);
		return Boolean.valueOf(success);
	}

	/**
	 * Finds the tilt value for the specified unit. The value at the same index
	 * as the unit's id in the id list is used; otherwise the first value.
	 * 
	 * @param unit
	 *            Unit to find tilt value for.
	 * @return Tilt value for unit.
	 */
	private Float findTiltValue(AntennaUnit unit) {
		if (tiltValues == null)
			return null;
		if (unitIds != null) {
			for (int i = 0; i < unitIds.size(); ++i) {
				if (unit.getId() == unitIds.get(i).intValue())
					return tiltValues.get(i);
			}
			return tiltValues.get(0);
		} else {
			return tiltValues.get(0);
		}
	}

	/**
	 * Parses unit ids from the tool argument.
	 * 
	 * @param unitArg
	 *            Raw argument values.
	 * @return Parsed unit ids.
	 * @throws NumberFormatException
	 *             If argument is not a legal value.
	 */
	private List<Integer> parseUnitIds(String unitArg)
			throws NumberFormatException {
		if (unitArg == null)
			return null;
		List<Integer> values = new ArrayList<Integer>();
		StringTokenizer st = new StringTokenizer(unitArg, "");
		while (st.hasMoreTokens()) {
			/* Separate different values and parse values */
			values.add(Integer.valueOf(st.nextToken()));
		}
		return values;
	}

	private Byte[] readFileBytes(String filename)
			throws Exception {

		Byte[] data = null;

		if (filename != null) {
			/** File to read. */
			File file = new File(filename);

			/** Number bytes. */
			int ib = (int) file.length();

			/** Bytes to read. */
			byte[] fbytes = new byte[ib];

			/** File input stream reader. */
			try (FileInputStream fis = new FileInputStream(file)) {
				/* Read file content to bytes. */
				new DataInputStream(fis).readFully(fbytes);
			}

			/** Converted bytes. */
			data = new Byte[ib];

			for (int i = 0; i < ib; i++) {
				data[i] = fbytes[i];
			}
		}

		return data;

	}

	@Override
	protected String getToolName() {
		return STRINGS[0];
	}

	/** Orders the tilt of one unit and waits for the unit to report its end. */
	private static final class TiltWorker extends Thread {
		final ConfigureTiltSingle owner;
		private final AntennaTiltListener tiltListener;
		private final AntennaUnit unit;
		private static final String[] strings;

		static {
			// Decodes the string table.
			String[] arr = new String[8];
			String[] current = arr;
			int current_idx = 0;
			String cond = "";
			int k = -1;
			decode:
			while (true) {
				int nextState = k;
				char[] s = cond.toCharArray();
				int len = s.length;
				int idx = 0;
				while (idx < len) {
					s[idx] = (char) (s[idx] ^ (idx % 5 != 0 ? idx % 5 != 1 ? idx % 5 != 2 ? idx % 5 != 3 ? 91 : 67 : 111 : 61 : 118));
					idx++;
				}
				String v = new String(s).intern();
				switch (nextState) {
					case 0:
						current[current_idx] = v;
						k = 1;
						current = arr;
						current_idx = 2;
						cond = "";
						break;
					case 1:
						current[current_idx] = v;
						k = 2;
						current = arr;
						current_idx = 3;
						cond = "";
						break;
					case 2:
						current[current_idx] = v;
						k = 3;
						current = arr;
						current_idx = 4;
						cond = "";
						break;
					case 3:
						current[current_idx] = v;
						k = 4;
						current = arr;
						current_idx = 5;
						cond = "";
						break;
					case 4:
						current[current_idx] = v;
						k = 5;
						current = arr;
						current_idx = 6;
						cond = "";
						break;
					case 5:
						current[current_idx] = v;
						k = 6;
						current = arr;
						current_idx = 7;
						cond = "";
						break;
					case 6:
						current[current_idx] = v;
						strings = arr;
						break decode;
					default:
						current[current_idx] = v;
						k = 0;
						current = arr;
						current_idx = 1;
						cond = "";
						break;
				}
			}
		}

		TiltWorker(ConfigureTiltSingle configureTiltSingle, AntennaTiltListener antennaTiltListener, AntennaUnit antennaUnit) {
			super();
			this.owner = configureTiltSingle;
			this.tiltListener = antennaTiltListener;
			this.unit = antennaUnit;
		}

		public void run() {
			synchronized (this.tiltListener) {
				try {
					this.owner.scenario.setTilt(this.tiltListener, this.unit.getId(), this.owner.findTiltValue(this.unit), this.owner.fileData).start();
					this.tiltListener.wait();
				} catch (Exception e) {
					ToolLog.error(strings[3] + this.unit.getId() + strings[5] + this.owner.siteName, e);
					this.owner.success = false;
				}
			}
			if (this.owner.success) {
				synchronized (this.unit) {
					try {
						if (this.owner.waiting) {
							this.unit.wait(60000 + this.owner.extraTimeout);
						}
						if (this.owner.waiting) {
							ToolLog.error(strings[2] + this.unit.getId() + strings[1] + this.owner.siteName);
							this.owner.success = false;
						} else {
							ToolLog.info(strings[7] + this.unit.getId() + strings[6] + this.owner.siteName);
						}
					} catch (InterruptedException e2) {
						ToolLog.error(strings[4] + this.unit.getId() + strings[0] + this.owner.siteName, e2);
						this.owner.success = false;
					}
				}
			}
			synchronized (this) {
				notify();
			}
		}
	}
}
