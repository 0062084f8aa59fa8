package com.zendanix.edge.app.internal.ui.dialogs;

import com.zendanix.edge.app.Activator;
import com.zendanix.edge.app.internal.Messages;
import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.common.utils.PlatformUtils;
import com.zendanix.edge.platform.core.nls.EdgeNLS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.about.InstallationDialog;

/**
 * InstallationDialog lives in org.eclipse.ui.internal.about, so using it raises discouraged-access
 * warnings that this annotation silences.
 */
@SuppressWarnings("restriction")
public class AboutDialog extends Dialog {
	
	/**
	 * Offset from CLIENT_ID so the configuration button's ID cannot clash with the standard JFace
	 * button IDs, and buttonPressed can tell it apart from OK.
	 */
	private static final int CONFIGURATION_ID = IDialogConstants.CLIENT_ID+1;
	private static final int UP = SWT.ARROW_UP;
	private static final int DOWN = SWT.ARROW_DOWN;
	private static final int LEFT = SWT.ARROW_LEFT;
	private static final int RIGHT = SWT.ARROW_RIGHT;
	private static final int B = 'B';
	private static final int A = 'A';
	private StyledText styledText;
	/*
	 * <ul>
	 * <li>disableCode: used to disable secret code detection after being hit
	 * 				 	once.</li>
	 * <li>entered: tracks user input, and tests against code</li>
	 * <li>codeListener: listener to trigger code entry</li>
	 * <li>Available actions: Up, Down, Left, Right, B, and A</li>
	 */
	int[] code = new int[]{UP, UP, DOWN, DOWN, LEFT, RIGHT, LEFT, RIGHT, B, A};
	/**
	 * Same length as code. It is used as a ring buffer that holds the last code.length accepted
	 * keys, and position is the next slot to overwrite.
	 */
	int[] entered = new int[1 + code.length - 1];
	boolean disableCode = false; 
	int position = 0;
	private KeyAdapter codeListener;
	private Composite textImageArea;
	private List<Resource>disposableResources = new ArrayList<Resource>();
	/**
	 * Constructs an instance of the about dialog.
	 */
	public AboutDialog(Shell parentShell) {
		super(parentShell);
		codeListener = new CodeKeyListener();
	}

