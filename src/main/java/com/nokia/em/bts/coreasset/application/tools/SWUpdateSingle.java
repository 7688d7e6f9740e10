/*
 * Runs one software update against one host. It checks the installer parameter, uses the given
 * context or opens its own, records config info, and unpacks an archive installer if needed. It
 * then starts a scenario that uploads and installs the file. The calling thread blocks on the
 * transfer listener until a transfer callback or the inactivity timer wakes it. It may then wait
 * on the install adapter and, after a reported reboot, on a login-change listener before
 * reconnecting. The shared flags pending, completed and rebooted carry outcomes from callback
 * threads to the waiting thread, and one results object collects everything returned.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.OperationContext;
import com.nokia.em.bts.coreasset.application.util.ToolArguments;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.configuration.ConfigData;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.coreasset.scenario.ScenarioFactory;
import com.nokia.em.bts.coreasset.scenario.TiltScenario;
import com.nokia.em.bts.coreasset.scenario.softwaremanagement.SoftwareManagementAdapter;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.connection.ConnectionInfoListener;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferAdapter;
import com.nokia.em.bts.rp.master.filetransfer.FileTransferListener;
import com.nokia.em.poseidon.util.ToolParams;
import com.nokia.em.poseidon.util.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Software Update Single
 */
public class SWUpdateSingle extends ToolBase {

	/**
	 * True while the calling thread still waits for the current phase. Callbacks clear it before
	 * notifying, so a false value after a wait means an event arrived and not a timeout.
	 */
	boolean pending = true;
	/**
	 * Set by the install adapter so the install wait is skipped when its notify has already fired
	 * before the wait begins.
	 */
	boolean completed = false;
	/**
	 * Rebuilt on every resetTimeout, because a cancelled Timer cannot schedule new tasks.
	 */
	private Timer timer = new Timer();
	private TimeoutTask timeoutTask = new TimeoutTask();
	private FileTransferListener transferListener;
	private Scenario scenario = null;
	SWUpdateListener listener = new SWUpdateAdapter();
	/**
	 * Set only when the install state is 1 or 2, and it gates the restart and reconnect phase.
	 */
	boolean rebooted = false;

	/**
	 * Names reported as ignored. A later selection of the same name consumes the entry instead of
	 * being treated as a new match.
	 */
	List<String> pendingFiles = new ArrayList<String>();

	String btsName;

