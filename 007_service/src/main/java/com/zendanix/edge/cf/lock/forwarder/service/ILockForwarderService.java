package com.zendanix.edge.cf.lock.forwarder.service;

import java.util.Optional;
import java.util.concurrent.Semaphore;

/**
 * Selector service to store and provide lock across redApps.
 */
public interface ILockForwarderService {

	/**
	 * Preparing value of lock before start polling.
	 */
	Semaphore prepareLockData(String redappId, Long lock);

	/**
	 * Reset fields of LockService to guarante that getLock methods returns empty Optional
	 * when ILockPollingService.poll is not started.
	 */
	void resumeLockData();

	/**
	 * Returns Optional{@link Long} containing lock which is prepare by prepareLockData method.
	 */
	Optional<Long> getLock(String redappId);

	/**
	 * Returns true if lock is prepare by calling prepareLockData method otherwise false if lock is not prepared
	 */
	boolean isPrepared();

}
