/*
 * Checks BAInstrumentationContextService by driving its update methods and reading the combined
 * InstrumentationContext back. It also round-trips the context through
 * InstrumentationContextSerializator and compares the scopes with their equals methods. The
 * request scope is held per thread, and the reservation scope is kept per work area.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.internal.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendanix.edge.platform.optional.instrumentation.domain.context.InstrumentationContext;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class BAInstrumentationContextServiceTest {

    /** The service as the DS runtime builds it: created, then given its serializator. */
    private BAInstrumentationContextService newService() {
        BAInstrumentationContextService service = new BAInstrumentationContextService();
        // The serializator is set before any call, since getInstrumentationContextSerialized
        // relies on it.
        service.setInstrumentationContextSerializator(new InstrumentationContextSerializator());
        return service;
    }

    @Test
    void contextKeepsTheProcessSessionAndRequestScopes() {
        BAInstrumentationContextService service = newService();
        service.updateProcessScope("hash_1700000000000");
        service.updateSessionAth("ATH1", "HOME", "CUR", "EPR1");
        // The one-argument update replaces only the ATH value; the home PCC from the four-argument
        // call is still HOME afterwards.
        service.updateSessionAth("ATH2");
        service.updateSessionLniata("LN01");
        service.updateSessionWam("wam-cookie");
        service.updateRequestConversationId("conv-1");
        service.updateRequestMessageId("msg-1");

        InstrumentationContext context = service.getInstrumentationContext();
        assertEquals("hash_1700000000000", context.getProcessScope().getProcessId());
        assertEquals("ATH2", context.getSessionScope().getAth().getValue());
        assertEquals("HOME", context.getSessionScope().getAth().getAthHomePcc());
        assertEquals("LN01", context.getSessionScope().getTa().getLniata());
        assertEquals("wam-cookie", context.getSessionScope().getWam().getValue());
        assertEquals("conv-1", context.getRequestScope().getConversationId());
        assertEquals("msg-1", context.getRequestScope().getMessageId());

        // The JSON carries the conversation id, and deserializing it gives process, session and
        // request scopes equal to the originals.
        String json = service.getInstrumentationContextSerialized();
        assertTrue(json.contains("\"conversationId\":\"conv-1\""), json);
        InstrumentationContext back = new InstrumentationContextSerializator().deserialize(json);
        assertEquals(context.getProcessScope(), back.getProcessScope());
        assertEquals(context.getSessionScope(), back.getSessionScope());
        assertEquals(context.getRequestScope(), back.getRequestScope());

        // After the clear, the request scope is still present, with its conversation id back to
        // null.
        service.clearRequestScope();
        assertNull(service.getInstrumentationContext().getRequestScope().getConversationId());
    }

    @Test
    void requestScopeIsPerThreadAndReservationScopePerWorkArea() throws Exception {
        BAInstrumentationContextService service = newService();
        service.updateRequestConversationId("conv-main");
        // supplyAsync runs the lookup on a common-pool thread, which sees no conversation id, so
        // an id set on the test thread stays with that thread.
        String otherThread = CompletableFuture
                .supplyAsync(() -> service.getInstrumentationContext().getRequestScope().getConversationId()).get();
        assertNull(otherThread);

        assertNull(service.getInstrumentationContext().getReservationScope().getReservationScopePart());
        service.updateReservationScope("res-A", "ABCDEF");
        // Reservation res-A is stored under the current work area, so switching to B shows no
        // reservation and switching back to A returns both the id and the locator.
        service.updateReservationScopeWorkArea("B");
        assertNull(service.getInstrumentationContext().getReservationScope().getReservationScopePart());
        service.updateReservationScopeWorkArea("A");
        assertEquals("res-A", service.getInstrumentationContext().getReservationScope().getReservationScopePart());
        assertEquals("ABCDEF", service.getInstrumentationContext().getReservationScope().getPnrLocator());
    }
}
