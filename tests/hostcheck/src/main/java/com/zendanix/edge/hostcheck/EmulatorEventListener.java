/*
 * Appends every event it is handed to a shared list as id, state and emulator command text, which
 * the host check polls for the entries it expects.
 */
package com.zendanix.edge.hostcheck;

import com.zendanix.edge.cf.emu.data.requests.EmulatorCommandRequest;
import com.zendanix.edge.cf.model.IEvent;
import com.zendanix.edge.cf.model.IEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records the emulator events it receives as "id state command".
 */
public class EmulatorEventListener implements IEventListener {

	/**
	 * Copy-on-write so the check thread can call containsAll while events are added from other
	 * threads.
	 */
	static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

	@Override
	public void handleEvent(IEvent event) {
		// Null for any other request type, so such an entry ends in the word null.
		String command = event.getContext().getRequest() instanceof EmulatorCommandRequest request
				? request.getEmulatorCommand().getCommand()
				: null;
		RECEIVED.add(event.getId() + " " + event.getState() + " " + command);
	}
}
