package com.zendanix.edge.cf.core.registry.service;

import com.zendanix.edge.cf.model.IRequest;
import com.zendanix.edge.cf.model.IResponse;
import com.zendanix.edge.cf.model.IServiceDescriptor;
import com.zendanix.edge.cf.model.element.ServiceContext;

/**
 * Encapsulates sending a communication payload to an IService and wrapping the result
 *
 * @param <RQ> the request payload type
 * @param <RS> the response payload type
 */
public abstract class AbstractServiceClient<RQ extends IRequest, RS extends IResponse> {

    private ISRWCommunication communication;

    public AbstractServiceClient(ISRWCommunication communication) {
        this.communication = communication;
    }

    protected ISRWCommunication getCommunication() {
        return communication;
    }

    /**
     * Each call builds a fresh context from the subclass's descriptor. Response and errors are
     * read back from that context once process returns, so success depends only on the errors it
     * gathered.
     */
    public ClientResponse<RS> send(RQ input) {
        ServiceContext ctx = new ServiceContext(getServiceDescriptor());
        ctx.setRequest(input);
        getCommunication().process(ctx);
        ClientResponse<RS> rsp = new ClientResponse<>((RS) ctx.getResponse(), ctx.getErrors()) ;
        return rsp;
    }

    /**
     * Called on every send; it names the target service the communication looks up.
     */
    protected abstract IServiceDescriptor getServiceDescriptor();




}
