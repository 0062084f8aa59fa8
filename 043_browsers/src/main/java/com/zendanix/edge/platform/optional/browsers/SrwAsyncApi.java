package com.zendanix.edge.platform.optional.browsers;

/**
 * Provides asynchronous extension of {@link SrwApi}. All methods are invoked as
 * in synchronous case but additional parameter is used to pass the callback
 * which receives the results. Each call is executed on a separate thread.
 *
 * @see SrwApi
 */
public class SrwAsyncApi {
    /**
     * The synchronous API every asynchronous method delegates to from inside the thread it starts;
     * it is never reassigned.
     */
    private final SrwApi srwApi;

    
    /**
     * Constructs API
     * 
     * @param srwApi the synchronous API the calls are delegated to
     */
    public SrwAsyncApi(SrwApi srwApi) {
        // Null is not checked here. A null value only shows up as a NullPointerException inside a
        // started thread, when its service call runs.
        this.srwApi = srwApi;
    }

    /**
     * Calls <i>Lock Resource</i> service asynchronously.
     * 
     * @param callback receives the result
     * @see SrwApi#lock()
     */
    public void lock(Object callback) {
        // Every call starts its own CallingThread and returns at once without waiting. Two calls
        // made back to back run on separate threads, so their order of completion is not fixed.
        // Only the service arguments are declared final because the anonymous subclass captures
        // them. The callback goes to the constructor instead.
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.lock();
            }
        }.start();
    }

    /**
     * Calls <i>Lock Resource</i> service with a timeout asynchronously.
     * 
     * @param timeout timeout parsed as a long value
     * @param callback receives the result
     * @see SrwApi#lockWithTimeout(Number)
     */
    public void lockWithTimeout(String timeout, Object callback) {
        // Parsing runs on the caller's thread before any thread is started. A null, empty,
        // non-numeric or out-of-range string throws NumberFormatException to the caller, and the
        // callback is never invoked. For example, "30000" becomes Long 30000, while "1.5" throws.
        lockWithTimeout(Long.valueOf(Long.parseLong(timeout)), callback);
    }

    /**
     * Calls <i>Lock Resource</i> service with a timeout asynchronously.
     * 
     * @param timeout timeout of the lock
     * @param callback receives the result
     * @see SrwApi#lockWithTimeout(Number)
     */
    public void lockWithTimeout(final Number timeout, Object callback) {
        // The timeout is passed through unchanged, so whatever Number subtype the caller gives
        // reaches SrwApi as is.
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.lockWithTimeout(timeout);
            }
        }.start();
    }

    /**
     * Calls <i>Try Lock Resource</i> service asynchronously.
     * 
     * @param duration duration of the lock
     * @param lockWaitingTimeout time to wait for the lock
     * @param callback receives the result
     * @see SrwApi#tryLock(Number, Number)
     */
    public void tryLock(final Number duration, final Number lockWaitingTimeout, Object callback) {
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.tryLock(duration, lockWaitingTimeout);
            }
        }.start();
    }

    /**
     * Calls <i>Try Lock Resource</i> service asynchronously.
     * 
     * @param duration duration of the lock, parsed as a long value
     * @param lockWaitingTimeout time to wait for the lock
     * @param callback receives the result
     * @see SrwApi#tryLock(Number, Number)
     */
    public void tryLock(String duration, Number lockWaitingTimeout, Object callback) {
        // Only duration is parsed here, and lockWaitingTimeout passes through unchanged. A bad
        // duration string throws before a thread starts.
        tryLock(Long.valueOf(Long.parseLong(duration)), lockWaitingTimeout, callback);
    }

    /**
     * Calls <i>Try Lock Resource</i> service asynchronously.
     * 
     * @param duration duration of the lock
     * @param lockWaitingTimeout time to wait for the lock, parsed as a long value
     * @param callback receives the result
     * @see SrwApi#tryLock(Number, Number)
     */
    public void tryLock(final Number duration, String lockWaitingTimeout, Object callback) {
        // Only lockWaitingTimeout is parsed here, and duration passes through unchanged. A bad
        // string throws before a thread starts.
        tryLock(duration, Long.valueOf(Long.parseLong(lockWaitingTimeout)), callback);
    }

    /**
     * Calls <i>Try Lock Resource</i> service asynchronously.
     * 
     * @param duration duration of the lock, parsed as a long value
     * @param lockWaitingTimeout time to wait for the lock, parsed as a long value
     * @param callback receives the result
     * @see SrwApi#tryLock(Number, Number)
     */
    public void tryLock(String duration, String lockWaitingTimeout, Object callback) {
        // Both strings are parsed on the caller's thread, duration first. The first bad value
        // throws and no thread is started. For example, "60" and "5" become Long 60 and Long 5.
        tryLock(Long.valueOf(Long.parseLong(duration)), Long.valueOf(Long.parseLong(lockWaitingTimeout)), callback);
    }

    /**
     * Unlocks the lock.
     *
     * @param lockId The id of lock, parsed as a long value.
     * @param callback receives the result
     * @see SrwApi#unlock(Number)
     */
    public void unlock(String lockId, Object callback) {
        // Same parsing rule as the other String overloads: "42" becomes Long 42, and a non-numeric
        // id throws NumberFormatException here instead of reaching the callback.
        unlock(Long.valueOf(Long.parseLong(lockId)), callback);
    }

    /**
     * Unlocks the lock.
     *
     * @param lockId The id of lock.
     * @param callback receives the result
     * @see SrwApi#unlock(Number)
     */
    public void unlock(final Number lockId, Object callback) {
        // A null lockId is not rejected here. The service call with it is made on the started
        // thread.
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.unlock(lockId);
            }
        }.start();
    }

    /**
     * @param command host command
     * @param callback receives the result
     * @see SrwApi#host(String)
     */
    public void host(final String command, Object callback) {
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.host(command);
            }
        }.start();
    }

    /**
     * @param command host command
     * @param lockId lock id, parsed as a long value
     * @param callback receives the result
     * @see SrwApi#hostWithLock(String, Number)
     */
    public void hostWithLock(String command, String lockId, Object callback) {
        // The lock id is parsed before the thread starts, so a bad id throws to the caller and the
        // host command is never sent.
        hostWithLock(command, Long.valueOf(Long.parseLong(lockId)), callback);
    }

    /**
     * @param command host command
     * @param lockId lock id
     * @param callback receives the result
     * @see SrwApi#hostWithLock(String, Number)
     */
    public void hostWithLock(final String command, final Number lockId, Object callback) {
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.hostWithLock(command, lockId);
            }
        }.start();
    }

    /**
     * @param url
     * @param httpMethod
     * @param authTokenType
     * @param payload
     * @param contentType
     * @param callback receives the result
     * @see SrwApi#rest2Sg(String, String, String, String, String)
     */
    public void rest2Sg(final String url, final String httpMethod, final String authTokenType, final String payload,
            final String contentType, Object callback) {
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.rest2Sg(url, httpMethod, authTokenType, payload, contentType);
            }
        }.start();
    }

    /**
     * @param url
     * @param httpMethod
     * @param authTokenType
     * @param payload
     * @param contentType
     * @param lockId
     * @param callback receives the result
     * @see SrwApi#rest2SgWithLock(String, String, String, String, String, Number)
     */
    public void rest2SgWithLock(final String url, final String httpMethod, final String authTokenType, final String payload,
            final String contentType, final Number lockId, Object callback) {
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.rest2SgWithLock(url, httpMethod, authTokenType, payload, contentType, lockId);
            }
        }.start();
    }

    /**
     * @param url
     * @param httpMethod
     * @param authTokenType
     * @param payload
     * @param contentType
     * @param headers
     * @param lockId
     * @param callback receives the result
     * @see SrwApi#rest2SgWithHeadersAndLock(String, String, String, String, String, String, Number)
     */
    public void rest2SgWithHeadersAndLock(final String url, final String httpMethod, final String authTokenType, final String payload,
            final String contentType, final String headers, final Number lockId, Object callback) {
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.rest2SgWithHeadersAndLock(url, httpMethod, authTokenType, payload, contentType, headers, lockId);
            }
        }.start();
    }

    /**
     * @param url
     * @param httpMethod
     * @param authTokenType
     * @param payload
     * @param contentType
     * @param headers
     * @param callback receives the result
     * @see SrwApi#rest2SgWithHeaders(String, String, String, String, String, String)
     */
    public void rest2SgWithHeaders(final String url, final String httpMethod, final String authTokenType, final String payload,
            final String contentType, final String headers, Object callback) {
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.rest2SgWithHeaders(url, httpMethod, authTokenType, payload, contentType, headers);
            }
        }.start();
    }

    /**
     * @param xml
     * @param action
     * @param callback receives the result
     * @see SrwApi#sws(String, String)
     */
    public void sws(final String xml, final String action, Object callback) {
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.sws(xml, action);
            }
        }.start();
    }

    /**
     * @param xml
     * @param action
     * @param lockId lock id, parsed as a long value
     * @param callback receives the result
     * @see SrwApi#swsWithLock(String, String, Number)
     */
    public void swsWithLock(final String xml, final String action, String lockId, Object callback) {
        // The lock id is parsed before the thread starts, so a bad id throws to the caller and the
        // request is never sent.
        swsWithLock(xml, action, Long.valueOf(Long.parseLong(lockId)), callback);
    }

    /**
     * @param xml
     * @param action
     * @param lockId
     * @param callback receives the result
     * @see SrwApi#swsWithLock(String, String, Number)
     */
    public void swsWithLock(final String xml, final String action, final Number lockId, Object callback) {
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.swsWithLock(xml, action, lockId);
            }
        }.start();
    }

    /**
     * @param applicationId
     * @param subsetId
     * @param actionCode
     * @param callback receives the result
     * @see SrwApi#sds(String, String, String)
     */
    public void sds(final String applicationId, final String subsetId, final String actionCode, Object callback) {
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.sds(applicationId, subsetId, actionCode);
            }
        }.start();
    }

    /**
     * @param applicationId
     * @param subsetId
     * @param actionCode
     * @param lockId
     *            Lock ID, parsed as a long value.
     * @param callback receives the result
     * @see SrwApi#sdsWithLock(String, String, String, Number)
     */
    public void sdsWithLock(final String applicationId, final String subsetId, final String actionCode, final String lockId, Object callback) {
        // The lock id is parsed before the thread starts, so a bad id throws to the caller and the
        // request is never sent.
        sdsWithLock(applicationId, subsetId, actionCode, Long.valueOf(Long.parseLong(lockId)), callback);
    }

    /**
     * @param applicationId
     * @param subsetId
     * @param actionCode
     * @param lockId
     *            Lock ID.
     * @param callback receives the result
     * @see SrwApi#sdsWithLock(String, String, String, Number)
     */
    public void sdsWithLock(final String applicationId, final String subsetId, final String actionCode, final Number lockId, Object callback) {
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.sdsWithLock(applicationId, subsetId, actionCode, lockId);
            }
        }.start();
    }

    /**
     * @param text
     * @param isCommand
     * @param callback receives the result
     * @see SrwApi#showInEmu(String, boolean)
     */
    public void showInEmu(final String text, final boolean isCommand, Object callback) {
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.showInEmu(text, isCommand);
            }
        }.start();
    }

    /**
     * @param command
     * @param showCommand
     * @param showResponse
     * @param callback receives the result
     * @see SrwApi#executeInEmu(String, boolean, boolean)
     */
    public void executeInEmu(final String command, final boolean showCommand, final boolean showResponse, Object callback) {
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.executeInEmu(command, showCommand, showResponse);
            }
        }.start();
    }

    /**
     * @param callback receives the result
     * @see SrwApi#getHighlightFromEmu()
     */
    public void getHighlightFromEmu(Object callback) {
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.getHighlightFromEmu();
            }
        }.start();
    }

    /**
     * @param serviceProviderId
     * @param params
     * @param callback receives the result
     * @see SrwApi#sso
     */
    public void sso(final String serviceProviderId, final Object params, Object callback) {
        // params is passed through as an Object without inspection, and SrwApi.sso decides how to
        // read it.
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.sso(serviceProviderId, params);
            }
        }.start();
    }

    /**
     * @param transactionId
     * @param eventName
     * @param component
     * @param callback receives the result
     * @see SrwApi#storeBillingTxn(String, String, String)
     */
    public void storeBillingTxn(final String transactionId, final String eventName, final String component, Object callback) {
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.storeBillingTxn(transactionId, eventName, component);
            }
        }.start();
    }

    /**
     * @param transactionId
     * @param eventName
     * @param component
     * @param params
     * @param callback receives the result
     * @see SrwApi#storeBillingTxnWithParams(String, String, String, Object)
     */
    public void storeBillingTxnWithParams(final String transactionId, final String eventName, final String component, final Object params, Object callback) {
        new CallingThread(callback) {
            @Override
            protected String callCfService() {
                return srwApi.storeBillingTxnWithParams(transactionId, eventName, component, params);
            }
        }.start();
    }

}
