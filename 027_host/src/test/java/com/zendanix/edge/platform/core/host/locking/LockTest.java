/*
 * Runs Lock against a started host Activator with a recording proxy session and fixed config
 * values. The tests check granting, refusal, expiry, a failed unlock and the duration range, plus
 * SharedSessionExtensionPointParser's single-provider rule. Every session call is written to
 * SESSION_CALLS, and UNLOCK_FAILS makes the proxy throw on unlock, so the tests can see and steer
 * what the lock asks of the host. This state is static and shared by all tests, so each test
 * clears or restores the part it depends on.
 */
package com.zendanix.edge.platform.core.host.locking;

import com.zendanix.edge.testsupport.OsgiTestSupport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.host.Activator;
import com.zendanix.edge.platform.core.host.ISharedSession;
import com.zendanix.edge.platform.core.host.exception.HostErrorType;
import com.zendanix.edge.platform.core.host.exception.HostException;
import com.zendanix.edge.platform.core.host.exception.LockException;
import com.zendanix.edge.platform.core.host.ext.parser.SharedSessionExtensionPointParser;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The lock as the bundle runs it: services looked up through the started Activator, config keys
 * of the bundle's own scope (lock.timeout.default 2, min 1, max 5 seconds).
 */
class LockTest {

    /**
     * Values are seconds; a requested duration outside 1 to 5 is refused.
     */
    private static final Map<String, Long> CONFIG = Map.of("lock.timeout.default", 2L, "lock.timeout.min", 1L,
        "lock.timeout.max", 5L);

    /** Calls the lock made on the shared session, e.g. "lock A", "unlock A true". */
    private static final List<String> SESSION_CALLS = new CopyOnWriteArrayList<>();

    /** Set while the host refuses to unlock. */
    private static final AtomicBoolean UNLOCK_FAILS = new AtomicBoolean();

    /**
     * The second argument is appended only when the call has one; with UNLOCK_FAILS set, unlock
     * throws after its call has been recorded.
     */
    private static final ISharedSession SESSION = OsgiTestSupport.proxy(ISharedSession.class, (name, args) -> {
        SESSION_CALLS.add(name + " " + args[0] + (args.length > 1 ? " " + args[1] : ""));
        if (name.equals("unlock") && UNLOCK_FAILS.get())
        {
            throw new HostException(HostErrorType.SESSION_UNLOCK_UNKNOWN_ERROR);
        }
        return null;
    });

    @BeforeAll
    static void startBundle() throws Exception
    {
        OsgiTestSupport osgi = new OsgiTestSupport();
        osgi.services.put(ILoggerService.class.getName(), OsgiTestSupport.noop(ILoggerService.class));
        osgi.services.put(ISharedSession.class.getName(), SESSION);
        // Only long lookups in the host bundle's own scope for the three keys answer; anything
        // else throws ConfigKeyNotFoundException.
        osgi.services.put(IConfigService.class.getName(), OsgiTestSupport.proxy(IConfigService.class, (name, args) -> {
            if (!name.equals("getLocalPropertyAsLong") || !Activator.PLUGIN_ID.equals(args[1])
                || !CONFIG.containsKey(args[0]))
            {
                throw new ConfigKeyNotFoundException(name + " " + args[0]);
            }
            return CONFIG.get(args[0]);
        }));
        // Started once before all tests, so every Lock the tests create finds these services.
        new Activator().start(osgi.context);
    }

    @Test
    void lockIsGrantedRefusedWhileHeldAndReleasedWhenItsDurationEnds() throws Exception
    {
        Lock lock = new Lock();
        SESSION_CALLS.clear();

        long id = lock.lock("A", 1L);

        assertTrue(id > 0);
        assertTrue(lock.isLocked());
        assertTrue(lock.isRequestorLockOwner("A"));
        assertEquals(List.of("lock A"), SESSION_CALLS);
        // While A holds the lock, B can neither lock nor unlock it, and A cannot unlock with a
        // wrong id.
        assertThrows(LockException.class, () -> lock.lock("B", 1L));
        assertThrows(LockException.class, () -> lock.unlock("B", id));
        assertThrows(LockException.class, () -> lock.unlock("A", id + 1));

        // The 1-second lock ends on its own; polling for up to 5 seconds allows for timer delay,
        // after which the host unlock is recorded with true.
        long deadline = System.currentTimeMillis() + 5000;
        while (lock.isLocked() && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(50);
        }
        assertFalse(lock.isLocked());
        assertNull(lock.getLockOwner());
        assertEquals(List.of("lock A", "unlock A true"), SESSION_CALLS);

        // Once the lock is released, tryLock succeeds for another requestor and returns a valid
        // id.
        long next = lock.tryLock("B", 1L);
        assertTrue(lock.isLockIdValid(next));
        lock.unlock("B", next);
        assertFalse(lock.isLocked());
    }

