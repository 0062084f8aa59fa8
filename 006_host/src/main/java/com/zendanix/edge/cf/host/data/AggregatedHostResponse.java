package com.zendanix.edge.cf.host.data;

import com.zendanix.edge.cf.model.IResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the responses in list order; each HostResponse's responseNumber is its list index plus
 * one, so the first response is number 1.
 */
public class AggregatedHostResponse implements IResponse {
	private List<HostResponse>  responses=new ArrayList<HostResponse>();
	public AggregatedHostResponse() {		
	}
	/**
	 * Numbers responses by position: a list of three texts gives responseNumbers 1, 2 and 3.
	 */
	public AggregatedHostResponse(List<String> respTxt) {
		for(int i=0; i<respTxt.size(); i++){
			getResponses().add(new HostResponse(respTxt.get(i), i + 1));
		}	
	}
	
	/**
	 * return responses
	 */
	public List<HostResponse> getResponses() {
		return responses;
	}
	/**
	 * Builds new HostResponse objects, renumbered by index, so the clone shares no element objects
	 * with this list.
	 */
	@Override
	public AggregatedHostResponse clone() {
		AggregatedHostResponse cloned = new AggregatedHostResponse();
		for(int i=0; i<this.getResponses().size(); i++){
			HostResponse source = this.getResponses().get(i);
			HostResponse destination = new HostResponse(source.getText(), i + 1);
			cloned.getResponses().add(destination);
		}
		return cloned;	
	}

}
