/*
 * PRE-state variant of the emulator event generator, with its event id read from the local
 * preEventId setting, or EMU_EVENT_001 when that key is absent.
 */
package com.zendanix.edge.cf.emu.event;

import com.zendanix.edge.cf.emu.Activator;
import com.zendanix.edge.cf.model.EventState;
import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;

/**
 * Class for generating emulator PRE events
 * 
 */
public class PreEmulatorEventGenerator extends AbstractEmulatorEventGeneratorService {

    private static final String PRE_EVENT_ID_KEY = "preEventId";
    private static final String GENERIC_EVENT_ID = "EMU_EVENT_001";
    private String eventId;

    @Override
    protected EventState getEventState() {
        return EventState.PRE;
    }

    @Override
    protected String getEventId() {
        // The lookup runs only while eventId is null. The first result, whether the configured
        // value or the fallback, is kept for the life of this instance, so later configuration
        // changes do not reach it.
        if (eventId == null) {
            IConfigService configService = (IConfigService) Activator
                    .getDefault()
                    .getServiceReference(IConfigService.class);
            try {
                this.eventId = configService.getLocalProperty(PRE_EVENT_ID_KEY, "com.zendanix.edge.cf.emu");
            } catch (ConfigKeyNotFoundException e) {
                this.eventId = GENERIC_EVENT_ID;
            }
        }
        return eventId;
    }

}
