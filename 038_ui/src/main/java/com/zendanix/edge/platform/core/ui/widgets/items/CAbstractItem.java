/*
 * Gives side bar items a common base. setContributionItem stores the item and calls updateItem.
 * The getContribution* methods read the label, tooltip and icon from a CommandContributionItem and
 * give empty or null for any other item, and executeContribution runs the item's command through
 * the handler service. createMouseListener and createContributionUpdateListener must run before
 * addMouseListeners, addEventListeners or addContributionUpdateListener, because those add
 * whatever the fields hold at that moment. Subclasses override updateItem and the handleMouse*
 * hooks, which do nothing here.
 */
package com.zendanix.edge.platform.core.ui.widgets.items;

import com.zendanix.edge.platform.core.ui.internal.Activator;
import com.zendanix.edge.platform.core.ui.internal.widgets.applauncher.IApplicationItem;

import org.eclipse.core.commands.ICommandListener;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.CommandContributionItem;

/**
 * Base of the side bar items: a composite that shows one {@link IContributionItem}. It reads the
 * item's label, tooltip and image, runs the item's command when it sends SWT.Selection, follows
 * the command's enabled state, and turns mouse events on itself and on the controls given to
 * {@link #addMouseListeners(Control)} into the handleMouse* hooks.
 */
public abstract class CAbstractItem extends Composite implements IApplicationItem {

    /**
     * Subclasses read this field directly; setContributionItem is the way to change it that also
     * refreshes the control.
     */
    protected IContributionItem contributionItem;

    private Listener mouseListener;
    /**
     * Kept in a field so the dispose listener removes the very instance that was added.
     */
    private ICommandListener contributionUpdateListener;

    public CAbstractItem(Composite parent, int style) {
        super(parent, style);
    }

    public IContributionItem getContributionItem() {
        return contributionItem;
    }

    public void setContributionItem(IContributionItem contributionItem) {
        this.contributionItem = contributionItem;
        // The refresh runs at once; with the default empty updateItem, nothing changes on screen.
        updateItem();
    }

    /**
     * @return true if the item is dynamic and so is rebuilt on every update
     */
    public boolean isDynamic() {
        // No item counts as not dynamic.
        return contributionItem != null && contributionItem.isDynamic();
    }

