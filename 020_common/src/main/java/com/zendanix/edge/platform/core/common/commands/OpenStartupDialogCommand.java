/*
 * Runs the startup-dialog workbench command programmatically. It looks up the command service of
 * the active workbench window, fetches the command by its ID and executes it with an empty
 * parameter map, logging at info level if execution raises a CommandException.
 */
package com.zendanix.edge.platform.core.common.commands;

import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.HashMap;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class OpenStartupDialogCommand {

	/**
	 * Resolved when the class loads, so the plugin instance must already be started.
	 */
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();	
	
	public static final String COMMAND_ID = "com.zendanix.edge.command.OpenStartupDialog";
	
	public void execute() {
		try {
			ICommandService cmdService = (ICommandService)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(ICommandService.class);
			Command cmd = cmdService.getCommand(COMMAND_ID);
			ExecutionEvent event = new ExecutionEvent(cmd, new HashMap(), this, null);
			cmd.executeWithChecks(event);
		} catch (CommandException e) {
			logger.info("Unable to execute the command " + COMMAND_ID);
		}
		
	}

}
