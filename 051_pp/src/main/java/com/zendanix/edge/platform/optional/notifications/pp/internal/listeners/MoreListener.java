/*
 * SWT listener that runs the privacy policy dialog command when it fires. handleEvent gets the
 * command id, an empty ExecutionEvent and a CommandWrapper from overridable factory methods. The
 * wrapper looks up the Command through Activator's command service and delegates to
 * executeWithChecks. Failures are logged as warnings and are not rethrown.
 */
package com.zendanix.edge.platform.optional.notifications.pp.internal.listeners;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.notifications.pp.internal.Activator;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Listener responsible for execution of Privacy Policy command
 * 
 *
 */
public class MoreListener implements Listener {

  /**
   * The logger is fetched when the listener is constructed, through the overridable getLogger.
   */
  private ILoggerService logger = getLogger();

  protected static final String PRIVACY_POLICY_DIALOG_COMMAND_ID = "com.zendanix.edge.app.display.privacy.policy.dialog";

  @Override
  public void handleEvent(Event event) {
    String commandId = getCommandId();
    try {
      // executeWithChecks throws when the command is undefined, disabled or unhandled. Catching
      // these here keeps failures from propagating out of handleEvent.
      getCommandWrapper(commandId).executeWithChecks(getExecutionEvent());
    } catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
      logger.warning("Command execution failed. " + e.getMessage());
    }
  }

  protected ILoggerService getLogger() {
    return Activator.getDefault().getLoggerService();
  }

  protected String getCommandId() {
    return PRIVACY_POLICY_DIALOG_COMMAND_ID;
  }

  protected ExecutionEvent getExecutionEvent() {
    // The event carries no parameters, trigger or application context.
    return new ExecutionEvent();
  }

  protected CommandWrapper getCommandWrapper(String commandId) {
    return new CommandWrapper(commandId);
  }

  /**
   * Wrapper class for org.eclipse.core.commands.Command.
   */
  protected class CommandWrapper {
    private Command delegateCmd;

    public CommandWrapper(String commandId) {
      // The Command is resolved when the wrapper is created, which happens again on each
      // handleEvent call.
      delegateCmd = Activator.getCommandService().getCommand(commandId);
    }

    public Object executeWithChecks(ExecutionEvent executionEvent)
        throws ExecutionException, NotDefinedException, NotEnabledException, NotHandledException {
      return delegateCmd.executeWithChecks(executionEvent);
    }
  }
}
