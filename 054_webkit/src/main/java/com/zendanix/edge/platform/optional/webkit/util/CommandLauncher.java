package com.zendanix.edge.platform.optional.webkit.util;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;
import com.zendanix.edge.platform.optional.webkit.internal.Activator;

import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * This utility class launches commands asynchronously on the UI thread.
 * Failures to find the command service or the command, and failures of the
 * command execution, are logged.
 */
public class CommandLauncher {
    /**
     * Resolved once, when the launcher is created.
     */
    private final ILoggerService logger = (ILoggerService) Activator.getDefault().getServiceReference(ILoggerService.class);

    /**
     * Launches the given command
     * 
     * @param commandId
     *            the command to launch
     * @param parameters
     *            the command parameters
     */
	public void launchCommand(final String commandId, final Map<String, Object> parameters) {
		// asyncExec returns at once. Errors are only logged, never reported to the caller.
		createUIThreadInvoker(() -> {
			launchCommandInternal(commandId, parameters);
		}).asyncExec();
    }

    // must be run on the UI thread
    private void launchCommandInternal(final String commandId, final Map<String, Object> parameters) {
        ICommandService commandService = getCommandService();

        if (commandService != null) {
            Command command = commandService.getCommand(commandId);

            if (command != null) {
                try {
                    // executeWithChecks throws a CommandException subclass when the command is not
                    // defined, enabled or handled, so those cases are logged here too.
                    command.executeWithChecks(new ExecutionEvent(command, parameters, null, null));
                } catch (CommandException e) {
                    logger.severe("Unable launch command " + commandId, e);
                }
            } else {
                logger.severe("Unable to get command " + commandId);
            }
        } else {
            logger.severe("Unable to get ICommandService");
        }
    }

    // can be unit tested
    UiThreadInvoker<Void> createUIThreadInvoker(Runnable runnable) {
    	return new UiThreadInvoker<Void>() {
            @Override
            protected Void invoke() {
                runnable.run();
                return null;
            }
        };
    }

    // can be unit tested
    ICommandService getCommandService() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        return window == null ? null : (ICommandService) window.getService(ICommandService.class);
    }

}
