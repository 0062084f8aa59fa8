/*
 * Shows one embedded browser page in a dialog with a spinning preloader and no button bar.
 * configureShell sizes the shell from the width and height passed in, or from defaults when a
 * value is zero or negative. createDialogArea builds a white composite and starts the progress
 * animation. It then creates the browser box, handing it that animation, and navigates to the
 * initial URL. close disposes the animation and the browser box before the superclass closes the
 * dialog, so it relies on createDialogArea having set both fields.
 */
package com.zendanix.edge.platform.optional.webkit.dialogs;

import com.zendanix.edge.platform.core.editor.animation.ITitleImage;
import com.zendanix.edge.platform.core.editor.animation.ProgressAnimation;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.dialogs.AbstractMessageDialog;
import com.zendanix.edge.platform.optional.webkit.factories.WebkitBoxFactory;
import com.zendanix.edge.platform.optional.webkit.factories.WebkitBrowserBox;
import com.zendanix.edge.platform.optional.webkit.internal.Activator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * provides dialog based on webkit embedded browser
 */
public class WebkitBrowserDialog extends AbstractMessageDialog {

	/**
	 * Fallback sizes: the three-argument constructor leaves width and height at 0, so the shell
	 * becomes 804 by 508.
	 */
	private static final int DEFAULT_HEIGHT = 508;
	private static final int DEFAULT_WIDTH = 804;
	/**
	 * Resolved once when the class loads, through the plug-in activator.
	 */
	private static ILoggerService log = getLogger();
	private String initialURL;
	private int width;
	private int height;
	private WebkitBrowserBox browserBox;
	private ProgressAnimation progressAnimation;

	/**
	 * @param parentShell
	 * @param title
	 * @param initialURL
	 */
	public WebkitBrowserDialog(
			Shell parentShell,
			String title,
			String initialURL) {
		super(parentShell, title, null);
		this.initialURL = initialURL;
	}

	/**
	 * @param parentShell
	 * @param title
	 * @param initialURL
	 * @param width
	 * @param height
	 */
	public WebkitBrowserDialog(
			Shell parentShell,
			String title,
			String initialURL,
			int width,
			int height) {
		// Explicit sizes override the defaults only when positive; the getters below decide.
		this(parentShell, title, initialURL);
		this.width = width;
		this.height = height;
	}

	/**
	 * adds no buttons
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		log.fine("nothing todo");
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Sets the whole shell size, using the same values as the dialog area's GridData hint in
		// createDialogArea.
		Point clientSize = new Point(getWidth(), getHeight());
		newShell.setSize(clientSize);
	}

	/**
	 * returns SWT control for displaying in dialog
	 * 
	 * @param parent
	 * @return SWT control to embed into dialog
	 */
	protected Control createDialogArea(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout());
		GridData layoutData = new GridData(getWidth(), getHeight());
		c.setLayoutData(layoutData);
		c.setBackground(c.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// add spinning progress indicator
		createProgressAnimation(c);
		// Runs after createProgressAnimation so the factory receives an initialised, non-null
		// animation.
		browserBox = createBrowserBox(c);
		return c;
	}

	void createProgressAnimation(Composite parent) {
		// The adapter holds the dialog's title image as it is at this moment, and the preloader is
		// shown straight away.
		progressAnimation = new ProgressAnimation(new TitleImageAdapter(
				getTitleImage()));
		progressAnimation.init(parent);
		progressAnimation.createPreloader();
		progressAnimation.showPreloader();
	}

	private WebkitBrowserBox createBrowserBox(Composite parent) {
		WebkitBrowserBox webkitBox = getWebkitBoxFactory().create(parent,
				progressAnimation);
		Composite browsetComposite = webkitBox.getBrowserComposite();
		// Stores the id and initial URL as widget data on the browser composite, where other code
		// can look them up by key.
		browsetComposite.setData("id", "vfml_browser");
		browsetComposite.setData("InitialURL", initialURL);
		webkitBox.navigate(initialURL);
		log.info("Navigating to URL: " + initialURL);
		return webkitBox;
	}

	/**
	 * calculates height
	 * 
	 * @return height
	 */
	private int getHeight() {
		// Any non-positive value, for example 0 or -1, falls back to DEFAULT_HEIGHT.
		if (height > 0) {
			return height;
		}
		return DEFAULT_HEIGHT;
	}

	/**
	 * calculates width
	 * 
	 * @return width
	 */
	private int getWidth() {
		if (width > 0) {
			return width;
		}
		return DEFAULT_WIDTH;
	}

	/**
	 * Disposes and clears the animation and browser box first, then lets the superclass close the
	 * shell.
	 */
	@Override
	public boolean close() {
		progressAnimation.dispose();
		progressAnimation = null;
		browserBox.dispose();
		browserBox = null;
		return super.close();
	}

	protected Control createButtonBar(final Composite parent) {
		// Override the createButtonBar method to return null, so it will add no
		// buttons to the dialog at all.
		return null;
	}

	protected static ILoggerService getLogger() {
		return Activator.getDefault().getLoggerService();
	}

	/**
	 * Returns a new factory on each call; being package-private, it can be overridden within this
	 * package.
	 */
	WebkitBoxFactory getWebkitBoxFactory() {
		return new WebkitBoxFactory();
	}

	void testpacket() {

	}

	/**
	 * Supplies the dialog's title image to the ProgressAnimation constructor
	 * (new TitleImageAdapter(getTitleImage())).
	 */
	private class TitleImageAdapter implements ITitleImage {
		/**
		 * Keeps the image given at construction; setTitleImage only replaces this stored
		 * reference.
		 */
		private Image titleImage;

		public TitleImageAdapter(Image titleImage) {
			this.titleImage = titleImage;
		}

		public Image getTitleImage() {
			return titleImage;
		}

		public void setTitleImage(Image titleImage) {
			this.titleImage = titleImage;
		}
	}
}
