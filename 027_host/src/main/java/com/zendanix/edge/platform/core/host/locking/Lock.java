package com.zendanix.edge.platform.core.host.locking;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.host.Activator;
import com.zendanix.edge.platform.core.host.ILock;
import com.zendanix.edge.platform.core.host.ISharedSession;
import com.zendanix.edge.platform.core.host.exception.HostException;
import com.zendanix.edge.platform.core.host.exception.LockException;
import com.zendanix.edge.platform.core.host.timeout.ITimeoutable;
import com.zendanix.edge.platform.core.host.timeout.Timeout;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Encapsulates the all the logic related to locking mechanism on the sharedsession.
 *
 */
@SuppressWarnings("restriction")
public class Lock implements ILock, ITimeoutable
{

    /**
     * Config provider service reference (core:config)
     */
    private static final IConfigService CONFIG =
        Activator.getDefault().getServiceReference(IConfigService.class);

    /**
     * Logger service reference (core:logging)
     */
    private static final ILoggerService LOGGER =
        Activator.getDefault().getServiceReference(ILoggerService.class);

    // Property key for default timeout
    private static final String DEFAULT_PROPERTY_KEY = "lock.timeout.default";

    // Property key for maximal timeout
    private static final String MAX_PROPERTY_KEY = "lock.timeout.max";

    // Property key for minimal timeout
    private static final String MIN_PROPERTY_KEY = "lock.timeout.min";

    private static String TIMEOUT_RANGE_EXCEPTION = "Timeout duration has to be in range %1$s-%2$s seconds";

    /**
     * -1 means unlocked. generateId() only yields positive values, so a live lock never reads as
     * unlocked.
     */
    private long id = -1;

    private String lockOwner;

    private Timeout timeout;

    private static Long MIN_TIMEOUT;

    private static Long MAX_TIMEOUT;

    private static Long DEFAULT_TIMEOUT;

    private ISharedSession sharedSession;

    private long timeoutDuration;

    /**
     * Single thread: tryLock tasks run one at a time, and a queued task waits behind one still
     * blocked on the permit.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * One permit, held from a successful lock until unlock returns it.
     */
    private Semaphore semaphore;

    /**
     * Constructor
     * @throws LockException
     *         if something went wrong when obtaining reference to fields.
     */
    public Lock() throws LockException
    {
        this.sharedSession = getSharedSession();
        this.semaphore = getSemaphore();
        // Only the default duration is read here. Min and max are read on the first
        // validateDuration call.
        initializeDefaultConstant();
    }

    /**
     * Lock the shared session for specific requestor
     *
     * @param requestorId ID of the requestor
     * @return unique lock id
     * @throws LockException if session already locked or the requestor that is trying to lock is not the owner
     */
    public long lock(String requestorId) throws LockException
    {
        return lock(requestorId, DEFAULT_TIMEOUT);
    }

    /**
     * Lock the shared session for specific requestor
     *
     * @param requestorId ID of the requestor
     * @param duration Duration of lock (in seconds)
     * @return unique lock id
     * @throws LockException if session already locked or the requestor that is trying to lock is not the owner
     */
    public long lock(String requestorId, Long duration) throws LockException
    {
        // An out-of-range or null duration throws IllegalArgumentException. A missing config key
        // or max below min gives LockException.
        validateDuration(duration);
        // Here the session is marked locked before the permit is taken. tryLock takes the permit
        // first.
        long lockid = lockSession(requestorId, duration);
        try
        {
            LOGGER.info(String.format("Locking session for requestor %s and duration %d", requestorId, duration));
            semaphore.acquire();
            LOGGER.info(String.format("Locked session for requestor %s and duration %d and lockid %d", requestorId,
                duration, lockid));
            return lockid;
        }
        catch (InterruptedException e)
        {
            throw new LockException(e);
        }
    }

    /**
     * Wait for locking session for completion and lock it for specific requestor
     *
     * For locking the session will use the default lock timeout from configuration
     *
     * @param requestorId ID of the requestor
     * @param lockWaitingTimeout Time limit when the session should be locked
     * @return unique lock id
     * @throws LockException if session already locked or the requestor that is trying to lock is not the owner
     */
    public long tryLock(String requestorId, Long lockWaitingTimeout) throws LockException
    {
        return tryLock(requestorId, lockWaitingTimeout, DEFAULT_TIMEOUT);
    };

