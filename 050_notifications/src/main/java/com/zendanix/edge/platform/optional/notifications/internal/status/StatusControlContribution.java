package com.zendanix.edge.platform.optional.notifications.internal.status;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;
import com.zendanix.edge.platform.optional.notifications.internal.Activator;
import com.zendanix.edge.platform.optional.notifications.internal.managers.StatusManager;
import com.zendanix.edge.platform.optional.notifications.status.types.AbstractStatusItems;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * Toolbar control that lays out the controls of all registered status items in a single row.
 */
public class StatusControlContribution extends WorkbenchWindowControlContribution {

    private static final ILoggerService logger = Activator.getDefault().getLoggerService();

    private Composite composite;

    /** Holds an instance of this class. */
    private static StatusControlContribution instance = null;

    /**
     * Create an instance
     */
    public StatusControlContribution() {
        // Each new instance replaces the static one, so getInstance returns the most recently
        // created contribution, or null before any exists.
        instance = this;
    }

    /**
     * Gets current instance
     * 
     * @return {@link StatusControlContribution}
     */
    public static StatusControlContribution getInstance() {
        return instance;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.menus.WorkbenchWindowControlContribution#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createControl(Composite parent) {
        composite = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout(1, true);
        // No margins or spacing, so the status controls sit flush in the toolbar.
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        composite.setLayout(layout);

        return composite;
    }

    /**
     * Computes the width required by the status control composite
     * 
     * @param c
     *            the control to measure
     * @return width
     */
    protected int computeWidth(Control c) {
        return c.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
    }

    /**
     * Updates the control of each registered item
     */
    public void updateItems() {
        List<AbstractStatusItems> items = StatusManager.getInstance().getRegistered();
        // Widget work runs asynchronously on the UI thread, so the caller does not wait. The item
        // list is fetched before that work runs.
        final UiThreadInvoker<Object> invoker = new UiThreadInvoker<Object>() {
            @Override
            protected Object invoke() {
                int count = 0;
                // check the currently registered status items
                for (AbstractStatusItems item : items) {
                    logger.info("Updating status control for " + item.getClass().toString());
                    Control c = item.getControl(composite);
                    item.setControl(c);
                    count++;
                }
                ((GridLayout) composite.getLayout()).numColumns = count;
                composite.layout();
                updateToolItemWidth();

                logger.info("Status control started for " + count + " item");

                return null;
            }
        };

        invoker.asyncExec();
    }
    
    protected void updateToolItemWidth() {
        // In the 4.x workbench the composite sits in its tool item's control, a composite of the
        // ToolBar. That tool item is resized to the composite's preferred width, then the toolbar
        // and the window's trim around it are laid out again.
        Control item = composite.getParent();
        ToolBar toolBar = (ToolBar) item.getParent();
        for (ToolItem toolItem : toolBar.getItems()) {
            Control control = toolItem.getControl();
            if (control == item) {
                toolItem.setWidth(computeWidth(composite));
            }
        }
        toolBar.pack();
        toolBar.getShell().layout(new Control[] { toolBar });
    }
}
