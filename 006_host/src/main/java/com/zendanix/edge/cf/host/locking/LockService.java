/*
 * Handles lock requests from a service context by their runtime type. A LockRequest takes the lock
 * behind the ILock proxy, and an UnlockRequest releases it. A LockUnlockRequest either checks an
 * externally held lock id, or takes or releases an internal lock. Each outcome goes through a
 * ContextStatusAdvisor as success or as a host-formatted error code, and refusals are also logged.
 * One proxy is shared by every request this instance handles, and the same object, seen as an
 * ISuspendable, backs the TimeoutManager given to each LockUnlockRequest.
 */
package com.zendanix.edge.cf.host.locking;

import com.zendanix.edge.cf.common.errors.ErrorCodeFormatter;
import com.zendanix.edge.cf.common.service.ContextStatusAdvisor;
import com.zendanix.edge.cf.common.utilities.ErrorCodeFormatterFactory;
import com.zendanix.edge.cf.host.data.LockRequest;
import com.zendanix.edge.cf.host.data.LockResponse;
import com.zendanix.edge.cf.host.data.LockUnlockRequest;
import com.zendanix.edge.cf.host.data.UnlockRequest;
import com.zendanix.edge.cf.host.internal.Activator;
import com.zendanix.edge.cf.model.IError;
import com.zendanix.edge.cf.model.IService;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.element.error.ErrorMessage;
import com.zendanix.edge.platform.core.host.ILock;
import com.zendanix.edge.platform.core.host.exception.LockException;
import com.zendanix.edge.platform.core.host.timeout.ISuspendable;
import com.zendanix.edge.platform.core.logging.ILoggerService;

/**
 * The implementation of a general locking service interface.
 */
public class LockService implements IService {

    /**
     * Numeric parts of host error codes; HOST.format turns each into a code string before it
     * reaches the advisor or the message lookup in getLogMsg.
     */
    private static final int LOCK_EXCEPTION_CODE = 100;
    private static final int WRONG_INSTANCE_OF_REQ_CODE = 101;
    private static final int LOCK_OWNED_BY_DIFFERENT = 102;
    private static final int LOCK_ALREADY_RELEASED = 103;
    private static final int LOCK_ALREADY_LOCKED = 104;
    private static final int INVALID_LOCK_ID = 105;

    private static final ErrorCodeFormatter HOST = ErrorCodeFormatterFactory.getHostInstance();

    private ILoggerService logger;
    private ILock lockingProxy;
    /**
     * Created once per service instance and handed to every LockUnlockRequest through setManager,
     * so all such requests pause and resume the same proxy.
     */
    private LockUnlockRequest.ITimeoutManager manager;

    /**
     * Looks up both collaborators from the bundle Activator; the two-argument constructor lets
     * callers inject them instead.
     */
    public LockService() {
        this(
                (ILock) Activator.getDefault()
                        .getServiceReference(ILock.class),
                (ILoggerService) Activator.getDefault()
                        .getServiceReference(ILoggerService.class));
    }

    public LockService(ILock lockingProxy, ILoggerService logger) {
        this.lockingProxy = lockingProxy;
        // The manager wraps the locking proxy itself, so its resume and pause calls act on the
        // same object that holds the lock.
        this.manager = new TimeoutManager(lockingProxy);
        this.logger = logger;
    }

