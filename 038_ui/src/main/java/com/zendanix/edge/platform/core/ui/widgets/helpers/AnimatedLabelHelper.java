package com.zendanix.edge.platform.core.ui.widgets.helpers;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * AnimatedLabel Helper class. Helps to change labels' images in background control loop cycle.
 */
public class AnimatedLabelHelper {
    /**
     * The running loop's runnable. Null means stopped, which ends rescheduling at the next tick.
     */
    private Runnable runnable;
    int imageNumber = 0;

    /**
     * Attaches {@link Label}, {@link Image}s and timer's delay to helper. Starts animation cycle
     * 
     * @param label
     *            which will be used in animation. Will be changed every cycle
     * @param image
     *            images shown one after another in the label
     * @param delay
     *            delay which animation's loop waits after one image to another.
     */
    public void bindLabel(Label label, Image[] image, int delay) {
        // Must be called on the UI thread. Elsewhere getCurrent returns null and timerExec fails.
        final Display display = Display.getCurrent();

        runnable = new Runnable() {
            @Override
            public void run() {
                // Make sure label is not disposed before call method setImage()
                if (label.isDisposed()) {
                    return;
                }

                // If this animation was stopped or replaced before cycle ends
                if (runnable != this) {
                    return;
                }

                // Wraps around; with 3 images the sequence is 1, 2, 0, 1… so the first frame shown
                // is index 1. The image array must not be empty.
                imageNumber = (imageNumber == image.length - 1) ? 0 : imageNumber + 1;
                label.setImage(image[imageNumber]);
                // One more check, in case we stopped during running this runnable instance
                if (runnable == this) {
                    display.timerExec(delay, this);
                }
            }
        };
        display.timerExec(delay, runnable);
    }

    /**
     * Stops animation's loop after current cycle. Resets helper's image cursor.
     */
    public void unbindLabel() {
        // The loop stops at its next tick, when run() sees null. The reset index restarts the next
        // binding from the beginning.
        imageNumber = 0;
        runnable = null;
    }
}