    /**
     * Wait for locking session for completion and lock it for specific requestor
     *
     * @param requestorId ID of the requestor.
     * @param lockWaitingTimeout Time limit when the session should be locked
     * @param timeout Duration of lock (in seconds)
     * @return unique lock id
     * @throws LockException if session already locked or the requestor that is trying to lock is not the owner
     */
    public long tryLock(final String requestorId, final Long lockWaitingTimeout, final Long timeout)
        throws LockException
    {
        if (lockWaitingTimeout == null)
        {
            throw new IllegalArgumentException("time out cannot be null");
        }
        validateDuration(timeout);

        Future<Long> task = executor.submit(new Callable<Long>() {
            @Override
            public Long call() throws Exception
            {
                LOGGER.info(String.format("Locking session for requestor %s waittimeout %d, and duration %d",
                    requestorId, lockWaitingTimeout, timeout));
                // Blocks the executor thread until the permit is free. cancel(true) below
                // interrupts this wait when the waiting time runs out.
                semaphore.acquire();
                long lockId;
                try
                {
                    lockId = lockSession(requestorId, timeout);
                }
                catch (LockException e)
                {
                    // The permit must go back if the host refuses, or no later lock could ever
                    // acquire it.
                    semaphore.release();
                    throw e;
                }
                LOGGER.info(String.format(
                    "Locked session for requestor %s waittimeout %d, and duration %d, acquired lockid %d", requestorId,
                    lockWaitingTimeout, timeout, lockId));
                return lockId;
            }
        });

        try
        {
            // lockWaitingTimeout is in seconds. A LockException from the task arrives wrapped in
            // ExecutionException and is wrapped again below, as are timeout and interruption.
            return task.get(lockWaitingTimeout, TimeUnit.SECONDS);
        }
        catch (Exception e)
        {
            task.cancel(true);
            throw new LockException(e);
        }
    }

    private synchronized long lockSession(String requestorId, Long timeout) throws LockException
    {
        // Set before the checks because createTimeout() reads it. A rejected call still overwrites
        // it.
        timeoutDuration = timeout;
        if (isLocked())
        {
            throw new LockException("Session already locked");
        }
        if (requestorId == null)
        {
            throw new LockException("Requestor id cannot be null");
        }
        try
        {
            // The host lock comes first, so if it fails, id stays -1 and no timer is started.
            sharedSession.lock(requestorId);
            createTimeout();
            this.id = generateId();
            this.lockOwner = requestorId;
        }
        catch (HostException e)
        {
            throw new LockException("Cannot lock the session", e);
        }

        return this.id;
    }