	// Encoded texts, decoded once when the class is initialized
	private static final String[] STRINGS = decode(new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" }, 42, 23, 118, 55, 124);

	// Texts of the file transfer listener
	private static final String[] TRANSFER_STRINGS = decode(new String[] { "", "", "", "", "", "", "", "", "", "", "",
			"", "", "" }, 100, 51, 94, 25, 38);

	// Texts of the software management listener
	private static final String[] INSTALL_STRINGS = decode(new String[] { "", "" }, 36, 38, 17, 105, 60);

	/**
	 * XORs each character with one of five keys chosen by position modulo 5, so j=7 uses key2. The
	 * strings are interned, and the output array has the same length as the input.
	 */
	private static String[] decode(String[] encoded, int key0, int key1, int key2, int key3, int key4) {
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int key;
				switch (j % 5) {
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
				chars[j] = (char) (chars[j] ^ key);
			}
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}

	public void setListener(SWUpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * Restores the flags before a run, since the same instance can be executed again.
	 */
	@Override
	protected void reset() {
		pending = true;
		completed = false;
		rebooted = false;
	}

	@Override
	protected String getToolName() {
		return STRINGS[0];
	}

	@Override
	public OperationResult execute(OperationContext context, ToolArguments args, ToolParams params) {
		OperationContext originalContext = context;
		boolean createdContext = false;
		boolean keepInstaller = false;
		File installerFile = null;
		Map<String, String> options = null;

		applyParams(params);

		btsName = args.getHost();
		String user = args.getUserName();
		String password = args.getPassword();

		options = getConnectOptions(params);

		SWUpdateResults result = new SWUpdateResults(btsName);
		keepInstaller = params.getBoolean(STRINGS[10]);

		// Without an installer path the method returns error code 3 before any connection is made.
		String fileName = params.getString(STRINGS[3]);
		if (fileName == null) {
			ToolLog.error(STRINGS[21]);
			result.setMessage(STRINGS[7]);
			result.setSuccess(false);
			result.setErrorCode(3);
			return result;
		}
		boolean rebootBTS = params.getBoolean(STRINGS[2]);

		// A context is created only when the caller passes none, and createdContext tells
		// releaseContext whether this method owns it.
		if (context == null) {
			context = createContext(btsName, user, password, options);
			createdContext = true;
		}

		if (context.isEnabled()) {
			BtsConnection connection = context.getConnection();

			listener.onConnected(btsName);

			ConfigData config = context.getConfig();
			if (config == null) {
				config = readConfig(connection);
			}
			result.setConfigInfo(getConfigInfo(config));

			installerFile = new File(fileName);
			// Returns the file itself for non-archives, or the installer found inside an archive.
			// Null leads to error code 16.
			installerFile = extractArchive(installerFile);

			if (installerFile == null) {
				result.setSuccess(false);
				result.setErrorCode(16);
				result.setMessage(STRINGS[8]);
				releaseContext(context, createdContext);
				listener.onAborted();

				return result;
			}

			ScenarioFactory scenarioFactory = new TiltScenario(connection);

			// Every terminal callback records its outcome, clears pending and notifies under
			// synchronized(this), which is this listener object, the same monitor execute waits
			// on. Progress, selection and ignore events only push the inactivity deadline back.
			transferListener = new FileTransferAdapter() {
				@Override
				public void onProgress(String filename, float progress) {
					resetTimeout();
				}

				@Override
				public void onCancelled() {
					ToolLog.error(TRANSFER_STRINGS[1] + btsName);
					listener.onUploadCancelled(btsName);

					synchronized (this) {
						result.setUploadSuccess(false);
						result.setErrorCode(18);
						result.setMessage(TRANSFER_STRINGS[0]);

						pending = false;
						this.notify();
					}
				}

				@Override
				public void onError(int code) {
					String text = getErrorText(code);
					ToolLog.error(TRANSFER_STRINGS[3] + text + TRANSFER_STRINGS[2] + btsName);
					listener.onUploadFailed(btsName, text);

					synchronized (this) {
						result.setUploadSuccess(false);
						result.setErrorCode(17);
						result.setMessage(text);

						pending = false;
						this.notify();
					}

				}

				@Override
				public void onStatus(int code) {
					String text = getErrorText(code);
					ToolLog.error(TRANSFER_STRINGS[8] + text + TRANSFER_STRINGS[7] + btsName);
					listener.onStatus(btsName, text);
				}

				@Override
				public void onFailure(int code, String text) {
					// The log line uses the text derived from the code, but the reported message
					// prefers the text supplied with the failure when it is non-null.
					String text1 = getErrorText(code);
					ToolLog.error(TRANSFER_STRINGS[11] + text1 + TRANSFER_STRINGS[12] + btsName);
					if (text != null)
						text1 = text;

					listener.onUploadFailed(btsName, text1);
					synchronized (this) {
						result.setUploadSuccess(false);
						result.setErrorCode(17);
						result.setMessage(text1);

						pending = false;
						this.notify();
					}

				}

				@Override
				public void onStepError(int code) {
					// Acts only while the upload is still pending, so a step error after a
					// terminal event leaves the recorded result unchanged.
					if (pending) {
						String text = getErrorText(code);
						ToolLog.error(TRANSFER_STRINGS[9] + text + TRANSFER_STRINGS[10] + btsName);
						listener.onUploadFailed(btsName, text);
						synchronized (this) {
							result.setUploadSuccess(false);
							result.setErrorCode(17);
							result.setMessage(text);

							pending = false;
							this.notify();
						}
					}
				}

				@Override
				public void onCompleted(String remoteFileName) {
					ToolLog.info(TRANSFER_STRINGS[4] + btsName);

					listener.onUploadCompleted(btsName);

					synchronized (this) {
						pending = false;
						this.notify();
					}

				}

				@Override
				public void onFileSelected(String fileName) {
					if (pendingFiles.contains(fileName)) {
						pendingFiles.remove(fileName);
						return;
					}
					String shortName = stripPrefix(fileName);
					ToolLog.info(TRANSFER_STRINGS[6] + shortName);
					// Sets the match flag when the upper-cased short name contains the marker
					// text.
					result.setFileMatched(shortName.toUpperCase().indexOf(TRANSFER_STRINGS[5]) >= 0);

					resetTimeout();
				}

				@Override
				public void onFileIgnored(String fileName) {
					ToolLog.error(TRANSFER_STRINGS[13] + stripPrefix(fileName));
					resetTimeout();
					pendingFiles.add(fileName);
				}
			};

			SoftwareManagementAdapter softwareManagementAdapter = new SoftwareManagementAdapter() {

				@Override
				public void onStateChanged(int state) {

					// States 1 and 2 count as a successful install, and every other state as
					// failure. Both cases end the wait on this adapter's own monitor.
					if (state == 1 || state == 2) {
						ToolLog.info(INSTALL_STRINGS[0] + btsName);
						rebooted = true;
						listener.onInstallFinished(btsName, true);

					} else {
						ToolLog.info(INSTALL_STRINGS[1] + btsName);
						listener.onInstallFinished(btsName, false);
					}

					synchronized (this) {
						completed = true;
						pending = false;
						this.notify();
					}
				}

			};

			ToolLog.info(STRINGS[4] + btsName);
			resetTimeout();

			// The scenario is started while this monitor is held, so a callback cannot notify
			// before wait() releases it.
			synchronized (transferListener) {
				try {
					listener.onUploadStarted(btsName);
					scenario = scenarioFactory.createScenario(transferListener, softwareManagementAdapter, installerFile.getAbsoluteFile(), keepInstaller);

					scenario.start();
					// Woken by a terminal transfer callback or by TimeoutTask after 1200000 ms,
					// which is 20 minutes, with no progress.
					transferListener.wait();
				}

				catch (Exception e) {
				}

				timer.cancel();
				timeoutTask.cancel();

				// Pending still set here means the wake-up came from the timer, which gives error
				// code 8.
				if (pending) {
					ToolLog.error(STRINGS[12] + btsName);
					result.setUploadSuccess(false);
					result.setErrorCode(8);
					result.setMessage(STRINGS[17]);
				}
			}

			if (result.isUploadSuccess()) {
				ToolLog.info(STRINGS[5] + btsName);
			}

			// Pending is raised again so that only the adapter's callback can clear it, and the
			// install wait runs only after the upload phase has ended.
			if (!pending && result.isInstallExpected()) {
				pending = true;

				synchronized (softwareManagementAdapter) {
					if (!completed) {
						try {
							// Waits at most INSTALL_TIMEOUT. If pending is still set afterwards,
							// no state change arrived.
							softwareManagementAdapter.wait(INSTALL_TIMEOUT);
							if (pending) {
								ToolLog.error(STRINGS[1] + btsName);
							}
						}

						catch (Exception e) {
						}
					}

				}
			}

			if (rebooted) {

				if (rebootBTS) {

					// Any login-state change counts as the host being back. Connection-state
					// changes are ignored.
					ConnectionInfoListener connectionInfoListener = new ConnectionInfoListener() {

						@Override
						public void onConnectionStateChange(int state, int reason) {
						}

						@Override
						public void onUserLoginChange(int state) {
							synchronized (this) {
								pending = false;
								this.notify();
							}
						}

					};

					connection.addConnectionInfoListener(connectionInfoListener);
					pending = true;

					ToolLog.info(STRINGS[13] + btsName);

					synchronized (connectionInfoListener) {
						try {
							// Waits up to 300000 ms, which is 5 minutes, for a login change before
							// treating the restart as failed.
							connectionInfoListener.wait(300000L);
						}

						catch (Exception e) {
						}
					}

					connection.removeConnectionInfoListener(connectionInfoListener);

					if (!pending) {
						listener.onRestarted(btsName);
						result.setRestarted(true);
						ToolLog.info(STRINGS[19] + btsName);
						ToolLog.info(STRINGS[18] + btsName + STRINGS[16]);

						try {
							// Pauses 180000 ms, which is 3 minutes, after the restart is detected
							// before trying to reconnect.
							Thread.sleep(180000);
						}

						catch (Exception e) {
						}

						// the link being replaced is closed first
						releaseContext(context, true);
						// Makes at most 5 context attempts and stops at the first enabled one.
						int retries = 0;
						do {
							context = createContext(btsName, user, password, options);
							retries++;
						}

						while ((!context.isEnabled() && retries < 5));

						if (context.isEnabled()) {
							ToolLog.info(STRINGS[20] + btsName);
						}

						else {
							ToolLog.info(STRINGS[9] + btsName);
						}

						// Hands the new connection to a caller-supplied context, because the old
						// one was released above.
						if (originalContext != null)
							originalContext.setConnection(context.getConnection());

						listener.onReconnectFinished(btsName);
					}

					else {
						ToolLog.error(STRINGS[15] + btsName);
						result.setErrorCode(8);
						result.setSuccess(false);
						result.setNote(STRINGS[6]);
						listener.onRestartFailed(btsName);
					}

				}

			}

			else {
				result.setNote(STRINGS[14]);
			}

			// Releases only a context this method created. A replacement made for a caller's
			// context stays open for that caller.
			releaseContext(context, createdContext);
		}

		else {
			reportFailure(result, context);
		}

		// The directory named here is removed on every path that reaches this point, whether the
		// host was reachable or not.
		File dir = new File(STRINGS[11]);

		if (dir.exists()) {
			FileUtils.delete(dir);
		}

		return result;
	}

	/**
	 * Synchronized so callback threads and the caller cannot interleave the cancel-and-replace of
	 * the timer and task.
	 */
	final synchronized void resetTimeout() {
		timer.cancel();
		timeoutTask.cancel();

		timer = new Timer();
		timeoutTask = new TimeoutTask();
		timer.schedule(timeoutTask, 1200000L);
	}

	/**
	 * Only wakes the thread waiting on the transfer listener. Pending stays set, which execute
	 * reads as a timeout.
	 */
	private class TimeoutTask extends TimerTask {

		@Override
		public void run() {
			synchronized (transferListener) {
				transferListener.notify();
			}

		}
	}

	/**
	 * Keeps the text starting at the first occurrence of the first marker found. A name with no
	 * marker is returned unchanged.
	 */
	private String stripPrefix(String fileName) {
		if (fileName.indexOf("") > -1)
			return fileName.substring(fileName.indexOf(""));

		if (fileName.indexOf("") > -1)
			return fileName.substring(fileName.indexOf(""));

		return fileName;
	}

	/**
	 * Has no effect until execute has created the scenario.
	 */
	public void cancel() {
		if (scenario != null)
			scenario.abort();
	}

	/**
	 * Archives are detected by a case-insensitive suffix, and a stale extraction folder is deleted
	 * first.
	 */
	private File extractArchive(File fileName) {
		if (fileName.getName().toLowerCase().endsWith(STRINGS[28])) {
			File tempFolder = new File(STRINGS[24]);

			if (tempFolder.exists()) {
				FileUtils.delete(tempFolder);
			}

			// Fails only when mkdir fails and the folder also does not exist afterwards.
			if (!tempFolder.mkdir() && !tempFolder.exists()) {
				ToolLog.error(STRINGS[25]);
				Logger.getLogger(getClass()).error(STRINGS[26]);
				return null;
			}

			try {
				FileUtils.extract(fileName, tempFolder);
				return findInstaller(tempFolder.listFiles());
			}

			catch (Exception e) {
				ToolLog.error(STRINGS[27]);
				Logger.getLogger(getClass()).error(STRINGS[23], e);
				return null;
			}
		}

		else {
			return fileName;
		}
	}

	/**
	 * Searches depth-first and returns the first regular file whose lower-cased name contains the
	 * marker, or null when none matches.
	 */
	private File findInstaller(File[] files) {
		for (File file : files) {
			if (file.isDirectory()) {
				File matchedFile = findInstaller(file.listFiles());
				if (matchedFile != null)
					return matchedFile;
			}

			else if (file.getName().toLowerCase().contains(STRINGS[22])) {
				return file;
			}
		}

		return null;
	}

}