    /**
     * @return the contributed label, or an empty string when the item has none
     */
    protected String getContributionLabel() {
        if (contributionItem instanceof CommandContributionItem) {
            // Only a CommandContributionItem supplies a label here. A null label also gives an
            // empty string, so callers need no null check.
            String label = ((CommandContributionItem) contributionItem).getData().label;
            if (label != null) {
                return label;
            }
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * @return the contributed tooltip, or null
     */
    protected String getContributionTooltip() {
        if (contributionItem instanceof CommandContributionItem) {
            return ((CommandContributionItem) contributionItem).getData().tooltip;
        }
        return null;
    }

    /**
     * @return the item's icon, shared through the plug-in's image registry, or null
     */
    protected Image getContributionImage() {
        if (contributionItem instanceof CommandContributionItem) {
            ImageDescriptor icon = ((CommandContributionItem) contributionItem).getData().icon;
            if (icon != null) {
                return Activator.getDefault().getImage(icon);
            }
        }
        return null;
    }

    /**
     * @param fontId branding font id
     * @return the branding font
     */
    protected Font getFont(String fontId) {
        return Activator.getDefault().getBrandingService().getFont(fontId);
    }

    /**
     * Refreshes the control from the contribution item; called when the item or its command
     * changes.
     */
    protected void updateItem() {
    }

    protected void handleMouseEnter() {
    }

    protected void handleMouseExit() {
    }

    protected void handleMouseDown() {
    }

    protected void handleMouseUp() {
    }

    /**
     * Creates the listener that {@link #addMouseListeners(Control)} adds; only the left button
     * counts for down and up.
     */
    protected void createMouseListener() {
        mouseListener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Enter and exit always reach their hooks, while down and up from any button other
                // than 1 are dropped.
                switch (event.type) {
                case SWT.MouseEnter:
                    handleMouseEnter();
                    break;
                case SWT.MouseExit:
                    handleMouseExit();
                    break;
                case SWT.MouseDown:
                    if (event.button == 1) {
                        handleMouseDown();
                    }
                    break;
                case SWT.MouseUp:
                    if (event.button == 1) {
                        handleMouseUp();
                    }
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Also meant for child controls, so hovering over or clicking a child acts on the item;
     * mouseListener must already exist.
     */
    protected void addMouseListeners(Control control) {
        control.addListener(SWT.MouseEnter, mouseListener);
        control.addListener(SWT.MouseExit, mouseListener);
        control.addListener(SWT.MouseDown, mouseListener);
        control.addListener(SWT.MouseUp, mouseListener);
    }

    /**
     * Creates the listener that refreshes the item when its command changes (enabled, handled).
     */
    protected void createContributionUpdateListener() {
        // The refresh is posted to the display thread and runs later, so it first checks that the
        // item was not disposed in the meantime.
        contributionUpdateListener = commandEvent -> getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                updateItem();
            }
        });
    }

    /**
     * Adds the update listener to the item's command; it is removed when this control is disposed.
     */
    protected void addContributionUpdateListener() {
        // Only command items that have a command get the listener; other items are never refreshed
        // by command changes.
        if (contributionItem instanceof CommandContributionItem
                && ((CommandContributionItem) contributionItem).getCommand() != null) {
            final CommandContributionItem cci = (CommandContributionItem) contributionItem;
            cci.getCommand().getCommand().addCommandListener(contributionUpdateListener);
            // cci is captured, so a later setContributionItem does not change which command the
            // listener is removed from. Removing it on dispose stops the command from calling a
            // disposed control.
            addListener(SWT.Dispose, e -> cci.getCommand().getCommand().removeCommandListener(contributionUpdateListener));
        }
    }

    /**
     * Mouse events on this control go to the handleMouse* hooks; SWT.Selection runs the item's
     * command.
     */
    protected void addEventListeners() {
        // Only this composite gets the mouse listeners here; each child needs its own
        // addMouseListeners call.
        addMouseListeners(this);
        // A plain Composite sends no SWT.Selection, so a subclass must notify that event for the
        // command to run.
        addListener(SWT.Selection, this::executeContribution);
    }

    private void executeContribution(Event event) {
        if (!(contributionItem instanceof CommandContributionItem)) {
            return;
        }
        CommandContributionItem cci = (CommandContributionItem) contributionItem;
        // The active window's handler service is preferred; with no active window, the workbench's
        // service is used.
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IHandlerService handlerService = window != null ? window.getService(IHandlerService.class)
                : PlatformUI.getWorkbench().getService(IHandlerService.class);
        try {
            // The triggering SWT event is passed on to the handler.
            handlerService.executeCommand(cci.getCommand(), event);
        } catch (Exception e) {
            // Any failure, such as a disabled or unhandled command, is logged as a warning with
            // the item id and is not rethrown.
            Activator.getDefault().getLoggerService().warning("Cannot execute " + cci.getId(), e); //$NON-NLS-1$
        }
    }

    /**
     * A side bar item builds no launcher entries of its own.
     */
    @Override
    public IApplicationItem createItem(Composite parent, int index, IContributionItem item) {
        return null;
    }

    /**
     * Side bar items also have no separator, drop-down or sub-item container; null tells the
     * caller there is none.
     */
    @Override
    public IApplicationItem createSeparatorItem(Composite parent, int index, IContributionItem item) {
        return null;
    }

    @Override
    public IApplicationItem createDropDownItem(Composite parent, int index, IContributionItem item) {
        return null;
    }

    @Override
    public Composite getSubItemsContainer() {
        return null;
    }
}
