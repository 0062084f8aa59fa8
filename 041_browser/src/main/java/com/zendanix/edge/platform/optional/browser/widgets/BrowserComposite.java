package com.zendanix.edge.platform.optional.browser.widgets;

import com.zendanix.edge.platform.core.editor.animation.ITitleImage;
import com.zendanix.edge.platform.core.editor.animation.ProgressAnimation;
import com.zendanix.edge.platform.core.editor.animation.UpdateProgressListener;
import com.zendanix.edge.platform.optional.browser.BrowserBoxFactory;
import com.zendanix.edge.platform.optional.browser.IBrowserBox;
import com.zendanix.edge.platform.optional.browser.listeners.additional.RemovableProgressListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Plugin composite used to display SWT browser
 */
public class BrowserComposite extends Composite {
	private IBrowserBox browserBox;
	private final ProgressAnimation progressAnimation;

	/**
	 * Constructor
	 * 
	 * @param parent parent composite
	 * @param style composite's style
	 * @param titleImage plugin's image
	 */
	public BrowserComposite(Composite parent, int style, ITitleImage titleImage) {
		// Pop-up windows are handled by default.
		this(parent, style, titleImage, true);
	}

	/**
	 * Constructor
	 * 
	 * @param parent parent composite
	 * @param style composite's style
	 * @param titleImg plugin's image
	 * @param handlePop whether the pop-up windows will be handled or not
	 */
	public BrowserComposite(Composite parent, int style, ITitleImage titleImg, boolean handlePop) {
		super(parent, style);

		this.setLayout(new FillLayout());

		// The preloader is shown before the browser is created and is hidden when the first page
		// load completes.
		progressAnimation = new ProgressAnimation(titleImg);
		progressAnimation.init(BrowserComposite.this);
		progressAnimation.createPreloader();
		progressAnimation.showPreloader();
		// SWT disposes a child without calling its dispose(), so the animation goes with this
		// composite through a dispose listener.
		addDisposeListener(e -> progressAnimation.dispose());

		// handlePop is passed to the factory, which decides whether pop-ups are handled.
		this.browserBox = new BrowserBoxFactory(handlePop).create(this, SWT.NONE);
		Browser browser = this.browserBox.getBrowser();
		// Handles only the first completed load, then removes itself.
		browser.addProgressListener(new InitialProgressListener(browser));
	}

	private class InitialProgressListener extends RemovableProgressListener {

		private Browser browser;
		
		public InitialProgressListener(Browser browser) {
			this.browser = browser;
		}
		
		/**
		 * Hide the preloader, hand later loads to UpdateProgressListener, then remove this
		 * listener.
		 */
		public void completed(ProgressEvent progressevent) {
			BrowserComposite.this.hidePreloader();
			browser.addProgressListener(new UpdateProgressListener(progressAnimation));
			// Removal is deferred because this runs while the browser is still dispatching the
			// event.
			removeListenerAsynchronously(browser);
		}

		/**
		 * Intermediate progress is ignored; the preloader covers the first load.
		 */
		public void changed(ProgressEvent progressevent) {}

	}

	/**
	 * Returns the browser instance
	 * 
	 * @return Browser box
	 */
	public IBrowserBox getBrowserBox() {
		return browserBox;
	}
	
	/**
	 * Hides preloader's image
	 */
	public void hidePreloader() {
		Browser browser = browserBox.getBrowser();
		progressAnimation.hidePreloader(browser);
	}
	
	@Override
	public void dispose() {
		// Child widgets are disposed first, then the animation and the browser.
		super.dispose();

		// dispose animation
		progressAnimation.dispose();

		// dispose browser
		browserBox.getBrowser().dispose();
	}

}