	/*
	 * (non-Javadoc) Used to add the code key listener to the dialog.
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Key events go to the focused control, so the same listener is also added to the text and
		// to both buttons. Every path then feeds one ring buffer.
		newShell.addKeyListener(codeListener);
		newShell.setText(Messages.about_title);
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// A StackLayout lets secretCode add a second child to main later and swap it in by
		// changing topControl.
		StackLayout stack = new StackLayout();
		
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(stack);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;

		Composite area = new Composite(main, SWT.NONE);
        area.setLayout(layout);
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	    GridLayout textImagelayout = new GridLayout(2, false);
	    textImagelayout.marginHeight = 0;
	    textImagelayout.marginWidth = 0;
	    textImagelayout.marginBottom = 10;
	    textImagelayout.verticalSpacing = 0;
	    
	    textImageArea = new Composite(area, SWT.NONE);
	    textImageArea.setLayout(textImagelayout);
		GridData gd = new GridData();
		gd.verticalAlignment = GridData.BEGINNING;
		gd.horizontalAlignment = GridData.FILL;
		gd.widthHint = convertWidthInCharsToPixels(70);
		gd.grabExcessHorizontalSpace = true;
		gd.verticalIndent = 10;
		gd.horizontalIndent = 10;

		String help_about_text = getAboutText();

		styledText = new StyledText(textImageArea, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
		// With no caret and no cursor, the read-only text behaves like a label but can still take
		// focus and key events.
		styledText.setCaret(null);
		styledText.setFont(parent.getFont());
		styledText.setText(help_about_text);
		styledText.setCursor(null);
		styledText.setLayoutData(gd);
		styledText.addKeyListener(codeListener);
		styledText.setData("id", "versionLabel"); //$NON-NLS-1$ //$NON-NLS-2$
		textImageArea.setBackground(styledText.getBackground());
		
		stack.topControl = area;
		applyDialogFont(area);

		return main;
	}

	private String getAboutText() {
		IBrandingService branding = Activator.getDefault().getBrandingService();
		
		// The OS architecture is appended to the marketing version, for example "<version>
		// x86_64".
		String suffix = " " + Platform.getOSArch(); //$NON-NLS-1$
		String version = PlatformUtils.getMarketingVersion() + suffix;

		String help_about_text =  Messages.about_text.replace("{version}", version); //$NON-NLS-1$
		//Dynamically generate the copyright year
		String curYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		help_about_text = help_about_text.replace("{curYear}", curYear);
		
		String underLicenseNote = ""; //$NON-NLS-1$
		// Boolean.parseBoolean gives false for null or anything but "true" (any case), so the
		// license note is empty unless the branding variable says true.
		if (Boolean.parseBoolean(branding.getVariable("under_license"))) {
			underLicenseNote = Messages.about_used_under_license;
		}		
		return EdgeNLS.bind(help_about_text, underLicenseNote);
	}
	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button configButton = this.createButton(parent, CONFIGURATION_ID, Messages.about_config, false);
		configButton.addKeyListener(codeListener);
		// createButton adds a grid column for each button, but a plain Label does not, so
		// numColumns is raised by hand. The spacer then takes the spare width and pushes OK to the
		// right.
		Label spacer = new Label(parent, SWT.NONE);
		spacer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = (GridLayout) parent.getLayout();
		layout.numColumns++;
		layout.makeColumnsEqualWidth = false;
		
		Button okButton = createButton(parent, Dialog.OK, Messages.about_ok, true);
		okButton.setData("id", "okButton"); //$NON-NLS-1$ //$NON-NLS-2$
		okButton.addKeyListener(codeListener);
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case (CONFIGURATION_ID):
			// The installation dialog is built and opened under a busy cursor and is made modal to
			// this dialog.
			BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {

				public void run() {
					IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					InstallationDialog dialog = new InstallationDialog(getShell(), workbenchWindow);
					dialog.setModalParent(AboutDialog.this);
					dialog.open();		
				}

			});
			break;
		default:
			super.buttonPressed(buttonId);
			break;
		}
	}
	/**
	 * Replaces the dialog content with a blurred, grayed copy of it once the
	 * secret code has been entered.
	 */
	private void secretCode() { 
		IBrandingService brandingService = Activator.getDefault().getBrandingService();
		Composite main = (Composite)this.getDialogArea(); 
		// The text is hidden and main is updated so the pending repaint finishes before copyArea
		// reads the screen. The capture therefore holds the area without the text, and the text is
		// shown again straight after.
		styledText.setVisible(false);
		main.update();
		Image areaImage = getCompositeContent(textImageArea);		//grabs a copy of the text and logo
		styledText.setVisible(true);
		main.update();
		// Blur with radius 1, then gray; the intermediate images are disposed once they have been
		// converted.
		Image blurImage = new Image(this.getShell().getDisplay(), blur(areaImage.getImageData(), 1));
		Image grayImage = grayImage(blurImage);
		areaImage.dispose();
		blurImage.dispose();
		ImageData imageData = grayImage.getImageData();
		GC gc = new GC(grayImage);
		gc.setAdvanced(true);
		// All rows except the last are darkened with half-transparent black. The last row is
		// painted opaque in the branding about_background color.
		gc.setAlpha(125);
		gc.setBackground(new Color(this.getShell().getDisplay(), new RGB(0, 0, 0)));
		gc.fillRectangle(new Rectangle(0, 0, imageData.width, imageData.height-1));
		gc.setAlpha(255);
		gc.setBackground(brandingService.getColor("about_background"));           //$NON-NLS-1$
		gc.fillRectangle(new Rectangle(0, imageData.height - 1, imageData.width, imageData.height));
		gc.dispose();
		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		Composite area = new Composite(main, SWT.NONE);
        area.setLayout(layout);
        area.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label grayLabel = new Label(area, SWT.NONE);
        grayLabel.setImage(grayImage);
        
        Label titleBarSeparator = new Label (area, SWT.SEPARATOR | SWT.HORIZONTAL);
		titleBarSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		((StackLayout) main.getLayout()).topControl = area;
		// The new area is laid out and shown in place of the original content.
		main.layout(true, true);
	}

