package com.zendanix.edge.platform.optional.webkit.factories;

import com.zendanix.edge.platform.core.editor.animation.ProgressAnimation;

import org.eclipse.swt.widgets.Composite;

/**
 * Creates webkit box (browser with additional assistance). This is convenience class for that purpose beside
 * already existing {@link WebkitBrowserFactory}.
 *
 */
public class WebkitBoxFactory {

    /**
     * Create call WebkitBrowserBox (browser with additional assistance) from WebkitBrowserFactory.
     * 
     * @param parent
     *            parent composite
     * @param progressAnimation
     *            progress animation
     * @return WebkitBrowserBox instance
     */
    public WebkitBrowserBox create(Composite parent, ProgressAnimation progressAnimation) {
        // No workbench part is passed, so the popup opener and the SRW and title injectors are not
        // installed. Only the JS handler injector and the optional progress listener apply.
        return new WebkitBrowserBox(getWebkitBrowserFactory().create(parent, null, progressAnimation));
    }

    /**
     * Package-private so tests can substitute the browser factory.
     */
    WebkitBrowserFactory getWebkitBrowserFactory() {
        return new WebkitBrowserFactory();
    }

}
