/*
 * Each run appends the command's app parameter to the static LAUNCHED list and prints it;
 * LauncherCheckStartup compares this list, in order, with the launches it made.
 */
package com.zendanix.edge.bootcheck;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * Handler of the check apps that this bundle contributes to the program's launcher menus, launcher bar and side bar
 * (plugin.xml): records and prints the "app" parameter of each launch.
 */
public class LaunchedAppHandler extends AbstractHandler {

	/** The apps launched so far, in order. */
	static final List<String> LAUNCHED = new ArrayList<>();

	@Override
	public Object execute(ExecutionEvent event) {
		// A launch without the parameter is recorded as null.
		String app = event.getParameter("app");
		LAUNCHED.add(app);
		System.out.println("bootcheck: app launched: " + app);
		return null;
	}
}
