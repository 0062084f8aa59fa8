package com.zendanix.edge.app.internal.commands.testers;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

/**
 * This class is a property tester for calculating enabled states defined in the
 * command core expressions.
 */
public class WidgetPropertyTester extends PropertyTester {

    /**
     * The checks are independent; retval is set only for a Text receiver, so unknown properties or
     * receivers give false.
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        boolean retval = false;

        // checks if the widget supports clipboard operations
        if (property.equalsIgnoreCase("isClipboardCompatible")) { //$NON-NLS-1$
            if (receiver instanceof Text) {
                retval = true;
            }
        }

        // checks if the widget has some text selected
        if (property.equalsIgnoreCase("isSelection")) { //$NON-NLS-1$
            if (receiver instanceof Text textWidget) {
                // A disposed widget counts as having no selection.
                if (!textWidget.isDisposed()) {
                    Point selection = textWidget.getSelection();
                    if (selection.x != selection.y) {
                        retval = true;
                    }
                }
            }
        }

        // checks if all the text has been selected
        if (property.equalsIgnoreCase("isSelectAll")) { //$NON-NLS-1$
            if (receiver instanceof Text textWidget) {
                if (!textWidget.isDisposed()) {
                    Point selection = textWidget.getSelection();
                    // Compares selected length with text length; empty text with an empty
                    // selection also counts as all selected, since 0 equals 0.
                    boolean allTextSelected = textWidget.getText().length() == selection.y - selection.x;
                    if (allTextSelected) {
                        retval = true;
                    }
                }
            }
        }

        // With a Boolean expected value the result is whether it matches; otherwise the raw result
        // is returned.
        if (expectedValue instanceof Boolean boo) {
            boolean expectedBool = boo.booleanValue();
            if (retval == expectedBool) {
                // we're good
                return true;
            }

            return false;
        }
        return retval;
    }
}
