/*
 * Shows an animated GIF centered in the composite, with an optional caption beneath it. The frames
 * are loaded once per class into a static array. start schedules a timer runnable that advances
 * one frame every delay milliseconds and schedules itself again. stop clears the runnable field,
 * and the runnable checks that field on its next tick to end the loop. layoutComponents recomputes
 * the FormLayout attachments so the image and text stay centered as a group.
 */
package com.zendanix.edge.platform.core.ui.widgets;

import com.zendanix.edge.platform.core.ui.internal.Activator;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class Preloader extends Composite
{
	/**
	 * Milliseconds between animation frames.
	 */
	private int delay = 100;

	private static int IMAGE_WIDTH = 50;
	private static int IMAGE_HEIGHT = 50;
	private static int TEXT_WIDTH = 150;
	private static int TEXT_HEIGHT = 24;

	private static Image[] imgs;
	/**
	 * Runs when the class is first used and creates the images on Display.getCurrent(). On failure
	 * it only logs a warning.
	 */
	static
	{
		try
		{
			URL url = FileLocator.find( Activator.getDefault().getBundle(), new Path( "/images/preloader.gif" ), null );
			ImageLoader loader = new ImageLoader();
			ImageData[] preloaderImageData = loader.load( url.openStream() );

			imgs = new Image[preloaderImageData.length];
			for (int i = 0; i < preloaderImageData.length; i++)
			{
				imgs[i] = new Image(Display.getCurrent(), preloaderImageData[i]);
			}

		} catch (Exception e) {
			Activator.getDefault().getLoggerService().warning("Cannot create preloader", e);
		}
	}

	private Label imageLabel;
	private Label textLabel;

	private int imageNumber = 0;

	private Runnable runnable;

	/**
	 * Each tick advances the frame index with wraparound: with 8 frames, index 7 goes back to 0.
	 */
	private class PreloaderRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// Returning here skips timerExec, so disposing the label ends the timer chain.
			if (imageLabel.isDisposed())
				return;
			// if runnable set to null, stop animation
			if (runnable == null)
				return;

			imageNumber = (imageNumber == imgs.length - 1) ? 0 : imageNumber + 1;
			imageLabel.setImage(imgs[imageNumber]);

			if (runnable != null)
			{
				// Schedules this same instance again, so one start produces one self-repeating
				// chain.
				Display.getDefault().timerExec(delay, this);
			}
		}
	}

	public Preloader(Composite parent, int style)
	{
		super(parent, style);

		this.setLayout(new FormLayout());

		imageLabel = new Label(this, SWT.CENTER);
		// Shows the first frame before any tick runs; this relies on the static frame array having
		// loaded.
		imageLabel.setImage(imgs[0]);
		imageLabel.setData("id", "preloader_image");
		textLabel = new Label(this, SWT.CENTER);
		textLabel.setText("");
		textLabel.setVisible(false);
		textLabel.setData("id", "preloader_label");

		layoutComponents();
	}

	public void setText(String text)
	{
		// Null, empty or whitespace-only text hides the caption. Showing or hiding it changes the
		// vertical offsets, so the layout is recomputed.
		if (text != null && text.trim().length() > 0)
		{
			textLabel.setVisible(true);
			textLabel.setText(text);
		}
		else
		{
			textLabel.setVisible(false);
			textLabel.setText("");
		}
		layoutComponents();
	}
	
	public String getText() {
		return textLabel.getText();
	}
	
	public void setTextId(String id) {
		textLabel.setData("id", id);
	}
	
	public void setImageId(String id) {
		imageLabel.setData("id", id);
	}
	
	@Override
	public void layout()
	{
		layoutComponents();
		super.layout();
	}

	@Override
	public void setBackground(Color color)
	{
		super.setBackground(color);
		imageLabel.setBackground(color);
	}

	/**
	 * Lays the widget out synchronously on the UI thread, then starts a timer chain only when
	 * runnable is null. Calling it again while running only logs a message.
	 */
	public void start()
	{
		Display.getDefault().syncExec(new Runnable()
		{
			@Override
			public void run() {
				layout();
			}
		});
		if (runnable == null)
		{
			runnable = new PreloaderRunnable();
			// A delay of 0 shows the next frame on the first timer pass.
			Display.getDefault().timerExec(0, runnable);
		}
		else
		{
			Activator.getDefault().getLoggerService().fine("Preloader animation already started");
		}
	}

	/**
	 * Cancels no timer; the pending tick sees the null on its next run and stops rescheduling.
	 */
	public void stop()
	{
		runnable = null;
	}

	public boolean isRunning()
	{
		if (runnable != null)
		{
			return true;
		}
		return false;
	}

	private void layoutComponents()
	{

		boolean textVisible = textLabel.isVisible();

		FormData fd = new FormData();
		fd.height = IMAGE_HEIGHT;
		fd.width = IMAGE_WIDTH;
		// Centers the image-plus-text block vertically: with the text shown, top is 50% -
		// (50+24)/2 = 50% - 37, so the image spans -37 to +13 around the middle.
		fd.top = new FormAttachment(50, -((IMAGE_HEIGHT + (textVisible ? TEXT_HEIGHT : 0)) / 2));
		fd.left = new FormAttachment(50, -(IMAGE_WIDTH / 2));
		imageLabel.setLayoutData(fd);

		if (textVisible)
		{
			fd = new FormData();
			fd.height = TEXT_HEIGHT;
			fd.width = TEXT_WIDTH;
			// The text top is 50% - (24-50)/2 = 50% + 13, right under the image, so the 74 px pair
			// sits centered.
			fd.top = new FormAttachment(50, -((TEXT_HEIGHT - IMAGE_HEIGHT) / 2));
			fd.left = new FormAttachment(50, -(TEXT_WIDTH / 2));
			textLabel.setLayoutData(fd);
		}
	}
}
