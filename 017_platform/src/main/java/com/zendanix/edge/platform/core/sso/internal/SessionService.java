/*
 * Holds the current ATH identifier, tells registered observers whenever it is set, and checks
 * sign-in state with a test command sent to the shared host session under the locking service.
 * setAthID stores the value, logs only a hash of it, then flags the internal Observable and
 * notifies it, so each observer receives the new ID as the argument. isSignedIn goes through
 * sendCommand, whose finally block always attempts to unlock.
 */
package com.zendanix.edge.platform.core.sso.internal;

import com.zendanix.edge.platform.core.host.ILock;
import com.zendanix.edge.platform.core.host.ISharedSession;
import com.zendanix.edge.platform.core.host.exception.HostErrorType;
import com.zendanix.edge.platform.core.host.exception.HostException;
import com.zendanix.edge.platform.core.host.exception.LockException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.Activator;
import com.zendanix.edge.platform.core.sso.ISimpleSessionService;

import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISimpleSessionService functionality implementation.
 *
 */
public class SessionService implements ISimpleSessionService {

	private String athID;
	private ILock lockService;
	private ISharedSession sharedSession;
	private AthObservable athObservable = new AthObservable();

	private static final ILoggerService LOGGER = Activator.getDefault().getLoggerService();

	public SessionService() {
		this(Activator.getDefault().getServiceReference(ISharedSession.class), Activator.getDefault()
				.getLockingService());
	}

	protected SessionService(final ISharedSession sharedSession, final ILock lockService) {
		this.sharedSession = sharedSession;
		this.lockService = lockService;
	}

	/**
	 * Own implementation of observer-observable desing communication.
	 */
	private class AthObservable extends Observable {

		void athChanged() {
			// setChanged is protected in Observable, so this subclass exposes it. Without the
			// flag, notifyObservers notifies no one.
			setChanged();
		}

	}

	@Override
	public String getSimpleAthID() {
		return athID;
	}

	@Override
	public String getAthID() {
		// Same value as getSimpleAthID, but this call also logs a hash of the ID rather than the
		// ID itself.
		LOGGER.fine("Returns ATH: " + getAthIdHash(athID));
		return athID;
	}

	@Override
	public Boolean isSignedIn() {
		final String testCommandResult = sendCommand("*A");
		// A null reply means sendCommand hit an error or got no response, and this counts as
		// signed out.
		if (null == testCommandResult) {
			return false;
		}
		// Any reply starting with "SIGN" counts as signed out, and every other reply counts as
		// signed in.
		return !testCommandResult.startsWith("SIGN");
	}

	/**
	 * Handles command send functionality to host with locking mechanism.
	 * 
	 * @param cmd
	 *            command to be send
	 * @return command response
	 */
	private String sendCommand(final String cmd) {

		// Stays -1 when lock() throws; the finally block still passes this value to unlock.
		long lockId = -1L;
		String testCommandResult = null;
		String requestorId = "com.zendanix.edge.platform.core.sso";

		try {

			lockId = lockService.lock(requestorId);

			LOGGER.fine("Lock set for :" + cmd);
			testCommandResult = sharedSession.sendReceive(cmd, lockId);
			LOGGER.fine("Response for :" + cmd + " : " + testCommandResult);

		} catch (HostException ex) {

			// Only this error type leads to a second attempt, reusing lockId. Any other host error
			// type leaves the result null.
			if (ex.getErrorType().equals(HostErrorType.SESSION_LOCKED_BY_CURRENT_THREAD)) {
				LOGGER.info("Session locked by current thread :");
				try {

					// session already locked by this thread, just use it
					testCommandResult = sharedSession.sendReceive(cmd, lockId);

					LOGGER.fine("Command send " + cmd);
				} catch (HostException e) {
					LOGGER.warning("An error occured while doing:" + cmd + " inside lock.", e);
				}
			}
		} catch (Exception exc) {
			// Any other failure is logged, and the result stays null.
			LOGGER.warning("An error occured while doing ." + cmd, exc);
		} finally {

			try {
				// Runs on every path, including after the retry and after a failed lock call.
				lockService.unlock(requestorId, lockId);
			} catch (LockException e) {
				LOGGER.warning("An error occured while unlocking session ." + cmd, e);
			}
		}

		return testCommandResult;
	}

	@Override
	public void setAthID(String athID) {
		this.athID = athID;
		LOGGER.info("New athID: " + getAthIdHash(athID) + " real: " + isRealAthId(athID));
		// setChanged must come before notifyObservers. Notifying clears the flag, so each setAthID
		// call notifies the observers once.
		athObservable.athChanged();
		athObservable.notifyObservers(athID);
	}

	@Override
	public void addAthObserver(final Observer observer) {
		athObservable.addObserver(observer);
	}

	@Override
	public void deleteAthObserver(final Observer observer) {
		athObservable.deleteObserver(observer);
	}

	@Override
	public void sessionExpired() {
		// Only logs; the stored ATH ID and its observers are left as they are.
		LOGGER.fine("Session expired notification");

	}

	/**
	 * Used debug purposes (just for logs pulications) to hide all the ath id
	 * but unique part of it
	 * 
	 * @return -1 if athID is incorrect or hash code from ath part of authID
	 */
	private static int getAthIdHash(final String athId) {
		try {
			String athPart;
			// hash only the last two '!'-terminated segments
			String strPattern = "(.*\\D+!)([^!]+!)([^!]+!)";
			// For "ab!c1!d2!" the groups are "ab!", "c1!" and "d2!", so the hash is taken of
			// "c1!d2!". A null ID or a string with no match makes the code throw, and the catch
			// below turns that into -1.
			Pattern pattern = Pattern.compile(strPattern);
			Matcher matcher = pattern.matcher(athId);
			matcher.find();
			athPart = (matcher.group(2) + matcher.group(3));
			return athPart.hashCode();
		} catch (Exception e) {
			return -1;
		}
	}

	private boolean isRealAthId(String athId) {
		// A null ID or one with an empty segment ("!!") is reported as not real. This result is
		// used only in the log line of setAthID.
		if (athId == null || athId.contains("!!")) {
			return false;
		} else {
			return true;
		}
	}
}
