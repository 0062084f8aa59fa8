/*
 * POST-state variant of the emulator event generator. Its event id is read once from local
 * configuration, falling back to EMU_EVENT_002 when the key is missing. After the inherited
 * posting, it marks the context as failed whenever the context already holds errors.
 */
package com.zendanix.edge.cf.emu.event;

import com.zendanix.edge.cf.emu.Activator;
import com.zendanix.edge.cf.model.EventState;
import com.zendanix.edge.cf.model.IServiceContext;
import com.zendanix.edge.cf.model.ServiceStatus;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;

/**
 * Class for generating emulator POST events
 * 
 */
public class PostEmulatorEventGenerator extends AbstractEmulatorEventGeneratorService {

	private static final String POST_EVENT_ID_KEY = "postEventId";
	private static final String GENERIC_EVENT_ID = "EMU_EVENT_002";
	private String eventId;

	@Override
	protected EventState getEventState() {
		return EventState.POST;
	}

	@Override
	protected String getEventId() {
		// The id is cached after the first lookup, fallback included, so later configuration
		// changes are not picked up.
		if (eventId == null) {
            IConfigService cfgService = (IConfigService) Activator
                    .getDefault()
                    .getServiceReference(IConfigService.class);
			try {
				this.eventId = cfgService.getLocalProperty(POST_EVENT_ID_KEY, "com.zendanix.edge.cf.emu");
			} catch (ConfigKeyNotFoundException e) {
				this.eventId = GENERIC_EVENT_ID;
			}
		}
		return eventId;
	}
	
    @Override
    public void process(IServiceContext ctx) {
        super.process(ctx);
        if (!ctx.getErrors().isEmpty()) {
            ctx.setStatus(ServiceStatus.ERROR);
        }
    }
}
