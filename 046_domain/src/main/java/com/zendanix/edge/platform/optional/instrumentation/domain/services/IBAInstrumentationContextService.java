/*
 * Declares update operations for an instrumentation context grouped by scope: installation,
 * process, session, flow, request and reservation. It also offers ways to read the context as an
 * object or as a serialized String.
 */
package com.zendanix.edge.platform.optional.instrumentation.domain.services;

import com.zendanix.edge.platform.optional.instrumentation.domain.context.InstallationType;
import com.zendanix.edge.platform.optional.instrumentation.domain.context.InstrumentationContext;

public interface IBAInstrumentationContextService {

    void updateInstallationScope(InstallationType installationType, String id, String version, String sessionId, String pipId);

    void updateProcessScope(String flowId);

    void updateSessionLniata(String lniata);

    void updateSessionLockId(String lockId);

    void updateSessionWorkArea(String workArea);

    void updateSessionAtk(String atk, String pcc, String epr);

    /**
     * Overloads of updateSessionAth take progressively fewer arguments, from athId with pcc, epr
     * and lniata down to athId alone.
     */
    void updateSessionAth(String athId, String pcc, String epr, String lniata);

    void updateSessionAth(String athId, String pcc, String epr);

    void updateSessionAth(String athId);

    void updateSessionWam(String wamId);

    void updateFlowCommand(String flowCommand);

    void updateCommandGroup(String commandGroup);

    void clearFlowScope();

    void updateRequestConversationId(String conversationId);

    void updateRequestMessageId(String messageId);

    void clearRequestScope();

    /**
     * Reservation scope has a reset while flow and request scopes have clear operations; no clear
     * is declared for installation, process or session scope.
     */
    void resetReservationScope();

    void updateReservationScope(String pnrLocator);

    void updateReservationScope(String pnrLocator, String pcc);

    void updatePNRLocactor(String pnrLocator);

    void updateReservationScopeWithPNRLocator(String pnrLocator);

    void updateReservationScopeWorkArea(String workArea);

    InstrumentationContext getInstrumentationContext();

    String getInstrumentationContextSerialized();
}