    @Override
    public void process(IServiceContext context) {
        ContextStatusAdvisor ctxAdvisor = new ContextStatusAdvisor(context,
                LockService.class);
        try {
            if (context.getRequest() instanceof LockRequest) {
                LockRequest ecr = (LockRequest) context.getRequest();
                Long lockWaitingTimeout = ecr.getWaitingTimeout();
                Long timeout = ecr.getTimeout();

                // Without a waiting timeout the request would go to a plain lock call, so a held
                // lock is refused here with code 104, naming the current owner and the requestor,
                // and no lock call is made.
                if (lockingProxy.isLocked() && lockWaitingTimeout == null) {
                        IError err = ctxAdvisor.error(HOST.format(LOCK_ALREADY_LOCKED),
                        new String[]{lockingProxy.getLockOwner(), context.getRequestorId()});
                        logger.warning(err.getDescription());
                    return;
                }
                // -1 stands for "no id yet" until a lock call returns one.
                long lockId = -1;

                // With a waiting timeout, tryLock is used, with or without a hold timeout. An
                // IllegalArgumentException is reported as code 100 carrying its message, and a
                // LockException as code 104 carrying the current owner.
                if (lockWaitingTimeout != null) {
                    try {
                        if (timeout != null) {
                            lockId = lockingProxy.tryLock(
                                    context.getRequestorId(),
                                    lockWaitingTimeout, timeout);
                        } else {
                            lockId = lockingProxy.tryLock(
                                    context.getRequestorId(), lockWaitingTimeout);
                        }
                        ctxAdvisor.success(new LockResponse(lockId));
                    } catch (IllegalArgumentException e) {
                        String[] parameters = { e.getMessage() };
                        IError err = ctxAdvisor.error(
                                HOST.format(LOCK_EXCEPTION_CODE), parameters);
                        logger.warning(err.getDescription(), e);
                    } catch (LockException e) {
                        IError err = ctxAdvisor.error(
                                HOST.format(LOCK_ALREADY_LOCKED),
                                new String[] { lockingProxy.getLockOwner(),
                                        context.getRequestorId() });
                        logger.warning(err.getDescription());
                    }
                } else {
                    // Reached only when no waiting timeout was given and the lock was free at the
                    // check above.
                    if (timeout != null) {
                        lockId = lockingProxy.lock(context.getRequestorId(),
                                timeout);
                    } else {
                        lockId = lockingProxy.lock(context.getRequestorId());
                    }
                    ctxAdvisor.success(new LockResponse(lockId));
                }

            } else if (context.getRequest() instanceof UnlockRequest) {
                String requestorId = context.getRequestorId();
                // Releasing a lock that is not held counts as success; it is only logged at info
                // level with code 103, so repeated unlocks do not fail.
                if (!lockingProxy.isLocked()) {
                    ctxAdvisor.success();
                    logMsg(LOCK_ALREADY_RELEASED, requestorId);
                    return;
                }

                UnlockRequest ecr = (UnlockRequest) context.getRequest();
                long lockId = ecr.getId();

                // A stale id is an error only for the owner. If requestor A holds the lock and
                // sends a wrong id, code 105 is returned; if B sends any wrong id while A holds
                // it, B gets success and an info log naming A.
                if (!lockingProxy.isLockIdValid(lockId)) {
                    if (lockingProxy.isRequestorLockOwner(requestorId)) {
                        IError err = ctxAdvisor.error(
                                HOST.format(INVALID_LOCK_ID),
                                new String[] { lockingProxy.getLockOwner(),
                                        requestorId });
                        logger.warning(err.getDescription());
                        return;
                    } else {
                        ctxAdvisor.success();
                        logMsg(INVALID_LOCK_ID, requestorId,
                                lockingProxy.getLockOwner());
                        return;
                    }
                }

                // A valid id from someone other than the owner is refused with code 102.
                if (!lockingProxy.isRequestorLockOwner(requestorId)) {
                    IError err = ctxAdvisor.error(
                            HOST.format(LOCK_OWNED_BY_DIFFERENT),
                            new String[] { lockingProxy.getLockOwner(),
                                    requestorId });
                    logger.warning(err.getDescription());
                    return;
                }
                // Unlock runs before success is reported, so if it throws, the outer catch reports
                // code 100 instead.
                lockingProxy.unlock(requestorId, lockId);
                ctxAdvisor.success();
            } else if (context.getRequest() instanceof LockUnlockRequest) {
                LockUnlockRequest lockUnlockReq = (LockUnlockRequest) context
                        .getRequest();
                // The manager is attached first, so the request carries it whichever branch
                // follows.
                lockUnlockReq.setManager(manager);
                long lockId = lockUnlockReq.getLockId();
                String requestorId = context.getRequestorId();
                // An external lock is neither taken nor released here. Only its presence and id
                // are checked, and unlike UnlockRequest, an unheld lock is an error (code 103).
                if (lockUnlockReq.isExternalLock()) {
                    if (lockingProxy.isLocked()) {
                        if (!lockingProxy.isLockIdValid(lockId)) {
                            IError err = ctxAdvisor.error(HOST.format(INVALID_LOCK_ID),
                                new String[] { lockingProxy.getLockOwner(), requestorId });
                            logger.warning(err.getDescription());
                            return;
                        } else
                            ctxAdvisor.success();
                    } else {
                        IError err = ctxAdvisor.error(HOST.format(LOCK_ALREADY_RELEASED),
                            new String[] {requestorId });
                        logger.warning(err.getDescription());
                        return;
                    }
                } else { // internal lock
                    // An id of -1 means no internal lock is held yet. It is acquired with the
                    // request class's fixed waiting and hold timeouts, and the returned id is
                    // stored with setInternalLockId.
                    if (lockId == -1) {
                        try {
                            lockId = lockingProxy.tryLock(context.getRequestorId(), LockUnlockRequest.LOCK_WAITING_TIMEOUT, LockUnlockRequest.LOCK_TIMEOUT);
                            lockUnlockReq.setInternalLockId(lockId);
                            ctxAdvisor.success();
                        } catch (IllegalArgumentException e) {
                            String[] parameters = { e.getMessage() };
                            IError err = ctxAdvisor.error(HOST.format(LOCK_EXCEPTION_CODE), parameters);
                            logger.warning(err.getDescription(), e);
                        } catch (LockException e) {
                            IError err = ctxAdvisor.error(HOST.format(LOCK_ALREADY_LOCKED),
                                new String[] { lockingProxy.getLockOwner(), context.getRequestorId() });
                            logger.warning(err.getDescription());
                        }
                    } else {
                        // A known id means the internal lock is released, but only after both id
                        // validity and ownership pass, in that order.
                        if (lockingProxy.isLocked()) {
                            if (!lockingProxy.isLockIdValid(lockId)) {
                                IError err = ctxAdvisor.error(HOST.format(INVALID_LOCK_ID),
                                    new String[] { lockingProxy.getLockOwner(), requestorId });
                                logger.warning(err.getDescription());
                                return;
                            } else if (!lockingProxy.isRequestorLockOwner(requestorId)) {
                                IError err = ctxAdvisor.error(HOST.format(LOCK_OWNED_BY_DIFFERENT),
                                    new String[] { lockingProxy.getLockOwner(), requestorId });
                                logger.warning(err.getDescription());
                                return;
                            } else {
                                lockingProxy.unlock(context.getRequestorId(),lockId);
                                ctxAdvisor.success();
                            }
                        }
                    }
                }

            } else {
                // Parameters list the three accepted request types first, then the type actually
                // received.
                String[] parameters = {
                        LockRequest.class.getSimpleName(),
                        UnlockRequest.class.getSimpleName(),
                        LockUnlockRequest.class.getSimpleName(),
                        context.getRequest().getClass().getSimpleName() };
                IError err = ctxAdvisor.error(
                        HOST.format(WRONG_INSTANCE_OF_REQ_CODE), parameters);
                logger.warning(err.getDescription());
                return;
            }
        } catch (Exception e) {
            String[] parameters = { e.getMessage() };
            IError err = ctxAdvisor.error(HOST.format(LOCK_EXCEPTION_CODE),
                    parameters);
            logger.warning(err.getDescription(), e);
        }
    }

