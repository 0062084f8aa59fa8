/*
 * Turns browser load progress into one title animation per load: the first partial progress event
 * starts an InterruptiveRunnable chain, and the final event interrupts it.
 */
package com.zendanix.edge.platform.core.editor.animation;

import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;

/**
 * Default Progress Listener implementation.
 */
public class UpdateProgressListener implements ProgressListener {

    private final INextRunner runner;

    private InterruptiveRunnable interruptive;
    private boolean started;

    /**
     * Constructor.
     *
     * @param runner The next runner to display the progression
     */
    public UpdateProgressListener(final INextRunner runner) {
        this.runner = runner;
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.swt.browser.ProgressListener#changed(org.eclipse.swt.browser.ProgressEvent)
     */
    @Override
    public void changed(final ProgressEvent event) {
        // Events with total 0 carry no measurable progress and are ignored.
        if (event.total == 0) {
            return;
        }

        if (interruptive == null) {
            interruptive = new InterruptiveRunnable(runner);
        }

        // For example, 100 of 100 means the load is done, so it goes through completed.
        if (event.current == event.total) {
            completed(event);
            return;
        }

        // If already started, doesn't do anything
        if (started) {
            return;
        }

        // Clears the flag left by the previous completed load, so the new chain is not stopped on
        // its first tick; later events such as 40 of 100 return early above.
        interruptive.reset();

        interruptive.timerExec();

        started = true;
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.swt.browser.ProgressListener#completed(org.eclipse.swt.browser.ProgressEvent)
     */
    @Override
    public void completed(final ProgressEvent event) {
        if (interruptive != null) {
            interruptive.interrupt();
        }
        // Cleared so the next load's first partial event starts a new chain.
        started = false;
    }
}
