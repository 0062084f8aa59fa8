/*
 * Turns the HandledContributionItems that the workbench puts into menu and tool bar managers into
 * CommandContributionItems built from their model. It caches one result per model, so callers get
 * the same instance each time. toCommandItem handles one item, toCommandItems maps a whole list
 * through it, and create assembles the item parameters using getLabel and getIcon. The cache is
 * only touched inside the synchronized toCommandItem.
 */
package com.zendanix.edge.platform.core.ui.internal.commands;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.e4.ui.model.application.commands.MParameter;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledItem;
import org.eclipse.e4.ui.workbench.renderers.swt.HandledContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;
import org.eclipse.ui.services.IServiceLocator;

/**
 * Eclipse 4.x fills a menu or tool bar manager with the org.eclipse.ui.menus command
 * contributions as {@link HandledContributionItem}s, where Eclipse 3.x gave
 * {@link CommandContributionItem}s. The launcher, favourites and side bar work on
 * CommandContributionItems, so such an item is turned into one built from its model: id, command,
 * parameters, label, tooltip and icon.
 */
@SuppressWarnings("restriction")
public final class CommandItems {

	/**
	 * One CommandContributionItem per model item, so repeated updates hand out the same instance.
	 */
	private static final Map<MHandledItem, CommandContributionItem> CONVERTED = new WeakHashMap<>();

	/**
	 * Only static methods; never instantiated.
	 */
	private CommandItems() {
	}

	/**
	 * @return the item itself if it is a CommandContributionItem, the CommandContributionItem made
	 *         from a HandledContributionItem's model, else null
	 */
	public static synchronized CommandContributionItem toCommandItem(IContributionItem item) {
		if (item instanceof CommandContributionItem) {
			return (CommandContributionItem) item;
		}
		if (!(item instanceof HandledContributionItem)) {
			return null;
		}
		MHandledItem model = ((HandledContributionItem) item).getModel();
		// create reads the command's element id, so a model without a command cannot be converted;
		// toCommandItems then keeps the original item.
		if (model == null || model.getCommand() == null) {
			return null;
		}
		// The map is weakly keyed, so an entry goes away once nothing else holds the model.
		// computeIfAbsent under the class lock builds the item only on the first request for a
		// given model.
		return CONVERTED.computeIfAbsent(model, CommandItems::create);
	}

	/**
	 * Replaces every HandledContributionItem of the list by its CommandContributionItem; other
	 * items stay as they are.
	 */
	public static List<IContributionItem> toCommandItems(List<IContributionItem> items) {
		// The list keeps its order and size, and only convertible items are swapped. For example,
		// [separator, handled item] becomes [separator, its command item].
		return items.stream().map(it -> {
			CommandContributionItem cci = toCommandItem(it);
			return cci != null ? (IContributionItem) cci : it;
		}).collect(Collectors.toList());
	}

	private static CommandContributionItem create(MHandledItem model) {
		// The active window is the preferred service locator; when no window is active, the
		// workbench itself serves.
		IServiceLocator locator = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (locator == null) {
			locator = PlatformUI.getWorkbench();
		}
		CommandContributionItemParameter param = new CommandContributionItemParameter(locator,
				model.getElementId(), model.getCommand().getElementId(), CommandContributionItem.STYLE_PUSH);
		Map<String, String> parameters = new HashMap<>();
		// When two parameters have the same name, the later one overwrites the earlier, so the
		// last value wins.
		for (MParameter parameter : model.getParameters()) {
			parameters.put(parameter.getName(), parameter.getValue());
		}
		param.parameters = parameters;
		param.label = getLabel(model);
		param.tooltip = model.getLocalizedTooltip();
		param.icon = getIcon(model.getIconURI());
		return new CommandContributionItem(param);
	}

	/**
	 * Eclipse 4.x leaves the contributed label out of the model of a tool item that has an icon; it
	 * is then read from the item's contribution to org.eclipse.ui.menus, else it is the command
	 * name.
	 */
	public static String getLabel(MHandledItem model) {
		String label = model.getLocalizedLabel();
		// An empty label counts as missing, just like null.
		if (label != null && !label.isEmpty()) {
			return label;
		}
		// Every command element under every org.eclipse.ui.menus contribution is searched. The
		// first one whose id (or commandId when it has no id) equals the model's element id and
		// that has a label supplies the label.
		for (IConfigurationElement location : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.menus")) { //$NON-NLS-1$
			for (IConfigurationElement command : location.getChildren("command")) { //$NON-NLS-1$
				String id = command.getAttribute("id") != null ? command.getAttribute("id") : command.getAttribute("commandId"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (model.getElementId().equals(id) && command.getAttribute("label") != null) { //$NON-NLS-1$
					return command.getAttribute("label"); //$NON-NLS-1$
				}
			}
		}
		// Callers must pass a model that has a command, as create always does.
		return model.getCommand().getLocalizedCommandName();
	}

	private static ImageDescriptor getIcon(String iconUri) {
		// A missing URI, or one that is not a valid URL, gives a null descriptor, so the item
		// shows no image instead of failing.
		if (iconUri == null || iconUri.isEmpty()) {
			return null;
		}
		try {
			return ImageDescriptor.createFromURL(new URL(iconUri));
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