    private void logMsg(int number, String requestorId) {
        logger.info(getLogMsg(number, requestorId, null));
    }

    private void logMsg(int number, String requestorId, String ownerId) {
        logger.info(getLogMsg(number, requestorId, ownerId));
    }

    /**
     * Builds "code: message" from the ErrorMessage catalogue loaded through this class's loader.
     * When an owner is given, it comes before the requestor, matching the order used in the error
     * calls; logMsg(103, "r1") passes just {"r1"}.
     */
    private String getLogMsg(int number, String requestorId, String ownerId) {
        String code = HOST.format(number);
        ClassLoader loader = LockService.class.getClassLoader();
        String[] parameters = (ownerId == null) ? new String[] { requestorId }
                : new String[] { ownerId, requestorId };
        String msg = code + ": "
                + ErrorMessage.getInstance(loader).getMessage(code, parameters);
        return msg;
    }
    
    /**
     * Non-static, so it can use the outer service's logger. createTimeout resumes the suspendable
     * and destroyTimeout pauses it.
     */
    private class TimeoutManager implements LockUnlockRequest.ITimeoutManager {
        private ISuspendable suspendable;

        public TimeoutManager(ISuspendable suspendable) {
            this.suspendable = suspendable;
        }

        public void createTimeout() {
            suspendable.resume();
            logger.fine("Timeout resumed");
        }

        public void destroyTimeout() {
            suspendable.pause();
            logger.fine("Timeout paused");
        }
    }
}
