/*
 * Stand-in for the reservation host session, a remote host program that is not in this tree and is
 * not rebuilt here. It is the shared session provider (ISharedSession) the program's host parts
 * reach through 027's SharedSessionProxy. It answers each command from the command itself: the
 * sign-in probe *A with the agent signed in to the program (or SIGN IN when none is), any other
 * command echoed in host screen form, an SDS request echoed as one SDS block. It keeps the session
 * lock that 027's Lock takes and releases, and makes a command from anyone but the lock owner wait
 * for the lock, at most for the command's timeout.
 */
package com.zendanix.edge.host.session;

import com.zendanix.edge.platform.core.host.IHostManager;
import com.zendanix.edge.platform.core.host.ILock;
import com.zendanix.edge.platform.core.host.ISharedSession;
import com.zendanix.edge.platform.core.host.exception.HostErrorType;
import com.zendanix.edge.platform.core.host.exception.HostException;
import com.zendanix.edge.platform.core.sso.IProfileService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Created by the extension registry from this bundle's plugin.xml. Lock ids are the ones 027's
 * Lock hands out: a command carrying the id of the held lock may run whoever sends it.
 */
public class HostSession implements ISharedSession {

	/** The sign-in probe 017's session service sends. */
	static final String SIGN_IN_PROBE = "*A"; //$NON-NLS-1$

	/** Width of a host screen line. */
	static final int SCREEN_WIDTH = 64;

	private static final char SDS_END_OF_MESSAGE = '\u0092';
	private static final String SDS_FIRST_BLOCK = "001"; //$NON-NLS-1$
	private static final String SDS_LAST_BLOCK = "\u0089\u0089"; //$NON-NLS-1$

	/** The requestor holding the session lock, null while unlocked. */
	private String lockOwner;

	@Override
	public boolean skipSpecialCharactersConversion() {
		return false;
	}

	@Override
	public synchronized void lock(String requestor) throws HostException {
		if (lockOwner != null) {
			throw new HostException(requestor.equals(lockOwner) ? HostErrorType.SESSION_LOCKED_BY_CURRENT_THREAD
					: HostErrorType.SESSION_LOCKED_BY_OTHER_THREAD);
		}
		lockOwner = requestor;
	}

	@Override
	public synchronized void unlock(String transactionId, boolean forceUnlock) throws HostException {
		if (lockOwner == null) {
			throw new HostException(HostErrorType.SESSION_UNLOCK_NO_LOCK);
		}
		if (!forceUnlock && !lockOwner.equals(transactionId)) {
			throw new HostException(HostErrorType.SESSION_LOCKED_BY_OTHER_THREAD);
		}
		lockOwner = null;
		notifyAll();
	}

	@Override
	public String sendReceive(String command, long lockId) throws HostException {
		return send(command, null, lockId, DEFAULT_TIMEOUT_IN_SECONDS, null);
	}

	@Override
	public String sendReceive(String command, long lockId, long callTimeout, IHostManager hostManager)
			throws HostException {
		return send(command, null, lockId, callTimeout, hostManager);
	}

	@Override
	public String sendReceive(String command, String requestor, long lockId, long callTimeout,
			IHostManager hostManager) throws HostException {
		return send(command, requestor, lockId, callTimeout, hostManager);
	}

	@Override
	public List<String> sendReceive(String command, long lockId, long callTimeout) throws HostException {
		return new ArrayList<>(List.of(send(command, null, lockId, callTimeout, null)));
	}

	@Override
	public List<String> sendReceive(String command, String requestor, long lockId, long callTimeout)
			throws HostException {
		return new ArrayList<>(List.of(send(command, requestor, lockId, callTimeout, null)));
	}

	@Override
	public String sendReceiveSDS(String request, long lockId) throws HostException {
		return sendReceiveSDS(request, null, lockId, DEFAULT_TIMEOUT_IN_SECONDS);
	}

	@Override
	public String sendReceiveSDS(String request, long lockId, long callTimeout) throws HostException {
		return sendReceiveSDS(request, null, lockId, callTimeout);
	}

	@Override
	public String sendReceiveSDS(String request, String requestor, long lockId, long callTimeout)
			throws HostException {
		if (request == null || request.indexOf(SDS_END_OF_MESSAGE) < 0) {
			throw new IllegalArgumentException("An SDS request ends with its end-of-message character"); //$NON-NLS-1$
		}
		awaitAccess(requestor, lockId, callTimeout);
		// the request's items come back in one block, without the end-of-message character
		return SDS_FIRST_BLOCK + request.substring(0, request.indexOf(SDS_END_OF_MESSAGE)) + SDS_LAST_BLOCK;
	}

	/** The host gives no attributes for the responses of this stand-in. */
	@Override
	public Map<String, Object> getLastResponseAttributes() {
		return null;
	}

	private String send(String command, String requestor, long lockId, long callTimeout, IHostManager hostManager)
			throws HostException {
		if (command == null) {
			throw new IllegalArgumentException("No command"); //$NON-NLS-1$
		}
		awaitAccess(requestor, lockId, callTimeout);
		if (hostManager != null) {
			hostManager.handleRequest(command);
		}
		String response = answer(command.trim());
		if (hostManager != null) {
			hostManager.handleResponse(response);
		}
		return response;
	}

	/**
	 * Waits until the session is free, or locked by the requestor, or locked under lockId; fails
	 * when that takes longer than timeout seconds.
	 */
	private synchronized void awaitAccess(String requestor, long lockId, long timeout) throws HostException {
		long end = System.currentTimeMillis() + timeout * 1000;
		while (lockOwner != null && !lockOwner.equals(requestor) && !isHeldLock(lockId)) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				throw new HostException(HostErrorType.SESSION_LOCKED_BY_OTHER_THREAD);
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new HostException(HostErrorType.API_EXECUTION_ERROR, e);
			}
		}
	}

	private boolean isHeldLock(long lockId) {
		ILock lock = lockId > 0 ? service(ILock.class) : null;
		return lock != null && lock.isLockIdValid(lockId);
	}

	private String answer(String command) {
		if (SIGN_IN_PROBE.equalsIgnoreCase(command)) {
			IProfileService profile = service(IProfileService.class);
			if (profile == null || !profile.isSignedIn()) {
				return "SIGN IN"; //$NON-NLS-1$
			}
			return screen(profile.getPcc() + "." + profile.getAgentId() + " SIGNED IN"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return screen(command);
	}

	/** The text upper-cased and cut into host screen lines. */
	static String screen(String text) {
		String upper = text.toUpperCase(Locale.ROOT);
		StringBuilder screen = new StringBuilder();
		for (int start = 0; start < upper.length(); start += SCREEN_WIDTH) {
			if (start > 0) {
				screen.append('\n');
			}
			screen.append(upper, start, Math.min(upper.length(), start + SCREEN_WIDTH));
		}
		return screen.toString();
	}

	private static <S> S service(Class<S> type) {
		BundleContext context = FrameworkUtil.getBundle(HostSession.class).getBundleContext();
		ServiceReference<S> reference = context == null ? null : context.getServiceReference(type);
		return reference == null ? null : context.getService(reference);
	}
}
