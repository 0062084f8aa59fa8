/*
 * Holds one SWS call as a lock-aware request: an XML payload Document, an action code and a flag
 * that is passed to the USG send as the payload-as-body argument. clone builds a new request with
 * the same lock id, action and flag and a deep copy of the payload. Changes to the clone's DOM
 * therefore leave the original untouched, and a null payload stays null.
 */
package com.zendanix.edge.cf.sws.data;

import com.zendanix.edge.cf.host.data.LockUnlockRequest;
import com.zendanix.edge.cf.model.IActionCode;

import org.w3c.dom.Document;

public class SWSRequest extends LockUnlockRequest implements IActionCode {
    
    private Document payload;
    protected String actionCode;
    
    /**
     * Defaults to false unless setPayloadAsBody is called.
     */
    protected boolean payloadAsBody = false;

    public SWSRequest() {
        super();
    }
    
    public SWSRequest(long lockId) {
        super(lockId);
    }
        

    public Document getPayload() {
        return payload;
    }
    
    public void setPayload(Document payload) {
        this.payload = payload;
    }

    public void setAction(String action) {
        this.actionCode = action;    
    }
    
    public void setPayloadAsBody(boolean payloadAsBody) {
        this.payloadAsBody = payloadAsBody;
    }
    
    public boolean isPayloadAsBody() {
        return this.payloadAsBody;
    }

    @Override
    public String getAction() {
        return actionCode;
    }
    
    @Override
    public SWSRequest clone() {
        SWSRequest cloned = new SWSRequest(getLockId());
        cloned.setAction(actionCode);
        cloned.setPayload(copyPayload());
        cloned.setPayloadAsBody(payloadAsBody);
        return cloned;
    }

    protected Document copyPayload() {
        if (payload != null) {
            return (Document) payload.cloneNode(true);
        }
        return null;
    }

}
