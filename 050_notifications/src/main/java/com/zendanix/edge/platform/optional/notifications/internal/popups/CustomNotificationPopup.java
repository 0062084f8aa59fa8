/*
 * Shows a notification whose body is a ready-made composite that the notification itself supplies,
 * rather than a body built from a title and text. The popup's content area adopts that composite
 * and sizes it.
 */
package com.zendanix.edge.platform.optional.notifications.internal.popups;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class CustomNotificationPopup extends AbstractNotificationPopup {

    /**
     * Constructor
     * 
     * @param shell
     */
    public CustomNotificationPopup(Shell shell) {
        super(shell);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zendanix.edge.platform.optional.notifications.internal.popups.AbstractNotificationPopup#createContentArea(org.eclipse.swt
     * .widgets.Composite)
     */
    @Override
    protected void createContentArea(Composite parent) {
        Composite customComposite = getNotification().getCompositeContent();
        // Moves the supplied composite, with its children, under the popup's content area instead
        // of building new widgets.
        customComposite.setParent(parent);
        customComposite.pack();
    }
}
