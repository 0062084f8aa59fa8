package com.zendanix.edge.platform.core.ui.widgets.helpers;

import com.zendanix.edge.platform.core.ui.content.IContextTranslator;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.widgets.Text;

/**
 * Content observer for auto-fill {@link Text} fields. Performs on-the-fly text translations and provides
 * extracting context from input data.
 * 
 * @param <T>
 *            instance of the context
 */
public class AutofillText<T> implements Observer {

    /**
     * Turns the observed value into the field text.
     */
    private final IContextTranslator<String, T> translator;
    private final Text field;

    public AutofillText(Text field, IContextTranslator<String, T> translator) {
        this.field = field;
        this.translator = translator;
    }

    @Override
    public void update(Observable o, Object arg) {
        // The cast is unchecked: an argument of the wrong type fails inside the translator, not
        // here. Must run on the field's UI thread.
        @SuppressWarnings("unchecked")
        T input = (T) arg;
        field.setText(translator.translateContext(input));
    }

}
