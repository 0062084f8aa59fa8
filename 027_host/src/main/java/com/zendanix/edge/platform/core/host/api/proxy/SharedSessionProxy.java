/*
 * Implements ISharedSession by forwarding every call, with its arguments and result unchanged, to
 * a provider found through SharedSessionExtensionPointParser. Each public method first calls
 * getSharedSession(), which builds the delegate on first use and keeps it in a field for later
 * calls. The forwarded call then runs outside that method's monitor. Checked exceptions from the
 * provider, such as HostException, pass straight through to the caller. Until a lookup returns a
 * non-null provider, each call starts a fresh lookup.
 */
package com.zendanix.edge.platform.core.host.api.proxy;

import com.zendanix.edge.platform.core.host.IHostManager;
import com.zendanix.edge.platform.core.host.ISharedSession;
import com.zendanix.edge.platform.core.host.exception.HostException;
import com.zendanix.edge.platform.core.host.ext.parser.SharedSessionExtensionPointParser;

import java.util.List;
import java.util.Map;

/**
 * SharedSessionProxy delegates to the implementation of {@link ISharedSession} registered through
 * the extension point, resolved lazily on first use.
 */
public class SharedSessionProxy implements ISharedSession
{

    /**
     * Provider set by getSharedSession(); it is null until a lookup succeeds and is then reused
     * for the life of this proxy. It is read and written only inside that synchronized method.
     */
    private ISharedSession sharedSession;

    /*
     * (non-Javadoc)
     * @see com.zendanix.edge.platform.core.host.ISharedSession#skipSpecialCharactersConversion()
     */
    @Override
    public boolean skipSpecialCharactersConversion()
    {
        // Every forwarding method fetches the delegate through getSharedSession() rather than from
        // the field, so the first call of any kind starts the lookup.
        return getSharedSession().skipSpecialCharactersConversion();
    }

    /*
     * (non-Javadoc)
     * @see com.zendanix.edge.platform.core.host.ISharedSession#lock(java.lang.String)
     */
    @Override
    public void lock(String requestorId) throws HostException
    {
        // The requestor id is passed on as given; the proxy itself makes no ownership or null
        // checks.
        getSharedSession().lock(requestorId);
    }

    /*
     * (non-Javadoc)
     * @see com.zendanix.edge.platform.core.host.ISharedSession#unlock(java.lang.String, boolean)
     */
    @Override
    public void unlock(String requestorId, boolean force) throws HostException
    {
        getSharedSession().unlock(requestorId, force);
    }

    /*
     * (non-Javadoc)
     * @see com.zendanix.edge.platform.core.host.ISharedSession#sendReceive(java.lang.String, long)
     */
    @Override
    public String sendReceive(String command, long lockId) throws HostException, IllegalArgumentException
    {
        // The sendReceive and sendReceiveSDS overloads differ only in which optional arguments
        // they forward (host connection id, call timeout, host manager); the proxy adds no
        // defaults for the ones left out.
        return getSharedSession().sendReceive(command, lockId);
    }

    /*
     * (non-Javadoc)
     * @see com.zendanix.edge.platform.core.host.ISharedSession#sendReceive(java.lang.String, long, long,
     *      com.zendanix.edge.platform.core.host.IHostManager)
     */
    @Override
    public String sendReceive(String command, long lockId, long callTimeout, IHostManager hostManager)
        throws HostException, IllegalArgumentException
    {
        return getSharedSession().sendReceive(command, lockId, callTimeout, hostManager);
    }

    /*
     * (non-Javadoc)
     * @see com.zendanix.edge.platform.core.host.ISharedSession#sendReceive(java.lang.String, java.lang.String, long, long,
     *      com.zendanix.edge.platform.core.host.IHostManager)
     */
    @Override
    public String sendReceive(String command, String hostConnectionId, long lockId, long callTimeout,
        IHostManager hostManager) throws HostException, IllegalArgumentException
    {
        return getSharedSession().sendReceive(command, hostConnectionId, lockId, callTimeout, hostManager);
    }

    /*
     * (non-Javadoc)
     * @see com.zendanix.edge.platform.core.host.ISharedSession#sendReceiveSDS(java.lang.String, long)
     */
    @Override
    public String sendReceiveSDS(String command, long lockId) throws HostException, IllegalArgumentException
    {
        return getSharedSession().sendReceiveSDS(command, lockId);
    }

    /*
     * (non-Javadoc)
     * @see com.zendanix.edge.platform.core.host.ISharedSession#getLastResponseAttributes()
     */
    @Override
    public Map<String, Object> getLastResponseAttributes()
    {
        // Returns the provider's map as is; nothing is copied here.
        return getSharedSession().getLastResponseAttributes();
    }

    /*
     * (non-Javadoc)
     * @see com.zendanix.edge.platform.core.host.ISharedSession#sendReceiveSDS(java.lang.String, long, long)
     */
    @Override
    public String sendReceiveSDS(String command, long lockId, long callTimeout) throws HostException,
        IllegalArgumentException
    {
        return getSharedSession().sendReceiveSDS(command, lockId, callTimeout);
    }

    /*
     * (non-Javadoc)
     * @see com.zendanix.edge.platform.core.host.ISharedSession#sendReceiveSDS(java.lang.String, java.lang.String, long,
     *      long)
     */
    @Override
    public String sendReceiveSDS(String command, String hostConnectionId, long lockId, long callTimeout)
        throws HostException, IllegalArgumentException
    {
        return getSharedSession().sendReceiveSDS(command, hostConnectionId, lockId, callTimeout);
    }

    /**
     * Synchronized so that concurrent first calls share one lookup and see the same delegate. The
     * monitor is released before the caller invokes the delegate, so provider calls are not
     * serialized by this proxy. It is package-private, so code in this package can also reach the
     * provider directly.
     */
    synchronized ISharedSession getSharedSession()
    {
        if (sharedSession == null)
        {
            // A new parser is built for each lookup, so the parser's own cache does not carry
            // over. If it returns null (no provider, several providers, or a failed
            // instantiation), the field stays null, and the next call repeats the lookup and its
            // warning.
            sharedSession = new SharedSessionExtensionPointParser().getSharedSessionApi();
        }
        return sharedSession;
    }

    /*
     * (non-Javadoc)
     * @see com.zendanix.edge.platform.core.host.ISharedSession#sendReceive(java.lang.String, long, long)
     */
    @Override
    public List<String> sendReceive(String command, long lockId, long callTimeout) throws HostException,
        IllegalArgumentException
    {
        return getSharedSession().sendReceive(command, lockId, callTimeout);
    }

    /*
     * (non-Javadoc)
     * @see com.zendanix.edge.platform.core.host.ISharedSession#sendReceive(java.lang.String, java.lang.String, long, long)
     */
    @Override
    public List<String> sendReceive(String command, String hostConnectionId, long lockId, long callTimeout)
        throws HostException,
        IllegalArgumentException
    {
        return getSharedSession().sendReceive(command, hostConnectionId, lockId, callTimeout);
    }
}
