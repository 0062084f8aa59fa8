/*
 * Input field whose getText returns the typed content encoded by the supplied converter; setText
 * is not overridden, so text set on it is stored unchanged.
 */
package com.zendanix.edge.cf.common.widgets;

import com.zendanix.edge.cf.common.utilities.ICharacterConverter;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Text returns its content encoded by the given character converter.
 *
 */
public class ConvertedCharacterText extends Text {

    private ICharacterConverter converter;

    public ConvertedCharacterText(Composite parent, int style, ICharacterConverter converter) {
        super(parent, style);
        this.converter = converter;
    }

    /**
     * Left empty so that SWT accepts this subclass of Text.
     */
    @Override
    protected void checkSubclass() {
    }

    @Override
    public String getText() {
        return converter.encode(super.getText());
    }
}
