/*
 * Listens to the downloader job: it logs when the job starts and logs each child status of the
 * finished job's MultiStatus. It reschedules the job when any child reports LOCKED or
 * UNABLE_TO_UNZIP. Both codes are CANCEL results, which Downloader.run returns without retrying
 * itself.
 */
package com.zendanix.edge.prov2.client.downloader;

import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Able to handle non-error downloaders job states
 */
public class DownloaderJobAdapter extends JobChangeAdapter {

    private static final ILoggerService logger = Activator.getDefault().getLoggerService();

    private DownloaderJob downloaderJob;

    /**
     * Job-state related configuration
     *
     * @param downloaderJob
     *            implementing the job
     */
    public DownloaderJobAdapter(DownloaderJob downloaderJob) {
        this.downloaderJob = downloaderJob;
    }

    /** {@inheritDoc} */
    @Override
    public void aboutToRun(IJobChangeEvent event) {
        super.aboutToRun(event);

        logger.info("About to start downloader job: " + event.getJob().getName());
    }

    /** {@inheritDoc} */
    @SuppressWarnings("nls")
    @Override
    public void done(IJobChangeEvent event) {
        super.done(event);

        // The cast relies on DownloaderJob.run always returning a MultiStatus.
        List<IStatus> status = Arrays.asList(((MultiStatus) event.getResult()).getChildren());
        status.forEach(s -> logger.info(String.format("Downloader job result: %s", s)));
        // Children are matched by message text. OK results and other CANCEL results, such as
        // failed preconditions or a cancelled monitor, do not trigger a reschedule.
        long errorCount = status.stream().map(s -> s.getMessage())
                .filter(s -> s.equals(Downloader.STATUS_ERROR_LOCKED) || s.equals(Downloader.STATUS_ERROR_UNABLE_TO_UNZIP))
                .count();

        // retry later when a download was locked or could not be unzipped
        if (errorCount > 0) {
            downloaderJob.reschedule();
        }
    }

}
