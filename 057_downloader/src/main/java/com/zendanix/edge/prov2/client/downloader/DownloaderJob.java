package com.zendanix.edge.prov2.client.downloader;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.downloader.configurator.IDownloaderJobConfigurator;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Class responsible for triggering implemented downloaders (according
 * configuration) with all required configuration
 */
public class DownloaderJob extends Job {

    /**
     * Edge OS replacement pattern which is matched with CM configuration (
     * {@value #DOWNLOADER_OS_REPLACEMENT_PATTERN})
     */
    private static final String DOWNLOADER_OS_REPLACEMENT_PATTERN = "(?i)%os%";

    /**
     * Edge architecture replacement pattern which is matched with CM
     * configuration ( {@value #DOWNLOADER_ARCH_REPLACEMENT_PATTERN} )
     */
    private static final String DOWNLOADER_ARCH_REPLACEMENT_PATTERN = "(?i)%arch%";

    /**
     * Edge downloader url property prefix which is matched with CM configuration
     * (starts with [ {@value #DOWNLOADER_URL_PROPERTY_PPREFIX} ])
     */
    private static final String DOWNLOADER_URL_PROPERTY_PPREFIX = "downloaderUrl";

    /**
     * Component logger
     */
    protected static ILoggerService logger = Activator.getDefault().getLoggerService();

    private IDownloaderJobConfigurator configurator;

    /**
     * Able to trigger registered downloaders
     *
     * @param jobName
     *            of the downloader
     * @param configurator
     *            of triggered registered downloaders
     */
    public DownloaderJob(String jobName, IDownloaderJobConfigurator configurator) {
        super(jobName);
        this.configurator = configurator;
    }

    /**
     * Reschedules downloader job
     */
    public void reschedule() {
        long delay = configurator.getJobReScheduleDelay();
        // Job.schedule takes milliseconds.
        this.schedule(delay);
        logger.info("downloaderJob rescheduled with delay: " + delay);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.
     * IProgressMonitor)
     */
    @Override
    protected IStatus run(final IProgressMonitor monitor) {
        // One child status per URL. DownloaderJobAdapter casts the job result to MultiStatus.
        MultiStatus status = new MultiStatus(Activator.PLUGIN_ID, 0, "Multiple urls were checked", null);
        Stream<URL> urls = readCmPredownloaderUrls();
        urls.forEach(url -> {
            // URLs are handled one after another, and Downloader.run keeps retrying while ERROR,
            // so one URL that keeps failing blocks the rest.
            IStatus s = new Downloader(url, configurator).run(monitor);
            status.add(new Status(s.getSeverity(), s.getPlugin(), s.getMessage()) {
                @Override
                public String toString() {
                    return url + " -> " + super.toString(); //$NON-NLS-1$
                }
            });
        });

        return status;
    }

    /**
     * Reads urls from CM that point to a zip files, predownloader should
     * address
     *
     * @return {@link Stream} of urls stored in CM
     */
    protected Stream<URL> readCmPredownloaderUrls() {
        Map<String, String> urls = getLocalProperties();
        return urls.keySet().stream()// read properties
                .filter(k -> k.startsWith(DOWNLOADER_URL_PROPERTY_PPREFIX))// select
                // downloaders
                // props
                .map(k -> processCmPredownloaderUrlProperty(urls.get(k))) // substitute
                // os and
                // arch
                .filter(u -> u != null)// proper urls are not null
                .sorted((u1, u2) -> u1.toString().compareTo(u2.toString())); // order
        // alphabetically
    }

    private URL processCmPredownloaderUrlProperty(String urlString) {
        URL url = null;

        String os = Platform.getOS();
        String arch = Platform.getOSArch();
        try {
            String processedUrl = urlString.replaceAll(DOWNLOADER_OS_REPLACEMENT_PATTERN, os).replaceAll(
                    DOWNLOADER_ARCH_REPLACEMENT_PATTERN, arch);
            logger.info(String.format("CM property %s processed into %s", urlString, processedUrl));
            // Returns null for a malformed URL so one bad property does not stop the others.
            url = new URL(processedUrl);
        } catch (MalformedURLException e) {
            // do not stop processing if one of the propoerties is wrong
            logger.warning(String.format("Url %s not correcly formated.", urlString), e);
        }
        return url;
    }

    /**
     * @return local CM properties of this plug-in
     */
    protected Map<String, String> getLocalProperties() {
        return Activator.getDefault().getConfigService().getLocalProperties(Activator.PLUGIN_ID);
    }
}
