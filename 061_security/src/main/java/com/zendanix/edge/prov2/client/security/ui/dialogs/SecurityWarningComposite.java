/*
 * Shows a wrapping label that joins the given text with the bundle names parsed from the status
 * messages.
 */
package com.zendanix.edge.prov2.client.security.ui.dialogs;

import com.zendanix.edge.prov2.client.security.internal.StatusHelper;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Composite for informing the user about security failures
 * 
 */
public class SecurityWarningComposite extends Composite {

    private Label label;

    public SecurityWarningComposite(String text, Collection<String> bundles) {

        // Starts on a fresh Shell of its own; ShutdownDialog later moves it into its dialog area.
        super(new Shell(), SWT.NONE);

        setLayout(new GridLayout());

        label = new Label(this, SWT.WRAP);
        // For text "X" and bundles ["security_bundle_tampered [a]"], the label reads "X\n\na".
        label.setText(text + parseList(bundles));
        label.setData("id", "security_shutdown_text_label");
    }

    /**
     * Overridable hook that delegates to StatusHelper.parseList.
     */
    protected String parseList(Collection<String> bundles) {
        return StatusHelper.parseList(bundles);
    }
}
