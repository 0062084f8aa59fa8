package com.zendanix.edge.platform.core.editor.animation;

import org.eclipse.swt.widgets.Display;

/**
 * Runnable used in periodic function to process image.
 */
public class InterruptiveRunnable implements Runnable {

    private final INextRunner runner;

    /**
     * Handed to the runner on every run, and the runner decides whether to schedule again.
     */
    private boolean interrupted;

    /**
     * Default constructor.
     *
     * @param runner the instance of INextRunner
     */
    public InterruptiveRunnable(final INextRunner runner) {
        this.runner = runner;
    }

    /**
     * {@inheritDoc}
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Passes itself so the runner can schedule this same runnable for the next step.
        runner.next(interrupted, this);
    }

    /**
     * Sets the processing interrupted.
     */
    public void interrupt() {
        interrupted = true;
    }

    /**
     * Resets the processing not interrupted.
     */
    public void reset() {
        interrupted = false;
    }

    /**
     * Invokes the asynchronous processing of this runnable.
     */
    public void timerExec() {
        // Must be called on the UI thread, since Display.getCurrent() is null elsewhere. Runs
        // without any delay, despite the method's name.
        Display.getCurrent().asyncExec(this);
    }
}