    /**
     * Checks whether the session is locked
     *
     * @return true if the session is locked
     */
    public boolean isLocked()
    {
        if (id != -1)
        {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the lock id is valid
     *
     * @param id unique lock identifier
     * @return true if the lock id is valid
     */
    public boolean isLockIdValid(Long id)
    {
        // The null check must come first because the comparison unboxes id.
        if (id != null && id == this.id)
        {
            return true;
        }
        return false;
    }

    /**
     * Unlock the session
     *
     * @param requestorId ID of the requestor
     * @param id lock id
     * @throws  LockException if session already unlocked or the lock id is not valid
     *                        or the requestor that is trying to lock is not the owner
     */
    public synchronized void unlock(String requestorId, Long id) throws LockException
    {
        // These three checks throw before the try, so a rejected unlock keeps the permit held, as
        // does a failed host unlock, after which the session stays locked.
        if (!isLocked())
        {
            throw new LockException("Session already unlocked");
        }
        if (!isLockIdValid(id))
        {
            throw new LockException("Cannot unlock. Lock id is not valid");
        }
        if (!isRequestorLockOwner(requestorId))
        {
            throw new LockException(String.format("Cannot unlock. Session locked by %s", lockOwner));
        }
        try
        {
            LOGGER.info(String.format("Unlocking session for requestor %s and lockid %d", requestorId, id));
            // The host unlock is always forced.
            sharedSession.unlock(requestorId, true);
            destroyTimeout();
            this.id = -1;
            this.lockOwner = null;
            semaphore.release();
            LOGGER.info(String.format("Unlocked session for requestor %s and lockid %d", requestorId, id));
        }
        catch (HostException e)
        {
            throw new LockException("Cannot unlock the session", e);
        }
    }

    /**
     * Checks if the requestor that is trying to unlock the session is the owner of the lock
     *
     * @param requestorId ID of the requestor
     * @return true if the requestor that is trying to unlock the session is the owner of the lock
     */
    public boolean isRequestorLockOwner(String requestorId)
    {
        // False for any requestor while unlocked, since the owner is then null.
        if (this.lockOwner != null && lockOwner.equals(requestorId))
        {
            return true;
        }
        return false;
    }

    /**
     * Get the requestor that owns the lock (Useful to display a message to a user)
     *
     * @return Requestor Id
     */
    public String getLockOwner()
    {
        return this.lockOwner;
    }

    private void createTimeout()
    {
        // Only one timer per lock. destroyTimeout() nulls it, so the next lock starts a fresh one
        // with its own duration.
        if (timeout == null)
        {
            timeout = new Timeout(timeoutDuration, this);
            timeout.start();
        }
    }

    /**
     * Retrieve a reference to {@link ISharedSession}.
     * @return reference to {@link ISharedSession}
     */
    ISharedSession getSharedSession()
    {
        return Activator.getDefault().getServiceReference(ISharedSession.class);
    }

    /**
     * Single permit: at most one holder of the session lock at a time.
     */
    Semaphore getSemaphore()
    {
        return new Semaphore(1);
    }

    private long generateId()
    {
        // The id is the current time in milliseconds followed by a three-digit tag from 100 to
        // 999. For example, 1234567890123 and 457 give 1234567890123457. Sixteen digits fit in a
        // long, and the result is always positive.
        Date date = new Date();
        String numString = Long.toString(date.getTime());
        Random rand = new SecureRandom();
        String tag = Integer.toString(rand.nextInt(900) + 100);
        this.id = Long.parseLong(numString.concat(tag));
        return id;
    }

    private void destroyTimeout()
    {
        if (timeout != null)
        {
            timeout.finish();
            timeout = null;
        }
    }

    /**
     * Called when the lock duration elapses. It unlocks with the current owner and id, so the
     * checks pass. Failures are logged, not thrown, since no caller is there to receive them.
     */
    @Override
    public void timeout()
    {
        if (isLocked())
        {
            try
            {
                LOGGER.fine("Lock expired, trying unlock");
                unlock(lockOwner, id);
            }
            catch (LockException e)
            {
                LOGGER.throwing(e);
            }
        }
    }

    private static void validateDuration(Long timeout) throws LockException
    {
        try
        {
            initializeConstants();
            // Checked on every call, because both bounds come from configuration.
            if (MAX_TIMEOUT < MIN_TIMEOUT)
            {
                throw new LockException(String.format("lock.timeout.max can not be lower than %s",
                    MIN_PROPERTY_KEY));
            }
            // Both bounds are inclusive: with min 10 and max 60, 10 and 60 pass while 9 and 61
            // throw.
            if (timeout == null || timeout < Lock.MIN_TIMEOUT || timeout > Lock.MAX_TIMEOUT)
            {
                throw new IllegalArgumentException(String.format(TIMEOUT_RANGE_EXCEPTION, Lock.MIN_TIMEOUT,
                    Lock.MAX_TIMEOUT));
            }
        }
        catch (ConfigKeyNotFoundException e)
        {
            throw new LockException(e);
        }

    }

    private static void initializeConstants() throws ConfigKeyNotFoundException
    {
        // Each bound is read once and kept for the life of the class, so later config changes are
        // not seen. A missing max still leaves an already loaded min cached.
        if (MIN_TIMEOUT == null)
        {
            MIN_TIMEOUT = CONFIG.getLocalPropertyAsLong(MIN_PROPERTY_KEY, Activator.PLUGIN_ID);
        }
        if (MAX_TIMEOUT == null)
        {
            MAX_TIMEOUT = CONFIG.getLocalPropertyAsLong(MAX_PROPERTY_KEY, Activator.PLUGIN_ID);
        }
    }

    private void initializeDefaultConstant() throws LockException
    {
        if (DEFAULT_TIMEOUT == null)
        {
            try
            {
                DEFAULT_TIMEOUT = CONFIG.getLocalPropertyAsLong(DEFAULT_PROPERTY_KEY, Activator.PLUGIN_ID);
            }
            catch (ConfigKeyNotFoundException e)
            {
                throw new LockException(e);
            }
        }
    }


    /**
     * Pause timeout
     */
    public void pause()
    {
        // No-op while no timer exists, that is, while unlocked.
        if (timeout != null)
        {
            timeout.pauseTimeout();
        }
    }

    /**
     * Resume timeout
     */
    public void resume()
    {
        if (timeout != null)
        {
            timeout.resumeTimeout();
        }
    }
}
