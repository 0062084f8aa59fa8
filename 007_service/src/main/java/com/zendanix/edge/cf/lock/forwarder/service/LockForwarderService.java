package com.zendanix.edge.cf.lock.forwarder.service;

import com.zendanix.edge.cf.lock.forwarder.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.text.MessageFormat;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Semaphore;

/**
 * Selector service to store and provide lock across redApps.
 */
public class LockForwarderService implements ILockForwarderService {

	private Long lock;
	private String redappId;
	private final static int SEMAPHORE_PERMITS = 1;
	private Semaphore semaphore = new Semaphore(SEMAPHORE_PERMITS);
	private ILoggerService logger;

	/**
	 * Default constructor with setting logger.
	 */
	public LockForwarderService() {
		this.logger = (ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class);
	}

	/**
	 * Constructor with a given logger.
	 */
	protected LockForwarderService(ILoggerService logger) {
		this.logger = logger;
	}

	/**
	 * Preparing value of lock before start polling.
	 */
	@Override
	public Semaphore prepareLockData(String redappId, Long lock) {
		logger.info(MessageFormat.format("Prepare data in LockServiceInternal for redApp {0}.", redappId));
		// Does not wait. The single permit lets only one prepared set exist at a time, and a
		// second call throws until the holder releases it.
		if (this.semaphore.tryAcquire()) {
			this.redappId = redappId;
			this.lock = lock;
			// The caller owns the permit and must release it for later calls to succeed.
			return this.semaphore;
		} else {
			logger.info(MessageFormat.format(
					"Lock Data cannot be prepared for redApp {0}. Probably semahore has been acquired and didn't release.",
					redappId));
			throw new IllegalStateException("Cannot change data in LockServiceInternal during scripts are executing.");
		}
	}

	/**
	 * Reset fields of LockService to guarante that getLock methods returns empty Optional
	 * when ILockPollingService.poll is not started.
	 */
	@Override
	public void resumeLockData() {
		logger.info(MessageFormat.format("Resume lock data for redApp {0}", this.redappId));
		// Clears only after the returned semaphore has been released. While the permit is still
		// held, the prepared redApp and lock are kept.
		if (this.semaphore.availablePermits() == SEMAPHORE_PERMITS) {
			this.redappId = null;
			this.lock = null;
		}
	}

	@Override
	public boolean isPrepared() {
		// A null lock counts as not prepared even while the permit is held.
		if (this.semaphore.availablePermits() == 0 && this.lock != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns Optional{@link Long} containing lock which is prepare by prepareLockData method.
	 */
	@Override
	public Optional<Long> getLock(String redappId) {
		// A null argument or an unset redApp always yields empty.
		if (Objects.nonNull(this.redappId) && this.redappId.equals(redappId)) {
			return Optional.ofNullable(this.lock);
		} else {
			return Optional.empty();
		}
	}

	protected String getRedAppId() {
		return this.redappId;
	}
}
