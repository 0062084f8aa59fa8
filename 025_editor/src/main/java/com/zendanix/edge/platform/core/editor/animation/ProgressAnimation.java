/*
 * Drives a busy indicator for an editor in two places: a stacked preloader page with an animated
 * GIF and a wait text, and the editor's title image cycling through eight branded progress frames
 * every DELAY milliseconds. Calls must follow init, createPreloader, then showPreloader;
 * hidePreloader stops both animations and swaps in the real control. The title cycle is a chain of
 * timer callbacks through an InterruptiveRunnable that calls back into next, which reschedules
 * itself until interrupted and then restores a resized copy of the original title image. The frame
 * images are static and shared by every instance.
 */
package com.zendanix.edge.platform.core.editor.animation;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.editor.Activator;
import com.zendanix.edge.platform.core.editor.internal.Messages;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;
import com.zendanix.edge.platform.core.ui.widgets.helpers.AnimatedLabelHelper;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Progress Animation manager.
 */
public class ProgressAnimation implements INextRunner {

    private static final ILoggerService logger = Activator.getDefault().getLoggerService();

    /**
     * Milliseconds between title frames, passed to timerExec in next.
     */
    private static final int DELAY = 100;

    private final ITitleImage titleImage;

    private Composite parent;
    private StackLayout stackLayout;

    private Label animatedImageLoader;

    private Composite preloader;
    private static Image preloaderImage;

    private static Image[] preloaderImages;
    private AnimatedLabelHelper animation;

    /**
     * Indexed by imageIndex in next, so its length of 8 sets the cycle length.
     */
    private static Image[] progressImages = new Image[8];

    /**
     * Next title frame to show, kept in 0..7 by next and reset to 0 by showPreloader.
     */
    private int imageIndex;

    /**
     * Resized copy of the title image taken when the preloader is shown; this object owns it and
     * releases it in dispose.
     */
    private Image defaultImage;

    private InterruptiveRunnable initialProgressRunnable;

    private String progressionText;

    /**
     * Set after the first showPreloader and never cleared, so each instance shows the preloader
     * only once.
     */
    private boolean alreadyDisplayed;

    private static int ICON_WIDTH;
    private static int ICON_HEIGHT;

    // Static initalization of images.
    static {
        // Each GIF frame becomes its own Image, giving the array that the preloader label cycles
        // through.
        try {
            final ImageLoader loader = new ImageLoader();
            final ImageData[] preloaderImageData =
                    loader.load(Activator.getURL(Activator.ID, "/images/preloader.gif").openStream());
            preloaderImages = new Image[preloaderImageData.length];
            for (int i = 0; i < preloaderImageData.length; i++) {
                preloaderImages[i] = new Image(Display.getCurrent(), preloaderImageData[i]);
            }
        } catch (Exception e) {
            // A load failure is only logged, so class initialisation continues with the lines
            // below.
            logger.throwing(e);
        }

        // The first frame doubles as the still image placed on the label in createPreloader.
        preloaderImage = preloaderImages[0];

        IBrandingService branding = Activator.getDefault().getBrandingService();

        for (int i = 0; i < 8; i++) {
            // Branding images progress_1 to progress_8 fill slots 0 to 7.
            progressImages[i] = branding.getImage("progress_" + (i + 1));
        }

        // The first progress frame sets the size the title image is scaled to in showPreloader.
        Rectangle tabIconSize = progressImages[0].getBounds();

        ICON_WIDTH = tabIconSize.width;
        ICON_HEIGHT = tabIconSize.height;
    }

    /**
     * Default constructor.
     *
     * @param titleImage Title image manager
     */
    public ProgressAnimation(final ITitleImage titleImage) {
        this.titleImage = titleImage;
        animation = new AnimatedLabelHelper();
    }

    /**
     * Constructor.
     *
     * @param titleImage Title image manager
     * @param progressionText Initial text displayed on the progression screen display
     */
    public ProgressAnimation(final ITitleImage titleImage, final String progressionText) {
        this(titleImage);
        this.progressionText = progressionText;
    }

    /**
     * Initializes the progress.
     *
     * @param parent Parent
     */
    public void init(final Composite parent) {
        stackLayout = new StackLayout();
        // Must run before createPreloader and setTopControl, which use parent and stackLayout.
        parent.setLayout(stackLayout);
        this.parent = parent;
    }

    /**
     * Returns the parent.
     *
     * @return Parent
     */
    public Composite getParent() {
        return parent;
    }

    /**
     * Returns true if the parent is disposed.
     *
     * @return true if disposed
     */
    public boolean isDisposed() {
        return parent.isDisposed();
    }

    /**
     * Sets the top control for the progression.
     *
     * @param control A control
     */
    public void setTopControl(final Control control) {
        // The stack change is followed by parent.layout, since a StackLayout only shows its new
        // top control after a re-layout.
        new UiThreadInvoker<Void>() {
            @Override
            protected Void invoke() {
                stackLayout.topControl = control;
                parent.layout();
                return null;
            }
        }.syncExec();
    }

