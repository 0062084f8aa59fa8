package com.zendanix.edge.platform.core.host;

import com.zendanix.edge.platform.core.host.exception.HostException;

import java.util.List;
import java.util.Map;

public interface ISharedSession {

	/**
	 * Default timeout value represented in seconds.
	 */
	public static final long DEFAULT_TIMEOUT_IN_SECONDS = 60L;

	/**
	 * Checks whether the conversion of special characters is skipped when
	 * sending requests to Host.
	 * 
	 * @return <code>true</code> when the conversion is skipped,
	 *         <code>false</code> otherwise.
	 */
	public boolean skipSpecialCharactersConversion();

	/**
	 * Locks the session.
	 * 
	 * @param requestor
	 *            Requestor who is the lock owner.
	 * @throws HostException
	 *             on lock issues.
	 */
	public void lock(final String requestor) throws HostException;

	/**
	 * Unlocks the session.
	 * 
	 * @param transactionId
	 *            transaction id to be checked while unlocking the session.
	 * @param forceUnlock
	 *            whether the session should be unlocked regardless of
	 *            <code>transactionId</code>.
	 * @throws HostException
	 *             on unlock issues.
	 */
	public void unlock(final String transactionId, final boolean forceUnlock)
			throws HostException;

	/**
	 * Sends request to Host system and waits for a response or times out.
	 * 
	 * @param request
	 *            request to be sent to host
	 * @param timeout
	 *            amount of time to wait until a response is received.
	 * @return <code>Response</code> received from host
	 * @throws HostException
	 *             if there is a problem with the connection to the host or if waiting
	 *             times out
	 * @throws IllegalArgumentException
	 *             if the request is invalid.
	 */
	public String sendReceive(final String request, final long timeout)
			throws HostException, IllegalArgumentException;

	/**
	 * Sends request to Host system and waits for a response or times out.
	 * 
	 * @param request
	 *            request to be sent to host
	 * @param timeout
	 *            amount of time to wait until a response is received
	 * @param lockTimeout
	 *            amount of time during which the session will be kept locked
	 *            before it is paused.
	 * @param hostManager
	 *            {@link IHostManager} reference to handle request and response.
	 * @return <code>Response</code> received from host.
	 * @throws HostException
	 *             If there is a problem with the connection to the host or if waiting
	 *             times out
	 * @throws IllegalArgumentException
	 *             If the request is invalid
	 */
	public String sendReceive(final String request, final long timeout,
			final long lockTimeout, final IHostManager hostManager)
			throws HostException, IllegalArgumentException;

	/**
	 * Sends request to Host system and waits for a response or times out.
	 * 
	 * @param request
	 *            request to be sent to host
	 * @param requestor
	 *            requestor for whom to perform the operation.
	 * @param timeout
	 *            amount of time to wait until a response is received.
	 * @param flowId
	 *            ID of a flow the request is sent to.
	 * @param hostManager
	 *            {@link IHostManager} reference to handle request and response.
	 * @return <code>Response</code> received from host
	 * @throws HostException
	 *             if there is a problem with the connection to the host or if waiting
	 *             times out
	 * @throws IllegalArgumentException
	 *             if the request is invalid.
	 */
	public String sendReceive(final String request, final String requestor,
			final long timeout, final long flowId, final IHostManager hostManager)
			throws HostException, IllegalArgumentException;

	/**
	 * Sends request to Host system and waits for a response or times out.
	 * 
	 * @param request
	 *            request to be sent to host
	 * @param timeout
	 *            amount of time to wait until a response is received
	 * @param lockTimeout
	 *            amount of time during which the session will be kept locked
	 *            before it is paused.
	 * @return <code>Response</code> received from host.
	 * @throws HostException
	 *             If there is a problem with the connection to the host or if waiting
	 *             times out
	 * @throws IllegalArgumentException
	 *             If the request is invalid
	 */
	public List<String> sendReceive(final String request, final long timeout,
			final long lockTimeout) throws HostException,
			IllegalArgumentException;

	/**
	 * Sends request to Host system and waits for a response or times out.
	 * 
	 * @param request
	 *            request to be sent to host
	 * @param requestor
	 *            requestor for whom to perform operation.
	 * @param timeout
	 *            amount of time to wait until a response is received.
	 * @param flowId
	 *            id of a flow to be used for that request.
	 * @return <code>Response</code> received from host.
	 * @throws HostException
	 *             If there is a problem with the connection to the host or if waiting
	 *             times out.
	 * @throws IllegalArgumentException
	 *             If the request is invalid
	 */
	public List<String> sendReceive(final String request,
			final String requestor, final long timeout, final long flowId)
			throws HostException, IllegalArgumentException;

	/**
	 * Sends SDS request to Host system and waits for a response or times out.
	 * To read the response attributes use {@link #getLastResponseAttributes()}
	 * method.
	 * 
	 * @param request
	 *            request to be sent to Host.
	 * @param timeout
	 *            amount of time to wait until a response is received
	 * @return <code>Response</code> SDS returned by Host.
	 * @throws HostException
	 *             If there is a problem with the connection to the host or if waiting
	 *             times out.
	 * @throws IllegalArgumentException
	 *             If the request is invalid
	 * 
	 */
	public String sendReceiveSDS(final String request, final long timeout)
			throws HostException, IllegalArgumentException;

	/**
	 * Retrieves the attributes provided by Host for the last SDS response.
	 * 
	 * @return {@link Map} of attribute names to their values.
	 */
	public Map<String, Object> getLastResponseAttributes();

	/**
	 * Overloaded version of <code>sendReceiveSDS(final String request,
	 * final long timeout)</code> method with a lock timeout.
	 * 
	 * @param request
	 *            {@link String} request to be sent to a Host
	 * @param timeout
	 *            amount of time to wait until a response is received
	 * @param lockTimeout
	 *            amount of time until Shared API Session is paused
	 * @return <code>Response</code> SDS returned by Host.
	 * @throws HostException
	 *             If there is a problem with the connection to the host or if waiting
	 *             times out.
	 * @throws IllegalArgumentException
	 *             If the request is invalid
	 */
	public String sendReceiveSDS(final String request, final long timeout,
			final long lockTimeout) throws HostException,
			IllegalArgumentException;

	/**
	 * Overloaded version of <code>sendReceiveSDS(final String request,
	 * final long timeout)</code> method with a requestor and a lock timeout.
	 * 
	 * @param request
	 *            {@link String} request to be sent to a Host
	 * @param requestor
	 *            requestor for whom the SDS operation is being performed
	 * @param timeout
	 *            amount of time to wait until a response is received
	 * @param lockTimeout
	 *            amount of time until Shared API Session is paused
	 * @return <code>Response</code> SDS returned by Host.
	 * @throws HostException
	 *             If there is a problem with the connection to the host or if waiting
	 *             times out.
	 * @throws IllegalArgumentException
	 *             If the request is invalid
	 */
	public String sendReceiveSDS(final String request, final String requestor,
			final long timeout, final long lockTimeout)
			throws HostException, IllegalArgumentException;
}
