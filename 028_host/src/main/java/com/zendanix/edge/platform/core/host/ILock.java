package com.zendanix.edge.platform.core.host;

import com.zendanix.edge.platform.core.host.exception.LockException;
import com.zendanix.edge.platform.core.host.timeout.ISuspendable;

/*
 * A general lock/unlock mechanism that can be implemented with various
 * synchronization primitives, such as <code>ReentrantLock</code>,
 * <code>Semaphore</code> that is initialised with one permit, etc.
 * <p>
 * <code>ILock</code> is pausable so it can be controlled by the global
 * suspension Thread that implements functionality of the timeouts. It is a
 * helper for a synchronised resource that can be locked and unlocked by
 * distinct requestors.
 * 
 */
public interface ILock extends ISuspendable {
	/**
	 * Sentinel lock id meaning no lock was acquired; the timed lock(requestor, timeOut) returns it
	 * instead of throwing. Because it is a plain long, an implementation must never hand out -1 as
	 * a real lock id, or a caller could not tell a granted lock from a refusal. Callers of that
	 * overload must check for this value before passing the id to unlock or isLockIdValid. The
	 * other lock and tryLock methods report failure by throwing LockException rather than
	 * returning this value.
	 */
	public static final long NO_LOCK = -1L;

	/**
	 * Locks the lock for given requestor.
	 * 
	 * @param requestor
	 *            - requestor that wants to lock the lock object
	 * @return <code>lockId</code> that has been generated for given requestor.
	 * @throws LockException
	 */
	public long lock(final String requestor) throws LockException;

	/**
	 * Tries to lock the lock for given requestor by given amount of time.
	 * 
	 * @param requestor
	 *            - requestor that wants to lock the lock object
	 * @param timeOut
	 *            - amount of time after which it should return that couldn't
	 *            acquire lock.
	 * @return <code>lockId</code> that has been generated for given requestor.
	 * @throws LockException
	 *             if already locked
	 */
	public long tryLock(final String requestor, final Long timeOut)
			throws LockException;

	/**
	 * Locks the lock for given requestor for given time and with timeout
	 * 
	 * @param requestor
	 *            - requestor that wants to lock the lock object
	 * @param timeOut
	 *            - amount of time after which it should return that couldn't
	 *            acquire lock.
	 * @param lockTime
	 *            - amount of time for which the lock is set.
	 * @return <code>lockId</code> that has been generated for given requestor.
	 * @throws LockException
	 *             if already locked
	 */
	public long tryLock(final String requestor, final Long timeOut,
			final Long lockTime) throws LockException;

	/**
	 * Locks lock for given requestor
	 * 
	 * @param requestor
	 *            - requestor that wants to lock the lock object
	 * @return <code>lockId</code> that has been generated for given requestor
	 *         if lock is free. <code>NO_LOCK</code> if no lock was acquired.
	 * @throws LockException
	 *             if already locked
	 */
	public long lock(final String requestor, final Long timeOut) throws LockException;

	/**
	 * Checks if object is currently locked
	 * 
	 * @return <code>true</code> if object is locked currently,
	 *         <code>false</code> otherwise.
	 */
	public boolean isLocked();

	/**
	 * Verifies if given <code>lockId</code> is valid.
	 * 
	 * @param lockId
	 *            Id of the lock/transaction.
	 * @return <code>true</code> if <code>lockId</code> is valid,
	 *         <code>false</code> otherwise.
	 */
	public boolean isLockIdValid(final Long lockId);

	/**
	 * Checks if given requestor is the lock owner
	 * 
	 * @param requestor
	 *            - requestor to be checked as owner of the lock
	 * @return <code>true</code> if given requestor is the lock owner,
	 *         <code>false</code> otherwise
	 */
	public boolean isRequestorLockOwner(String requestor);

	/**
	 * Gets the information who is the lock owner.
	 * 
	 * @return requestor for which the lock is taken.
	 */
	public String getLockOwner();

	/**
	 * Unlocks lock for given requestor
	 * 
	 * @param requestor
	 *            - requestor that wants to unlock the lock object
	 * @param lockId
	 *            - <code>lockId</code> of the previously created lock.
	 * @throws LockException
	 *             if lock is different, or lock is already free, or requestor
	 *             is not current lock owner
	 */
	public void unlock(final String requestor, Long lockId) throws LockException;

}
