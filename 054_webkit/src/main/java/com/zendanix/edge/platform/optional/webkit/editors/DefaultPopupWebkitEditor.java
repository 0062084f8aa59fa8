package com.zendanix.edge.platform.optional.webkit.editors;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.webkit.browser.WebkitBrowser;
import com.zendanix.edge.platform.optional.webkit.inputs.PopupWebkitEditorInput;
import com.zendanix.edge.platform.optional.webkit.internal.Activator;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.ui.Bitmap;
import com.teamdev.jxbrowser.ui.Size;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Specific Webkit editor for popup events only.
 */
public class DefaultPopupWebkitEditor extends DefaultWebkitEditor {
	public static final String ID = "com.zendanix.edge.platform.optional.webkit.editors.popup"; //$NON-NLS-1$

	private Image popupTitleImage;
	private Image currentTitleImage;
	private Image faviconImage;

	/**
	 * Stays null if the activator is unavailable when the class loads, so every use checks for
	 * null.
	 */
	private static ILoggerService LOGGER = null;
	static {
		Activator activator = Activator.getDefault();
		if (activator != null) {
			LOGGER = (ILoggerService) activator.getServiceReference(ILoggerService.class);
		}
	}

	private static final int FAVICON_POLL_DELAY_MS = 500;
	/**
	 * Attempts 0 to 5, 500 ms apart: the first runs at once and the last at 2500 ms, so polling
	 * ends after about three seconds.
	 */
	private static final int FAVICON_MAX_RETRIES = 6;

	@Override
	public WebkitBrowser createWebkitBrowser(final Composite parent) {
		// The editor input must be a PopupWebkitEditorInput, or this cast fails.
		PopupWebkitEditorInput input = (PopupWebkitEditorInput) getEditorInput();
		// Create browser with the browser held by the popup input
		WebkitBrowser webkitBrowser = getWebkitBrowserFactory().create(parent, this, progressAnimation, input.getBrowser());

		// Register for favicon updates
		registerFaviconListener(input);

		return webkitBrowser;
	}

	private void registerFaviconListener(PopupWebkitEditorInput input) {
		Object browserObj = input.getBrowser();
		// Favicon polling runs only when the held object is a JxBrowser Browser. Otherwise the tab
		// keeps the input's image.
		if (browserObj instanceof Browser) {
			pollFavicon((Browser) browserObj, 0);
		}
	}

	/**
	 * Poll for favicon, retrying up to a fixed number of times if favicon is not
	 * available yet.
	 */
	private void pollFavicon(Browser browser, int attempt) {
		if (faviconImage != null || attempt >= FAVICON_MAX_RETRIES) {
			return;
		}
		try {
			Bitmap favicon = browser.favicon();
			if (favicon != null && !favicon.size().isEmpty()) {
				Image swtImage = convertBitmapToSwtImage(favicon);
				if (swtImage != null) {
					faviconImage = swtImage;
					setTitleImage(faviconImage);
					return;
				}
			}
		} catch (Exception e) {
			if (LOGGER != null) {
				LOGGER.warning("Failed to poll favicon for popup editor", e);
			}
		}
		// Retry after delay
		Display.getDefault().timerExec(FAVICON_POLL_DELAY_MS, () -> pollFavicon(browser, attempt + 1));
	}

	/**
	 * Converts JxBrowser Bitmap to SWT Image for use as tab icon.
	 * Returns null if the bitmap has no usable size or pixel data.
	 */
	private Image convertBitmapToSwtImage(Bitmap bitmap) {
		Size size = bitmap.size();
		int width = size.width();
		int height = size.height();
		byte[] pixels = bitmap.pixels();
		// Needs 4 bytes per pixel. For example, a 16x16 icon needs at least 1024 bytes.
		if (width <= 0 || height <= 0 || pixels == null || pixels.length < width * height * 4) {
			return null;
		}
		// 32-bit pixels laid out as 0xRRGGBB, with alpha kept apart in alphaData at one byte per
		// pixel.
		PaletteData palette = new PaletteData(0xFF0000, 0x00FF00, 0x0000FF);
		ImageData imageData = new ImageData(width, height, 32, palette);
		imageData.alphaData = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int srcIdx = (y * width + x) * 4;
				// Bitmap: BGRA order
				int b = pixels[srcIdx] & 0xFF;
				int g = pixels[srcIdx + 1] & 0xFF;
				int r = pixels[srcIdx + 2] & 0xFF;
				int a = pixels[srcIdx + 3] & 0xFF;
				// For example, bytes B=0x10, G=0x20, R=0x30, A=0xFF give pixel 0x302010 with alpha
				// 0xFF.
				imageData.setPixel(x, y, (r << 16) | (g << 8) | b);
				imageData.alphaData[y * width + x] = (byte) a;
			}
		}
		return new Image(Display.getDefault(), imageData);
	}

	@Override
	public void home() {
		// Popup editors don't navigate to home
	}

	@Override
	public void setPartName(String name) {
		super.setPartName(name);
	}

	/**
	 * Returns the favicon image if available, otherwise falls back to the editor input's image.
	 */
	@Override
	public Image getTitleImage() {
		// Use favicon if available
		if (faviconImage != null && !faviconImage.isDisposed()) {
			return faviconImage;
		}
		// The input's image is created once, owned by this editor and disposed in dispose().
		if ((popupTitleImage == null) || popupTitleImage.isDisposed()) {
			PopupWebkitEditorInput input = (PopupWebkitEditorInput) getEditorInput();
			if (input.getImageDescriptor() != null) {
				popupTitleImage = input.getImageDescriptor().createImage();
				currentTitleImage = popupTitleImage;
			}
		}
		// After setTitleImage, currentTitleImage may differ from popupTitleImage.
		if ((currentTitleImage == null) || currentTitleImage.isDisposed()) {
			return this.getDefaultImage();
		}
		return currentTitleImage;
	}

	/**
	 * Sets the title image shown in the tab.
	 *
	 * @param titleImage
	 *            the image
	 */
	public void setTitleImage(Image titleImage) {
		// null is allowed but a disposed image is not. Setting the same image again fires no
		// property change.
		Assert.isTrue((titleImage == null) || !titleImage.isDisposed());
		if (currentTitleImage == titleImage) {
			return;
		}
		currentTitleImage = titleImage;
		firePropertyChange(IWorkbenchPart.PROP_TITLE);
	}

	@Override
	public void dispose() {
		// Only the two images this editor created are disposed. An image handed to setTitleImage
		// remains the caller's.
		super.dispose();
		if (popupTitleImage != null) {
			if (!popupTitleImage.isDisposed()) {
				popupTitleImage.dispose();
			}
			popupTitleImage = null;
		}
		if (faviconImage != null) {
			if (!faviconImage.isDisposed()) {
				faviconImage.dispose();
			}
			faviconImage = null;
		}
	}
}