    @Test
    void aFailedHostUnlockKeepsTheSessionLockedAndItsSinglePermitHeld() throws Exception
    {
        // A one-permit semaphore is injected, so the test can watch the permit across the failed
        // unlocks.
        Semaphore permits = new Semaphore(1);
        Lock lock = new Lock()
        {
            @Override
            Semaphore getSemaphore()
            {
                return permits;
            }
        };
        long id = lock.lock("A", 5L);

        UNLOCK_FAILS.set(true);
        try
        {
            // Two failures in a row show that a failed unlock leaves A owning the lock, with the
            // same id still usable.
            assertThrows(LockException.class, () -> lock.unlock("A", id));
            assertThrows(LockException.class, () -> lock.unlock("A", id));
        }
        finally
        {
            // Reset in finally, so a failed assertion does not leave later tests with a refusing
            // host.
            UNLOCK_FAILS.set(false);
        }
        assertTrue(lock.isLocked());
        // The single permit stays taken; only the successful unlock below returns it.
        assertEquals(0, permits.availablePermits());

        lock.unlock("A", id);
        assertFalse(lock.isLocked());
        assertEquals(1, permits.availablePermits());
    }

    @Test
    void lockDurationMustLieWithinTheConfiguredRange() throws Exception
    {
        Lock lock = new Lock();

        // 0 is below the minimum of 1 and 6 is above the maximum of 5; a null third tryLock
        // argument is refused too, and none of these takes the lock.
        assertThrows(IllegalArgumentException.class, () -> lock.lock("A", 0L));
        assertThrows(IllegalArgumentException.class, () -> lock.lock("A", 6L));
        assertThrows(IllegalArgumentException.class, () -> lock.tryLock("A", 1L, null));
        assertFalse(lock.isLocked());

        // Durations 5 (the maximum) and 1 (the minimum) are accepted, so both ends of the range
        // are inclusive.
        long id = lock.lock("A", 5L);
        lock.unlock("A", id);
        id = lock.tryLock("A", 1L, 1L);
        lock.unlock("A", id);
        assertFalse(lock.isLocked());
    }

    @Test
    void onlyASingleSharedSessionProviderIsUsed()
    {
        ISharedSession provider = OsgiTestSupport.noop(ISharedSession.class);
        // Each call on the extension returns one element, which answers the provider to calls
        // whose first argument is "provider".
        IExtension extension = OsgiTestSupport.proxy(IExtension.class,
            (name, args) -> new IConfigurationElement[] {OsgiTestSupport.proxy(IConfigurationElement.class,
                (n, a) -> "provider".equals(a[0]) ? provider : null)});

        // One extension gives its provider, but two extensions, or none, give null, so a provider
        // is used only when it is the only one.
        assertEquals(provider, parserOf(extension).getSharedSessionApi());
        assertNull(parserOf(extension, extension).getSharedSessionApi());
        assertNull(parserOf().getSharedSessionApi());
    }

    private static SharedSessionExtensionPointParser parserOf(IExtension... extensions)
    {
        IExtensionPoint point = OsgiTestSupport.proxy(IExtensionPoint.class, (name, args) -> extensions);
        // getExtensionPoint is overridden to hand the parser the proxied point, which answers
        // every call with the given extensions.
        return new SharedSessionExtensionPointParser()
        {
            @Override
            protected IExtensionPoint getExtensionPoint()
            {
                return point;
            }
        };
    }
}
