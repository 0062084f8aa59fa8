/*
 * Adapts a supplied function to the IContextTranslator contract, so a subclass picks the string
 * format by passing a function to this constructor.
 */
package com.zendanix.edge.platform.core.sso.internal.helper;

import com.zendanix.edge.platform.core.sso.ProfileContext;
import com.zendanix.edge.platform.core.ui.content.IContextTranslator;

import java.util.function.Function;

public class ProfileToStringTranslator implements IContextTranslator<String, ProfileContext> {

    private final Function<ProfileContext, String> translateFunction;

    public ProfileToStringTranslator(Function<ProfileContext, String> function) {
        this.translateFunction = function;
    }

    @Override
    public String translateContext(ProfileContext input) {
        // Null handling is whatever the supplied function does.
        return translateFunction.apply(input);
    }
}
