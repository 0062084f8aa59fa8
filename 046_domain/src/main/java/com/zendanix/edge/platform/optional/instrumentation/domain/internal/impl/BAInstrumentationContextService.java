/*
 * Holds the current instrumentation context and hands out snapshots of it. Installation, process,
 * session and reservation data live in one InstrumentationContext shared by all threads. Flow and
 * request data are kept per thread in ThreadLocals and merged into each snapshot. Every update
 * runs under a write lock and every snapshot under a read lock. Reservation data is kept
 * separately for each work area A to F, and switching the work area swaps which of those scopes
 * the context points at. A serializer must be injected through its setter before a serialized
 * snapshot is asked for.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.internal.impl;

import com.zendanix.edge.platform.optional.instrumentation.domain.context.Ath;
import com.zendanix.edge.platform.optional.instrumentation.domain.context.Atk;
import com.zendanix.edge.platform.optional.instrumentation.domain.context.FlowScope;
import com.zendanix.edge.platform.optional.instrumentation.domain.context.InstallationType;
import com.zendanix.edge.platform.optional.instrumentation.domain.context.InstrumentationContext;
import com.zendanix.edge.platform.optional.instrumentation.domain.context.RequestScope;
import com.zendanix.edge.platform.optional.instrumentation.domain.context.ReservationScope;
import com.zendanix.edge.platform.optional.instrumentation.domain.context.Wam;
import com.zendanix.edge.platform.optional.instrumentation.domain.context.WorkArea;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IBAInstrumentationContextService;
import com.zendanix.edge.platform.optional.instrumentation.domain.services.IInstrumentationaContextSerializator;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class BAInstrumentationContextService implements IBAInstrumentationContextService {

    /**
     * Shared by all threads. The update methods change it in place, and readers get only copies
     * built by buildNewInstrumentationContext.
     */
    private final InstrumentationContext context = new InstrumentationContext();
    /**
     * The constructor fills this only for the thread that builds the service. Other threads start
     * with null until an ensure method or a clear method sets a value.
     */
    private final ThreadLocal<FlowScope> flowScopePart = new ThreadLocal<>();
    private final ThreadLocal<RequestScope> requestScopePart = new ThreadLocal<>();

    /**
     * A single lock pairs the writers in secureUpdate with the snapshot readers in secureRead.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.ReadLock readLock = readWriteLock.readLock();
    private final ReentrantReadWriteLock.WriteLock writeLock = readWriteLock.writeLock();
    private IInstrumentationaContextSerializator instrumentationContextSerializator;

    /**
     * Created once with one ReservationScope per work area. The context always points at the entry
     * for activeWorkArea, so edits made through the context land in that entry and survive a
     * switch to another area and back.
     */
    private Map<WorkArea, ReservationScope> reservationScopeByWorkArea;
    private WorkArea activeWorkArea;

    public BAInstrumentationContextService() {

        // Must be set before prepareReservationScopeByWorkArea runs, because that method looks up
        // the starting scope with this key. A null key would find nothing and leave the context
        // with no reservation scope.
        activeWorkArea = WorkArea.A;
        reservationScopeByWorkArea = prepareReservationScopeByWorkArea();
        // ensure threadLocal FlowScope and RequestScope have default instances
        flowScopePart.set(new FlowScope());
        requestScopePart.set(new RequestScope());

    }

    @Override
    public void updateInstallationScope(final InstallationType installationType, final String installationId, final String marketingVersion, final String appId, final String profileId) {
        secureUpdate(() -> {
            context.getInstallationScope().setType(installationType);
            context.getInstallationScope().setId(installationId);
            context.getInstallationScope().setVersion(marketingVersion);
            context.getInstallationScope().setAppId(appId);
            context.getInstallationScope().setProfileId(profileId);
        });
    }

    @Override
    public void updateProcessScope(final String processId) {
        secureUpdate(() -> {
            context.getProcessScope().setProcessId(processId);
        });
    }

    @Override
    public void updateSessionLniata(final String lniataId) {
        secureUpdate(() -> {
            // Changes the TerminalAddress already held by the session scope instead of replacing
            // it.
            context.getSessionScope().getTa().setLniata(lniataId);
        });
    }

    @Override
    public void updateSessionLockId(final String lockId) {
        secureUpdate(() -> {
            context.getSessionScope().getTa().setLockId(lockId);
        });
    }

    @Override
    public void updateSessionWorkArea(final String workArea) {
        secureUpdate(() -> {           
            context.getSessionScope().getTa().setWorkArea(workArea);               
        });
    }

    @Override
    public void updateSessionAtk(String atk, String pcc, String epr) {
        secureUpdate(() -> {
            // Replaces the whole Atk, so any Atk values not passed here are lost.
            context.getSessionScope().setAtk(new Atk(atk, pcc, epr));
        });

    }

    @Override
    public void updateSessionAth(final String ath, final String homePcc, final String currentPcc, final String epr) {
        secureUpdate(() -> {
            context.getSessionScope().setAth(new Ath(ath, homePcc, currentPcc, epr));
        });

    }
    
    @Override
    public void updateSessionAth(final String homePcc, final String currentPcc, final String epr) {
        secureUpdate(() -> {
            Ath currentAth = context.getSessionScope().getAth();
            updateSessionAth(currentAth.getValue(), homePcc, currentPcc, epr);
        });

    }
    
    @Override
    public void updateSessionAth(final String ath) {
        secureUpdate(() -> {
            Ath currentAth = context.getSessionScope().getAth();
            updateSessionAth(ath, currentAth.getAthHomePcc(), currentAth.getAthCurrentPcc(), currentAth.getAthEpr());
        });

    }

    @Override
    public void updateSessionWam(final String wam) {
        secureUpdate(() -> {
            Wam w = new Wam(wam);
            context.getSessionScope().setWam(w);
        });
    }

    @Override
    public void updateRequestConversationId(final String conversationId) {
        // The write lock is taken even though the ThreadLocal value can only be seen by the
        // calling thread.
        secureUpdate(() -> {
            // Needed on threads other than the constructing one, where the ThreadLocal still holds
            // null.
            ensureRequestScopePresence();
            requestScopePart.get().setConversationId(conversationId);
        });
    }

    @Override
    public void updateRequestMessageId(final String messageId) {
        secureUpdate(() -> {
            ensureRequestScopePresence();
            requestScopePart.get().setMessageId(messageId);

        });
    }

    /**
     * Creates a value only when none exists, so an existing request scope keeps its fields.
     */
    private void ensureRequestScopePresence() {
        RequestScope requestScope = requestScopePart.get();
        if (requestScope == null) {
            requestScopePart.set(new RequestScope());
        }
    }

    @Override
    public void clearRequestScope() {
        secureUpdate(() -> {
            // Replaces the value instead of clearing fields, which drops both ids for this thread
            // only.
            requestScopePart.set(new RequestScope());
        });
    }

    @Override
    public void updateFlowCommand(final String flowCommand) {
        secureUpdate(() -> {
            ensureFlowScopePresence();
            flowScopePart.get().setFlowCommand(flowCommand);
        });
    }

    @Override
    public void updateCommandGroup(final String commandGroup) {
        secureUpdate(() -> {
            ensureFlowScopePresence();
            flowScopePart.get().setCommandGroup(commandGroup);
        });
    }

    private void ensureFlowScopePresence() {
        FlowScope flowScope = flowScopePart.get();
        if (flowScope == null) {
            flowScopePart.set(new FlowScope());
        }
    }

    @Override
    public void clearFlowScope() {
        secureUpdate(() -> {
            flowScopePart.set(new FlowScope());
        });
    }

    @Override
    public InstrumentationContext getInstrumentationContext() {
        return secureRead(() -> {
            return buildNewInstrumentationContext();
        });
    }

    /**
     * Copies the shared context through its copy constructor, then attaches new copies of this
     * thread's flow and request scopes. The caller can therefore change the result without
     * affecting the service. The ensure calls may set a ThreadLocal while only the read lock is
     * held, which stays within the calling thread.
     */
    private InstrumentationContext buildNewInstrumentationContext() {
        InstrumentationContext instrumentationContext = new InstrumentationContext(context);
        ensureFlowScopePresence();
        FlowScope tmpFlowScope = new FlowScope(flowScopePart.get().getFlowCommand(), flowScopePart.get().getCommandGroup());
        instrumentationContext.setFlowScope(tmpFlowScope);
        ensureRequestScopePresence();
        RequestScope tmpRequestScope = new RequestScope(requestScopePart.get());
        instrumentationContext.setRequestScope(tmpRequestScope);
        return instrumentationContext;
    }

    @Override
    public String getInstrumentationContextSerialized() {
        return secureRead(() -> {
            // Throws NullPointerException if setInstrumentationContextSerializator was never
            // called.
            return instrumentationContextSerializator.serialize(buildNewInstrumentationContext());
        });
    }

    /**
     * The unlock is in finally, so an exception from the runnable cannot leave the write lock
     * held.
     */
    private void secureUpdate(Runnable runnable) {
        writeLock.lock();
        try {
            runnable.run();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * A thread holding this read lock cannot acquire the write lock, so the supplier must not call
     * any update method.
     */
    private <T> T secureRead(Supplier<T> funct) {
        readLock.lock();
        try {
            return funct.get();
        } finally {
            readLock.unlock();
        }
    }

    public void setInstrumentationContextSerializator(IInstrumentationaContextSerializator instrumentationContextSerializator) {
        this.instrumentationContextSerializator = instrumentationContextSerializator;
    }

    @Override
    public void resetReservationScope() {
        secureUpdate(() -> {            
            // Starts a new reservation identity with a random UUID and an empty locator.
            context.getReservationScope().setId(UUID.randomUUID().toString());
            context.getReservationScope().setPnrLocator("");            
        });

    }

    @Override
    public void updateReservationScope(String locator) {
        secureUpdate(() -> {            
            // Always generates a new UUID, even when the locator is unchanged.
            context.getReservationScope().setId(UUID.randomUUID().toString());
            context.getReservationScope().setPnrLocator(locator);            
        });

    }

    @Override
    public void updateReservationScope(String id, String locator) {
        secureUpdate(() -> {
            context.getReservationScope().setId(id);
            context.getReservationScope().setPnrLocator(locator);
        });

    }

    @Override
    public void updatePNRLocactor(String locator) {
        secureUpdate(() -> {            
            context.getReservationScope().setPnrLocator(locator);                 
        });
    }
    
    /**
     * Compares the new locator with the current one. If they are equal, nothing happens. If the
     * old one is null or empty, only the locator is set and the id is kept. Otherwise a new UUID
     * is generated along with the new locator. For example, going from "" to "ABC123" keeps the
     * id, while going from "ABC123" to "XYZ789" gets a new id. A null locator throws
     * NullPointerException.
     */
    @Override
    public void updateReservationScopeWithPNRLocator(String locator) {
        
        String previousPnrLocator = context.getReservationScope().getPnrLocator(); 
        if (!locator.equals(previousPnrLocator)) {
            if (previousPnrLocator==null || previousPnrLocator.isEmpty()) {
                updatePNRLocactor(locator);
            } else {
                updateReservationScope(locator);
            }
        } 
           
    }

    @Override
    public void updateReservationScopeWorkArea(String workArea) {
        secureUpdate(() -> {               
            // If fromValue throws on an unknown name, neither field changes, and secureUpdate
            // still releases the lock.
            activeWorkArea =  WorkArea.fromValue(workArea);             
            // Points the context at the stored scope object itself, not a copy, so later
            // reservation updates edit that work area's entry.
            context.setReservationScope(reservationScopeByWorkArea.get(activeWorkArea));            
        });        
    }

    private Map<WorkArea, ReservationScope> prepareReservationScopeByWorkArea() {
        // Builds one new ReservationScope for each of the six WorkArea constants and points the
        // context at the entry for activeWorkArea.
        Map<WorkArea, ReservationScope> map = Arrays
                .asList(WorkArea.values())
                .stream()
                .collect(Collectors.toMap(wa -> wa, wa -> new ReservationScope()));
        context.setReservationScope(map.get(activeWorkArea));
        return map;
    }



}
