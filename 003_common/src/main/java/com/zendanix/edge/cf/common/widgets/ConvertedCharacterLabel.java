/*
 * Shows text after running it through the supplied converter's decode step, so callers pass
 * encoded strings and the label displays the decoded form.
 */
package com.zendanix.edge.cf.common.widgets;

import com.zendanix.edge.cf.common.utilities.ICharacterConverter;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Label sets decoded converted character text in order to show in correct form.
 *
 */
public class ConvertedCharacterLabel extends Label {

    private ICharacterConverter converter;

    public ConvertedCharacterLabel(Composite parent, int style, ICharacterConverter converter) {
        super(parent, style);
        this.converter = converter;
    }

    /**
     * Left empty so that SWT accepts this subclass of Label, which it otherwise rejects.
     */
    @Override
    protected void checkSubclass() {
    }

    @Override
    public void setText(String string) {
        super.setText(converter.decode(string));
    }

}
