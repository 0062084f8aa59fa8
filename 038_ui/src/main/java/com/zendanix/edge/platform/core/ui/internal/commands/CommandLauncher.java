/*
 * Runs workbench commands by id with string parameters, either queued onto the UI thread against
 * the active window or directly against a given window. Each failure along the way is logged as
 * severe rather than thrown. It can also report whether an editor with a given id is open in the
 * active page.
 */
package com.zendanix.edge.platform.core.ui.internal.commands;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.internal.Activator;

import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.services.IEvaluationService;

public class CommandLauncher {
	
	protected final ILoggerService logger = Activator.getDefault().getLoggerService();
	
	public void launchCommand( final String commandId, final Map<String,String> parameters){
		// asyncExec queues the runnable on the display's UI thread and returns at once, so callers
		// may be on any thread; the active window is looked up only when the runnable runs.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if ( window == null ) {
					logger.severe("Unable to get active workbench window for command " + commandId);
					return;
				}
				launchCommand(window,commandId,parameters);
			}
		});
	}
	
	/**
	 * Looks up the command service, then the command, then runs it with the window's current
	 * evaluation state. If the service or command is missing, it logs and returns without running
	 * anything.
	 */
	public void launchCommand(IWorkbenchWindow window, String commandId, Map<String,String> parameters){
		ICommandService commandService = (ICommandService) window.getService(ICommandService.class);
		if ( commandService != null ) {
			Command command = commandService.getCommand(commandId);
			if ( command != null ) {
				try {
					IEvaluationService evaluationService = (IEvaluationService) window.getService(IEvaluationService.class);
					IEvaluationContext evaluationContext = evaluationService.getCurrentState();
					// executeWithChecks refuses commands that are undefined, disabled or unhandled
					// by throwing CommandException subclasses, which the catch below logs; the
					// trigger is null.
					command.executeWithChecks( new ExecutionEvent( command, parameters, null, evaluationContext  ));
				} catch (CommandException exception) {
					this.logger.severe("Unable launch command " + commandId,exception);
				}
			} else {
				this.logger.severe("Unable to get command " + commandId);
			}
		} else {
			this.logger.severe("Unable to get ICommandService");
		}
	}
	
	/**
	 * Scans every editor reference on the active page for a matching id. With no active window, it
	 * reports the editor as open.
	 */
	protected boolean isEditorOpen(final String EditorId){
		boolean isEditorOpened = false;
		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null){
			IEditorReference [] references = window.getActivePage().getEditorReferences();
			for (IEditorReference reference: references){
				if (EditorId.equals(reference.getId())){
					isEditorOpened = true;
				}
			}
		}else{
			isEditorOpened = true;
		}
		return isEditorOpened;
	}
}