    /**
     * Creates a preloader.
     */
    public void createPreloader() {
        // Prepare the loading widget.
        preloader = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        preloader.setLayout(layout);

        animatedImageLoader = new Label(preloader, SWT.NONE);
        animatedImageLoader.setImage(preloaderImage);

        Label label = new Label(preloader, SWT.NONE);
        // Falls back to the Messages please_wait text when no progression text was given.
        label.setText(progressionText != null ? progressionText : Messages.please_wait);
        label.setFont(JFaceResources.getBannerFont());

        // The image is pushed to the bottom of its cell and the text to the top of its own, so the
        // pair sits together around the middle of the page.
        GridData grid = new GridData();
        grid.grabExcessVerticalSpace = true;
        grid.grabExcessHorizontalSpace = true;
        grid.horizontalAlignment = SWT.CENTER;
        grid.verticalAlignment = SWT.BOTTOM;
        animatedImageLoader.setLayoutData(grid);

        grid = new GridData();
        grid.grabExcessVerticalSpace = true;
        grid.grabExcessHorizontalSpace = true;
        grid.horizontalAlignment = SWT.CENTER;
        grid.verticalAlignment = SWT.TOP;
        label.setLayoutData(grid);
    }

    /**
     * Shows the preloader.
     */
    public void showPreloader() {
        if (!alreadyDisplayed) {
            setTopControl(preloader);

            imageIndex = 0;

            if (defaultImage != null) {
                defaultImage.dispose();
            }

            // Checked before copying because a missing or disposed image cannot be drawn; in that
            // case defaultImage stays null and next later restores a null title image.
            if ((titleImage.getTitleImage() != null) && !titleImage.getTitleImage().isDisposed()) {
                defaultImage = resizeImage(titleImage.getTitleImage(), ICON_WIDTH, ICON_HEIGHT);
            }

            // Start the progress animation
            showProgress();

            alreadyDisplayed = true;
        }
    }

    /**
     * Hides the preloader.
     *
     * @param control Control
     */
    public void hidePreloader(final Control control) {
        hideProgress();
        setTopControl(control);
    }

    /**
     * Hides the progress.
     */
    public void hideProgress() {
        // Unbinding ends the GIF cycle on the preloader label, while the interrupt only sets a
        // flag, so the title cycle stops at its next tick, up to DELAY milliseconds later.
        if (animation != null) {
            animation.unbindLabel();
        }

        if (initialProgressRunnable != null) {
            initialProgressRunnable.interrupt();
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.zendanix.edge.platform.core.editor.animation.INextRunner#next(boolean,
     *      java.lang.Runnable)
     */
    @Override
    public void next(final boolean interrupted, final Runnable runnable) {
        // Each tick shows one frame and then advances; for example, after index 7 the index
        // reaches 8, equals the length and wraps to 0.
        titleImage.setTitleImage(progressImages[imageIndex]);
        imageIndex++;

        if (imageIndex >= progressImages.length) {
            imageIndex = 0;
        }

        // On interruption the frame just set is replaced by the saved default image and nothing is
        // rescheduled, which ends the chain; otherwise the same runnable is queued again after
        // DELAY.
        if (interrupted) {
            titleImage.setTitleImage(defaultImage);
        } else {
            Display.getCurrent().timerExec(DELAY, runnable);
        }
    }

    /**
     * Disposes the animation.
     */
    public void dispose() {
        // Only the resized copy is owned here; the static frame images are left untouched.
        if (defaultImage != null) {
            defaultImage.dispose();
        }
    }

    /**
     * Shows the progress.
     */
    public void showProgress() {
        // Captures this for use inside the anonymous invoker, where this would name the invoker.
        final INextRunner instance = this;

        new UiThreadInvoker<Void>() {
            @Override
            protected Void invoke() {
                // A fresh runnable is stored each time, so hideProgress interrupts only the most
                // recent chain.
                initialProgressRunnable = new InterruptiveRunnable(instance);
                initialProgressRunnable.timerExec();

                // Hands the label and GIF frames to the helper with an interval of 100;
                // unbindLabel in hideProgress undoes this.
                animation.bindLabel(animatedImageLoader, preloaderImages, 100);
                return null;
            }
        }.syncExec();
    }

    /**
     * Returns a new image the caller must dispose. When the size already matches, it copies the
     * current title image; otherwise it scales the source onto a w by h canvas with antialiasing
     * and high interpolation, for example a 32 by 32 source drawn into 16 by 16.
     */
    private Image resizeImage(final Image image, final int w, final int h) {
        Rectangle r = image.getBounds();
        if ((r.width == w) && (r.height == h)) {
            return new Image(Display.getDefault(), titleImage.getTitleImage(), 0);
        } else {
            final Image dst = new Image(Display.getDefault(), w, h);
            GC gc = new GC(dst);
            gc.setAntialias(SWT.ON);
            gc.setInterpolation(SWT.HIGH);
            gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, 0, 0, w, h);
            gc.dispose();
            return dst;
        }
    }
}