	private final class CodeKeyListener extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent e) {
			super.keyPressed(e);
			if(disableCode)
				return; //	ignore user input if they've already tripped the code once.
			int c = e.keyCode;
			// Only arrow keys and key codes from 'A' to 'z' are recorded. Any other key leaves the
			// buffer and position untouched, so it does not break a sequence in progress.
			if (c != UP & c != DOWN & c != LEFT && c != RIGHT && (c < 'A' || c > 'z'))
				return;
			// Lowercase letters are folded to uppercase so they compare with B and A in code, for
			// example 'b' (98) becomes 'B' (66).
			if (c > 'Z' && c <= 'z')
				c -= ('a' - 'A');
			entered[position++] = c;
			
			if (position == entered.length)
				position = 0;
			/**
			 * This block of code takes the sequence of user actions for the dialog,
			 * reorders it, and tests it against the stored code.
			 */
			for(int i = 0; i < entered.length; i++){									
				int[] testCode = new int[entered.length];								
				// Builds the rotation of the ring by i, so a match does not depend on where
				// position points. For example, with length 10 and i = 3, testCode is
				// entered[7..9] followed by entered[0..6].
				System.arraycopy(entered, 0, testCode, i, testCode.length-i);
				System.arraycopy(entered, testCode.length-i, testCode, 0 , i);
			   
				if(Arrays.equals(testCode, code)){										
					secretCode();		//	launches code animation
					// After this, the early return at the top of keyPressed ignores every further
					// key.
					disableCode = true; //	disable secret code refuses input from this point.
				}				 											
			}																			
		
		}
	}
	
	/* Takes a copy of the current dialog content.
	 */
	private Image getCompositeContent(Composite parent) {
		GC gc = new GC(parent);
		Rectangle rect = parent.getClientArea();
		Image image = new Image(parent.getDisplay(), rect.width, rect.height);
		gc.copyArea(image, 0, 0);
		gc.dispose();
		return image;
	}
	/**
	 * Take an image copy, sets the color palette to grayscale.
	 * 
	 * @param image
	 * @return new image image with grayscale palette
	 */
	private Image grayImage(Image image) {
		return new Image(Display.getCurrent(), image, SWT.IMAGE_GRAY);
	}
	/**
	 * Take an image, loop through pixels and set new color using
	 * an average based on radius size. A radius not smaller than the
	 * minimum image dimension will be pared down to allow calculations.
	 * 
	 * @param originalImageData
	 * @param radius
	 * @return blurImageData calculated average colors.
	 */
	private ImageData blur(ImageData originalImageData, int radius) {

		// A radius of 0 or less returns the input object itself, not a copy.
		if (radius < 1) {
			return originalImageData;
		}
		/* Make a copy of the original ImageData */
		ImageData newImageData = new ImageData(originalImageData.width,originalImageData.height, 24, new PaletteData(0xFF, 0xFF00, 0xFF0000));
		/*
		 * The blur radius must be smaller than the smallest image
		 * dimension
		 */
		if (radius >= newImageData.height || radius >= newImageData.width) {
			// The radius is clamped below the smaller dimension, for example a 5x3 image with
			// radius 4 uses radius 2.
			radius = Math.min(newImageData.height, newImageData.width) - 1;
		}

		/* Save the radius blurred rows in a cache for reuse */
		List<RGB[]> rowCache = new ArrayList<RGB[]>();
		// The cache never holds more than 2*radius+1 horizontally blurred rows, which is the full
		// vertical window.
		int cacheSize = radius * 2 + 1 > newImageData.height ? newImageData.height	: radius * 2 + 1;
		int cacheStartIndex = 0;

		for (int row = 0; row < cacheSize; row++) {
			rowCache.add(rowCache.size(), blurRow(originalImageData, row, radius));
		}

		RGB[] rowRGBSums = new RGB[newImageData.width];
		int[] rowRGBAverages = new int[newImageData.width];
		int sumRowTopIndex = 0, sumRowBottomIndex = 0, sumRowCount = 0;

		/* initialise rowRGBSums */
		for (int i = 0; i < newImageData.width; i++) {
			// RGB serves only as an accumulator here. Its fields are written directly, so sums
			// above 255 are held without the range check the RGB constructor applies.
			rowRGBSums[i] = new RGB(0, 0, 0);
		}

		for (int row = 0; row < newImageData.height; row++) {

			/*
			 * Keep adding rows to the Sum Image until the bottom radius row
			 * needs to blurred
			 */
			if (sumRowBottomIndex < newImageData.height) {
				// The first pass loads rows 0..radius. Later passes add one row each, and the
				// cache is extended only when the new bottom row lies past it.
				do {
					for (int i = 0; i < newImageData.width; i++) {
						rowRGBSums[i].red += rowCache.get(sumRowBottomIndex - cacheStartIndex)[i].red;
						rowRGBSums[i].green += rowCache.get(sumRowBottomIndex	- cacheStartIndex)[i].green;
						rowRGBSums[i].blue += rowCache.get(sumRowBottomIndex	- cacheStartIndex)[i].blue;
					}
					sumRowCount++;
					sumRowBottomIndex++;
					if (sumRowBottomIndex < newImageData.height
							&& sumRowBottomIndex - cacheStartIndex > radius * 2) {
						rowCache.add(rowCache.size(),blurRow(originalImageData, sumRowBottomIndex,radius));
					}
				} while (sumRowBottomIndex <= radius);
			}

			/*
			 * Blur row is finished so subtract the oldest row from the sum and
			 * start forgetting the oldest row
			 */
			if (row - sumRowTopIndex > radius) {
				// This drops the row that falls above the window; row r then averages rows
				// r-radius..r+radius clipped to the image. With radius 1, row 0 divides by 2 and
				// row 1 divides by 3.
				for (int i = 0; i < newImageData.width; i++) {
					rowRGBSums[i].red -= rowCache.get(sumRowTopIndex - cacheStartIndex)[i].red;
					rowRGBSums[i].green -= rowCache.get(sumRowTopIndex - cacheStartIndex)[i].green;
					rowRGBSums[i].blue -= rowCache.get(sumRowTopIndex - cacheStartIndex)[i].blue;
				}
				sumRowCount--;
				sumRowTopIndex++;
				rowCache.remove(0);
				cacheStartIndex++;
			}

			for (int i = 0; i < newImageData.width; i++) {
				// Averages are encoded through the 24-bit direct palette built above.
				rowRGBAverages[i] = newImageData.palette.getPixel(new RGB(rowRGBSums[i].red / sumRowCount,
								rowRGBSums[i].green / sumRowCount,
								rowRGBSums[i].blue / sumRowCount));
			}
			newImageData.setPixels(0, row, newImageData.width, rowRGBAverages, 0);
		}
		return newImageData;
	}
	/**
	 * Sets pixel row colors via calculated average. 
	 * 
	 * @param originalImageData
	 * @param row
	 * @param radius
	 * @return the averaged colors of the row
	 */
	private RGB[] blurRow(ImageData originalImageData, int row, int radius) {

		// This is the horizontal half of the box blur. Each pixel i averages pixels
		// i-radius..i+radius clipped to the row, so with radius 1 pixel 0 averages 2 pixels and
		// pixel 1 averages 3.
		RGB[] rowRGBAverages = new RGB[originalImageData.width];
		int[] lineData = new int[originalImageData.width];
		originalImageData.getPixels(0, row, originalImageData.width, lineData,	0);
		int sumRed = 0, sumGreen = 0, sumBlue = 0;
		int sumLeft = 0, sumRight = 0, sumCount = 0;

		for (int i = 0; i < lineData.length; i++) {

			/*
			 * Keep adding colors to the Sum Image until the right radius pixel
			 * needs to blurred
			 */
			if (sumRight < lineData.length) {
				// The first pixel loads indexes 0..radius; after that, each pixel adds at most one
				// new pixel on the right.
				do {
					RGB rgb = originalImageData.palette.getRGB(lineData[sumRight]);
					sumRed += rgb.red;
					sumGreen += rgb.green;
					sumBlue += rgb.blue;
					sumCount++;
				} while (++sumRight <= radius);
			}
			/*
			 * Blur pixel has been found so subtract the left most pixel and
			 * start forgetting the left most colors
			 */
			if (i - sumLeft > radius) {
				RGB rgb = originalImageData.palette.getRGB(lineData[sumLeft]);
				sumRed -= rgb.red;
				sumGreen -= rgb.green;
				sumBlue -= rgb.blue;
				sumCount--;
				sumLeft++;
			}

			rowRGBAverages[i] = new RGB(sumRed / sumCount, sumGreen / sumCount,sumBlue / sumCount);
		}
		return rowRGBAverages;
	}
	@Override
	public boolean close() {
		// The listed resources are disposed before the shell goes away; an empty list disposes
		// nothing.
		for(Resource r : disposableResources){
			r.dispose();
		}
		return super.close();
	}
}
