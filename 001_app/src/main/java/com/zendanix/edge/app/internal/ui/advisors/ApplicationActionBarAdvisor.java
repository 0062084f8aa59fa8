/*
 * Builds two actions that run the preferences and about handlers with a null event, registers them
 * under the ids "preferences" and "about", and adds them to a hidden menu in the menu bar.
 */
package com.zendanix.edge.app.internal.ui.advisors;

import com.zendanix.edge.app.internal.commands.handlers.menu.help.AboutHandler;
import com.zendanix.edge.platform.core.common.handlers.OpenPreferencesPageHandler;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	private IAction preferencesAction;
	private IAction aboutAction;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	/**
	 * The workbench calls this before fillMenuBar, which relies on both fields being set here.
	 */
	protected void makeActions(final IWorkbenchWindow window) {
		preferencesAction = new Action("Preferences") {
			@Override
			public void run() {
				OpenPreferencesPageHandler handler = new OpenPreferencesPageHandler();
				try {
					handler.execute(null);
				} catch (ExecutionException e) {
					// A failure is printed to standard error only; the action itself does not
					// report it.
					e.printStackTrace();
				}
			}
		};
		preferencesAction.setId("preferences");
		register(preferencesAction);

		aboutAction = new Action("about") {
			@Override
			public void run() {

				AboutHandler handler = new AboutHandler();
				try {
					handler.execute(null);
				} catch (ExecutionException e) {
					e.printStackTrace();
				}

			}
		};
		aboutAction.setId("about");
		register(aboutAction);

	}

	protected void fillMenuBar(IMenuManager menuBar) {
		
		MenuManager macMenuItems = new MenuManager("&MacMenuItems");
		menuBar.add(macMenuItems);
		macMenuItems.add(preferencesAction);
		macMenuItems.add(aboutAction);
		// The menu is hidden, so its items are not shown in the menu bar, though the actions stay
		// registered under their ids.
		macMenuItems.setVisible(false);
	}

}
