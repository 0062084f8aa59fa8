/*
 * Runs a task once an expiry time, counted in seconds from construction, has passed. The check
 * runs once a minute on the timer's own single-thread executor.
 */
package com.zendanix.edge.platform.core.sso.ui.dialogs;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.sso.Activator;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the given task once the declared time has passed.
 * 
 */
public class SessionTimeoutTimer implements Runnable
{
    private final ILoggerService logger = Activator.getDefault().getLoggerService();
    private final ScheduledThreadPoolExecutor executor;
    private final long endTime;
    private Runnable task;

    public SessionTimeoutTimer(long timeToExpire, Runnable task)
    {
        try 
        {
            // if session_timeout is defined in system properties it will be used as a value 
            timeToExpire = Long.getLong("session_timeout", timeToExpire);
            logger.warning("Overwritting 'Schedule Resign Dialog for seconds' to " + timeToExpire);
        }
        catch(Exception e)
        {
            logger.warning("Cannot overwrite 'Schedule Resign Dialog for seconds'. " + e.getMessage());
        }
        endTime = (System.currentTimeMillis() / 1000) + timeToExpire;
        executor = new ScheduledThreadPoolExecutor(1);
        this.task = task;
    }

    public void schedule()
    {
        // The first check runs at once and then each minute after the previous one ends, so the
        // task fires up to about a minute late. For example, 300 seconds from t=1000 gives endTime
        // 1300, and the first check past 1300 submits the task.
        executor.scheduleWithFixedDelay(this, 0, 1, TimeUnit.MINUTES);
    }

    @Override
    public void run()
    {
        if (System.currentTimeMillis() / 1000 > endTime)
        {
            executor.submit(task);
            // shutdown() still runs the task just submitted but stops any further periodic checks.
            executor.shutdown();
        }
    }
}
