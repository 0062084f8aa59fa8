/*
 * Advances a progress bar by one step per second for the given number of seconds. Each step is
 * posted to the UI thread, while the calling thread sleeps between steps. A delay of 5 posts five
 * increments about a second apart. Run it off the UI thread, because the sleeps would otherwise
 * hold back the posted updates.
 */
package com.zendanix.edge.platform.core.sso.ui.dialogs;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.Activator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

public class DelayTask implements Runnable
{
    private static final ILoggerService logger = Activator.getDefault().getLoggerService();
    
    private ProgressBar progressBar;
    private Display display;
    private int delay;
    
    public DelayTask(Display display, ProgressBar progressBar, int delay)
    {
        this.display = display;
        this.progressBar = progressBar;
        this.delay = delay;
    }

    @Override
    public void run()
    {
        for (int i = 1; i <= delay; i++)
        {
            this.display.asyncExec(new Runnable()
            {

                @Override
                public void run()
                {
                    progressBar.reskin(SWT.NONE);
                    progressBar.setSelection(progressBar.getSelection() + 1);
                }
            });
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                // An interrupt only cuts the current wait short, and the loop carries on with the
                // next step.
                logger.warning("InterruptedException while displaying progress", e);
            }
        }
    }
}
