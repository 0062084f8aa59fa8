package com.zendanix.edge.platform.optional.usg;

import org.w3c.dom.Document;

/**
 * IUsgService service interface. The service allows calling of the USG system to
 * handle XML message interchange with various remote systems.
 */
public interface IUsgService {

    /**
     * Sends the payload for the given action over USG.
     */
    @Deprecated
    Document send(String action, Document payload) throws USGServiceException;

    /**
     * Sends the payload for the given action and service over USG.
     */
    @Deprecated
    Document send(String action, String service, Document payload) throws USGServiceException;

    /**
     * Sends the payload for the given action and service over USG with the given message id.
     */
    @Deprecated
    Document send(String action, String service, Document payload, String messageId) throws USGServiceException;

    /**
     * Sends the payload for the given action over USG within the given conversation.
     */
    @Deprecated
    Document send(String action, Document payload, boolean payloadAsBody, String conversationId)
        throws USGServiceException;

    /**
     * Sends the payload for the given action over USG.
     */
    @Deprecated
    Document send(String action, Document payload, boolean payloadAsBody) throws USGServiceException;

    /**
     * Sends the payload for the given action over USG with the given message id.
     */
    @Deprecated
    Document send(String action, Document payload, String messageId) throws USGServiceException;

    /**
     * Sends the payload for the given action over USG with the given message id.
     */
    @Deprecated
    Document send(String action, Document payload, String messageId, boolean skipServiceId)
        throws USGServiceException;

    /**
     * Not supported unless overridden by the implementation.
     */
    @Deprecated
    default Document send(String action, String service, Document payload, String messageId, Integer timeout)
            throws USGServiceException {
        // UnsupportedOperationException is unchecked, so callers that only catch
        // USGServiceException will not catch it.
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported unless overridden by the implementation.
     */
    @Deprecated
    default Document send(String action, String service, Document payload, boolean payloadAsBody,
            String conversationId) throws USGServiceException
    {
        // Implementations that do not override this overload fail at call time, not at compile
        // time.
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported unless overridden by the implementation.
     */
    default Document send(UsgServiceRequest request) throws USGServiceException 
    {
        // This is the non-deprecated overload taking a request object. Unless overridden, it fails
        // the same way as the legacy ones.
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported unless overridden by the implementation.
     */
    default UsgServiceResponse sendRq(UsgServiceRequest request) throws USGServiceException 
    {
        // This is the non-deprecated entry point that returns a response object, not just a
        // Document. It throws until an implementation overrides it.
        throw new UnsupportedOperationException();    
    }
}
