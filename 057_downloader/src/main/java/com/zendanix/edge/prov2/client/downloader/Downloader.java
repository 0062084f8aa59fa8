/*
 * Downloads one zip over HTTP into the configurator's target directory, checks its SHA-256 against
 * a ".sha256" file served next to it, and unzips it. run calls configure once, then calls download
 * again and again while it returns ERROR, sleeping between attempts. The fields hold the content
 * length and the number of bytes already written, so a later attempt resumes with a Range request.
 * A sibling ".index" file stores "bytesStored,contentLength". Its modification time also acts as a
 * lock, so configure returns CANCEL with LOCKED while another run has touched the file within the
 * lock period.
 */
package com.zendanix.edge.prov2.client.downloader;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.rest.IRestService;
import com.zendanix.edge.platform.core.rest.RestException;
import com.zendanix.edge.prov2.client.downloader.configurator.IDownloaderJobConfigurator;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.touchpoint.natives.Util;

/**
 * Class responsible for downloading zips from given url.
 */
public class Downloader {

    /**
     * Component logger
     */
    protected static ILoggerService logger = Activator.getDefault().getLoggerService();

    /**
     * Error code for general or unknown (other than dedicated ones) download
     * errors
     */
    public static final String STATUS_ERROR_GENERAL = "GENERAL"; //$NON-NLS-1$

    /**
     * Error code for lock by other thread (existing fresh index file)
     */
    public static final String STATUS_ERROR_LOCKED = "LOCKED"; //$NON-NLS-1$

    /**
     * Error code for {@link ConnectException }
     */
    public static final String STATUS_ERROR_CONNECT_EXCEPTION = "CONNECT_EXCEPTION"; //$NON-NLS-1$

    /**
     * Error code for {@link SocketException }
     */
    public static final String STATUS_ERROR_SOCKET_EXCEPTION = "SOCKET_EXCEPTION"; //$NON-NLS-1$

    /**
     * Error code for {@link SocketTimeoutException }
     */
    public static final String STATUS_ERROR_SOCKET_TIMEOUT = "SOCKET_TIMEOUT"; //$NON-NLS-1$

    /**
     * Error code for {@link HttpURLConnection} response code other than success
     * (2xx)
     */
    public static final String STATUS_ERROR_RESPONSE_CODE_NOT_2XX = "RESPONSE_CODE_NOT_2XX"; //$NON-NLS-1$

    /**
     * Error code for download completed with error
     */
    public static final String STATUS_ERROR_DOWNLOAD_NOT_COMPLETED = "DOWNLOAD_NOT_COMPLETED"; //$NON-NLS-1$

    /**
     * Error code for general {@link IOException }
     */
    public static final String STATUS_ERROR_IO_GENERAl = "IOEXCEPTION_GENERAl"; //$NON-NLS-1$

    /**
     * Error code for "Premature EOF" {@link IOException }
     */
    public static final String STATUS_ERROR_IO_PREMATURE_EOF = "IO_PREMATURE_EOF"; //$NON-NLS-1$

    /**
     * Error code for not possible to unzip
     */
    public static final String STATUS_ERROR_UNABLE_TO_UNZIP = "UNABLE_TO_UNZIP"; //$NON-NLS-1$

    /**
     * Error code for unable to find (before decompression) downloaded file
     */
    public static final String STATUS_ERROR_UNABLE_TO_FIND_ZIP = "UNABLE_TO_FIND_ZIP"; //$NON-NLS-1$

    /**
     * Error, server-provided checksum and calculated sha256 checksum of
     * downloaded file differ
     */
    public static final String STATUS_ERROR_CHECKSUMS_DIFFER = "CHECKSUMS_DIFFER"; //$NON-NLS-1$

    /**
     * Number of bytes asked for in each read from the response stream.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Supplies the target directory, timeouts, retry, chunk and lock periods.
     */
    private IDownloaderJobConfigurator configurator;

    private File targetDirectory;

    private URL resourceUrl;

    /**
     * -1 means unknown. It is filled from a 2xx HEAD reply or from the index file, and reset to -1
     * after extractZip ends with anything but CANCEL.
     */
    private long resourceContentLength = -1;

    /**
     * The downloaded zip in the target directory, named after the last path segment of the URL.
     */
    private File resource;

    /**
     * Progress file holding "bytesStored,contentLength". Its modification time also serves as the
     * lock.
     */
    private File resourceIndex;

    /**
     * Directory named after the zip without ".zip". It is deleted before each unzip.
     */
    private File resourceExtracted;

    /**
     * File offset where the next transfer writes. It only advances at index flush points and at
     * the end of a transfer, so it can trail the file on disk.
     */
    private long bytesStored = 0;

    /**
     * Able to download {@link URL} to given target directory.
     * Backwards-compatible files are created (e.g. extracted resource file)
     *
     * @param resourceUrl
     *            of given resource
     * @param configurator
     *            for given downloader
     */
    @SuppressWarnings("javadoc")
    Downloader(final URL resourceUrl, final IDownloaderJobConfigurator configurator) {
        // Only fields are set here. configure must run before download, because it derives the
        // resource, index and extracted-directory files.
        this.resourceUrl = resourceUrl;
        this.configurator = configurator;
    }

    /**
     * Configures the downloader and retries the download while it ends with an
     * error.
     *
     * @return final download status
     */
    protected IStatus run(final IProgressMonitor monitor) {

        // Any status other than OK_STATUS, such as CANCEL from a failed precondition or a lock, is
        // returned without downloading anything.
        IStatus status = configure();

        if (status == Status.OK_STATUS) {
            do {
                // Retries with no limit while the result is ERROR. OK and CANCEL end the loop. A
                // cancelled monitor or an interrupt during the sleep ends it with CANCEL.
                status = this.download();
                // The instance fields survive between attempts, so after a failed transfer the
                // next call resumes at bytesStored instead of starting again.
                if (status.getSeverity() == IStatus.ERROR) {
                    if (monitor != null && monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
                    try {
                        // The wait between attempts comes from the configurator.
                        Thread.sleep(configurator.getDownloadReattemptPeriod());
                    } catch (InterruptedException e) {
                        logger.warning("Exception when waiting for next download() execution.", e);
                        Thread.currentThread().interrupt();
                        return Status.CANCEL_STATUS;
                    }
                }
            } while (status.getSeverity() == IStatus.ERROR);
        }

        return status;
    }

    /**
     * Initial configuration, download readiness (e.g. url validation, target
     * directory creation, index etc.)
     *
     * @return {@link IStatus} containing detailed configuration status
     */
    @SuppressWarnings("nls")
    protected IStatus configure() {
        // CANCEL is the default, so a null URL, a URL not ending in ".zip", or a null or missing
        // target directory all skip the download.
        IStatus status = Status.CANCEL_STATUS;

        targetDirectory = configurator.getTargetDirectory();

        logger.info("url: " + resourceUrl + ", targetDirectory: " + targetDirectory);

        if (resourceUrl != null && resourceUrl.toString().endsWith(".zip")) { //$NON-NLS-1$
            if (targetDirectory != null) {
                boolean isTargetDirectoryExists = targetDirectory.exists();
                logger.info("isTargetDirectoryExists: " + isTargetDirectoryExists);
                if (isTargetDirectoryExists) {
                    status = Status.OK_STATUS;
                    // *resource may be not yet unzipped
                    String resourceName = resourceUrl.getFile().substring(resourceUrl.getFile().lastIndexOf("/") + 1); //$NON-NLS-1$
                    resource = new File(targetDirectory, resourceName);
                    resourceIndex = new File(targetDirectory, resourceName + ".index"); //$NON-NLS-1$
                    // minus ".zip"
                    resourceExtracted = new File(targetDirectory, resourceName.substring(0, resourceName.length() - 4));
                    // An extracted directory without both a zip and an index counts as finished,
                    // so the result is CANCEL. When both exist, a download or a checksum retry is
                    // pending, so the index is read to resume.
                    if (resourceExtracted.exists()) {
                        if (resource.exists() && resourceIndex.exists()) {
                            status = readResourceIndex();
                        } else {
                            status = Status.CANCEL_STATUS;
                        }
                    } else {
                        // No extraction yet. A missing index passes the lock check and leads to a
                        // fresh download.
                        status = readResourceIndex();
                    }
                }
            }
        }

        @SuppressWarnings("nls")
        String message = "configure() status: " + status.getMessage();
        logger.info(message);

        return status;
    }

    /**
     * Download resource handler.
     *
     * @return status of completed with error or normal
     */
    @SuppressWarnings("nls")
    protected IStatus download() {

        // Stays as the result when no later branch replaces it. One case is a 2xx HEAD that
        // reports no content length, which leaves the length at -1 and skips the transfer.
        IStatus status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, STATUS_ERROR_GENERAL);
        // 0 means no HTTP reply was read in this attempt, for example when the bytes were already
        // complete and only extractZip ran. The non-2xx check below is then skipped.
        int responseCode = 0;
        IOException exception = null;

        HttpURLConnection conn = null;
        BufferedInputStream in = null;
        RandomAccessFile raf = null;
        try {
            // The HEAD request is sent only while the length is unknown. A length taken from the
            // index or from an earlier attempt skips it.
            if (resourceContentLength == -1) {
                conn = (HttpURLConnection) resourceUrl.openConnection(getProxy());
                conn.setRequestMethod("HEAD"); //$NON-NLS-1$
                conn.setReadTimeout(configurator.getReadTimeout());
                conn.setConnectTimeout(configurator.getConnectTimeout());
                conn.connect();

                responseCode = conn.getResponseCode();
                logger.info("responseCode: " + responseCode);
                // Integer division accepts 200–299, for example 206 / 100 == 2.
                if (responseCode / 100 == 2) {
                    resourceContentLength = conn.getContentLength();
                }
                // The connection is set to null so the catch block does not disconnect it a second
                // time.
                conn.disconnect();
                conn = null;
            }

            if (resourceContentLength != -1) {
                // The index or an earlier attempt already has every byte, for example
                // "10000,10000", so the transfer goes straight to the checksum check and unzip.
                if (bytesStored == resourceContentLength) {
                    status = extractZip();
                } else {
                    conn = (HttpURLConnection) resourceUrl.openConnection(getProxy());
                    // Example: bytesStored 4096 and length 10000 give "bytes=4096-10000".
                    String range = "bytes=" + bytesStored + "-" + resourceContentLength; //$NON-NLS-1$
                    conn.setRequestProperty("Range", range); //$NON-NLS-1$
                    conn.setReadTimeout(configurator.getReadTimeout());
                    conn.setConnectTimeout(configurator.getConnectTimeout());
                    conn.connect();

                    responseCode = conn.getResponseCode();
                    logger.info("resourceContentLength: " + resourceContentLength + ", responseCode: " + responseCode
                            + ", range: " + range);
                    if (responseCode / 100 == 2) {
                        in = new BufferedInputStream(conn.getInputStream());
                        // "rw" creates the file if it is missing and keeps the existing content,
                        // which a resumed write relies on.
                        raf = new RandomAccessFile(resource, "rw"); //$NON-NLS-1$
                        // Writes continue at the offset the index records, so a resumed transfer
                        // lines up with the stored bytes. A 200 reply carries the whole body, so
                        // writing then starts at 0.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            bytesStored = 0;
                        }
                        raf.seek(bytesStored);
                        int read = 0;
                        // Bytes written since the last index flush, not yet added to bytesStored.
                        int chunkSize = 0;

                        // Milliseconds between index updates while streaming.
                        long chunkDownloadPeriod = configurator.getChunkDownloadPeriod();
                        byte[] data = new byte[BUFFER_SIZE];
                        long time = System.currentTimeMillis();
                        while ((read = in.read(data, 0, BUFFER_SIZE)) != -1) {
                            raf.write(data, 0, read);
                            chunkSize += read;
                            // persist progress to the index file periodically
                            if (System.currentTimeMillis() - time > chunkDownloadPeriod) {
                                // Example: with a 5000 ms period, progress is written about every
                                // five seconds. A failure then loses at most that window, which is
                                // downloaded again on resume.
                                bytesStored += chunkSize;
                                chunkSize = 0;
                                updateResourceIndex();
                                time = System.currentTimeMillis();
                            }
                        }

                        // Adds the bytes after the last flush, so bytesStored matches what this
                        // transfer wrote.
                        bytesStored += chunkSize;
                        logger.info("bytes stored after: " + bytesStored);
                        updateResourceIndex();
                        raf.close();
                        // A short transfer falls through to DOWNLOAD_NOT_COMPLETED below, and run
                        // then retries from the new offset.
                        if (bytesStored == resourceContentLength) {
                            status = extractZip();
                        }
                    }
                    conn.disconnect();
                    conn = null;
                }
            }
        } catch (IOException e) {
            // The exception is kept so it can be mapped to a status code after cleanup.
            exception = e;
            try {
                if (in != null) {
                    in.close();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e1) {
                logger.warning("Unable to close resources.");
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

        if (exception != null) {
            logger.warning("Exception: " + exception.getClass().getName() + ", message: " + exception.getMessage());
            // ConnectException is a subclass of SocketException, so it must be tested first or it
            // would be reported as SOCKET_EXCEPTION.
            if (exception instanceof ConnectException) {
                // *Connection refused
                status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, STATUS_ERROR_CONNECT_EXCEPTION);
            } else if (exception instanceof SocketException) {
                status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, STATUS_ERROR_SOCKET_EXCEPTION);
            } else if (exception instanceof SocketTimeoutException) {
                status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, STATUS_ERROR_SOCKET_TIMEOUT);
            } else if ("Premature EOF".equals(exception.getMessage())) {
                status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, STATUS_ERROR_IO_PREMATURE_EOF);
            } else {
                status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, STATUS_ERROR_IO_GENERAl);
            }
        } else {
            // The non-2xx code comes from either the HEAD request or the ranged GET.
            if (responseCode != 0 && responseCode / 100 != 2) {
                status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, STATUS_ERROR_RESPONSE_CODE_NOT_2XX);
            } else {
                // Example: length 10000 and 6000 bytes stored give NOT_COMPLETED. The next attempt
                // then requests "bytes=6000-10000".
                if (bytesStored < resourceContentLength) {
                    status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, STATUS_ERROR_DOWNLOAD_NOT_COMPLETED);
                }
            }
        }

        logger.info("status: " + status.getMessage());

        return status;
    }

    /**
     * Hashes the whole zip and compares the hash with the server checksum, ignoring case. On a
     * match it replaces the extracted directory by unzipping into the target directory. Any result
     * except CANCEL clears the partial state, so the next download starts with a fresh HEAD
     * request.
     */
    private IStatus extractZip() {
        IStatus status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, STATUS_ERROR_GENERAL);

        String resourceChecksum = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(resource);
            resourceChecksum = DigestUtils.sha256Hex(fis);
            fis.close();

            String checksumFromServer = getChecksumFromServer();
            logger.info("Downloaded resource checksum: " + resourceChecksum + ", checksumFromServer: "
                    + checksumFromServer);

            // A null server checksum, meaning the fetch failed, is treated as a mismatch.
            if (checksumFromServer != null && resourceChecksum.equalsIgnoreCase(checksumFromServer)) {
                if (resourceExtracted.exists()) {
                    // The old extraction is removed so files from it cannot stay next to the new
                    // content.
                    FileUtils.deleteDirectory(resourceExtracted);
                }
                Util.unzipFile(resource, targetDirectory, null, null, new NullProgressMonitor());
                status = Status.OK_STATUS;
            } else {
                status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, STATUS_ERROR_CHECKSUMS_DIFFER);
            }
        } catch (FileNotFoundException ex) {
            logger.warning("Unable to find file " + resource + " to calculate checksum", ex);
            status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, STATUS_ERROR_UNABLE_TO_FIND_ZIP);
        } catch (IOException e) {
            // Unzip failures are recognised by the "Error unzipping" message prefix. They map to
            // CANCEL, which stops run from retrying, and DownloaderJobAdapter reschedules the job
            // for this code.
            if (e.getMessage() != null && e.getMessage().startsWith("Error unzipping")) {
                logger.warning("Unable to extract file " + resource + " to target directory " + targetDirectory + ", "
                        + e.getMessage());

                status = new Status(IStatus.CANCEL, Activator.PLUGIN_ID, STATUS_ERROR_UNABLE_TO_UNZIP);
            } else {
                // Any other IOException keeps the GENERAL error, so run retries.
                logger.warning("Other IOException: ", e);
            }

        }

        // After a CANCEL from an unzip failure, the zip and the complete index are kept. The next
        // configure then reads "n,n" and goes straight to extractZip again.
        if (status.getSeverity() != IStatus.CANCEL) {
            resource.delete();
            resourceIndex.delete();
            bytesStored = 0;
            resourceContentLength = -1;
        }

        // An empty index is created again after the reset. Its fresh timestamp makes other runs
        // see LOCKED during the lock period, and the next attempt here downloads from offset 0.
        if (status.getMessage().equals(STATUS_ERROR_CHECKSUMS_DIFFER)) {
            try {
                FileUtils.touch(resourceIndex);
            } catch (IOException e) {
                logger.warning("Unable to create index file in case when checksums differ: ", e);
            }
        }

        return status;
    }

    /**
     * Return proxy according environment configuration.
     *
     * @return proxy provided by the REST service
     */
    protected Proxy getProxy() {
        // The proxy is taken from the platform REST service and used for both the HEAD request and
        // the ranged GET.
        IRestService restService = Activator.getDefault().getRestService();
        return restService.getProxyObject();
    }

    /**
     * When the index is unlocked, its first line is parsed into the resume offset and the length,
     * for example "4096,10000". A missing, empty or malformed line resets to a fresh download. The
     * index is then touched to claim the lock for this run. When it is locked, CANCEL with LOCKED
     * is returned.
     */
    private IStatus readResourceIndex() {
        IStatus status = Status.OK_STATUS;
        String resourceIndexChunk;
        if (isResourceIndexUnlocked()) {
            resourceIndexChunk = null;
            try {
                // A missing index makes FileReader throw FileNotFoundException. The catch deletes
                // nothing and the line stays null, which means a fresh start.
                try (BufferedReader readerIntex = new BufferedReader(new FileReader(resourceIndex))) {
                    FileUtils.touch(resourceIndex);
                    resourceIndexChunk = readerIntex.readLine();
                    readerIntex.close();
                    logger.info("The line from index file: " + resourceIndexChunk);
                }
            } catch (IOException e) {
                resourceIndex.delete();
                logger.warning("Exception: " + e.getClass().getName() + ", message:" + e.getMessage());
            }
            if (resourceIndexChunk != null) {
                // Exactly two comma-separated parts are needed, so "4096" or "1,2,3" deletes the
                // index.
                String[] indexChunks = resourceIndexChunk.split(",");
                if (indexChunks.length != 2) {
                    logger.warning("Line's wrong format. Number of parts <> 2");
                    resourceIndex.delete();
                } else {
                    try {
                        // parseInt limits both values to the int range. Larger numbers throw
                        // NumberFormatException and are handled like bad data.
                        bytesStored = Integer.parseInt(indexChunks[0]);
                        resourceContentLength = Integer.parseInt(indexChunks[1]);
                    } catch (NumberFormatException e) {
                        // empty file or index with wrong data
                        logger.warning("NumberFormatException, line:" + resourceIndexChunk);
                        bytesStored = 0L;
                        resourceContentLength = -1;
                        resourceIndex.delete();
                    }
                }
            } else {
                resourceIndex.delete();
            }
            try {
                // Recreates the index, empty if it was deleted, with a new modification time that
                // marks this run as the owner.
                FileUtils.touch(resourceIndex);
            } catch (@SuppressWarnings("unused") IOException e) {
                logger.warning("Unable to create empty index file as a lock");
            }
        } else {
            // CANCEL stops run without a download. DownloaderJobAdapter reschedules the job for
            // this message.
            status = new Status(IStatus.CANCEL, Activator.PLUGIN_ID, STATUS_ERROR_LOCKED);
        }
        return status;
    }

    private boolean isResourceIndexUnlocked() {
        // Unlocked when no index exists or it is older than the lock period. Example: a 60000 ms
        // period and an index touched 30 s ago count as locked.
        boolean isResourceIndexFileUnlocked = !resourceIndex.exists();
        logger.info("Does resource index file exit: " + isResourceIndexFileUnlocked);
        if (!isResourceIndexFileUnlocked) {
            isResourceIndexFileUnlocked = (System.currentTimeMillis() - resourceIndex.lastModified()) > configurator
                    .getLockPeriod();
        }
        logger.info("isResourceFileUnlocked: " + isResourceIndexFileUnlocked);

        return isResourceIndexFileUnlocked;
    }

    /**
     * Overwrites the index with "bytesStored,contentLength" and no newline. Each write also
     * refreshes the modification time that the lock check measures.
     */
    protected void updateResourceIndex() throws IOException {
        logger.info("updateResourceIndex: " + bytesStored + "," + resourceContentLength);
        try (PrintWriter out = new PrintWriter(new FileWriter(resourceIndex))) {
            out.write(bytesStored + "," + resourceContentLength);
        }
    }

    /**
     * Gets the resource checksum from the server.
     *
     * @return {@link String} info trimmed resource checksum from the server, if
     *         exists
     */
    private String getChecksumFromServer() {
        // Example: ".../app.zip" gives the checksum URL ".../app.zip.sha256". A RestException
        // leaves the result null, and trimming removes a trailing newline that would break the
        // comparison.
        String checksumResourceUrl = resourceUrl.toString() + ".sha256";
        String checksum = null;
        try {
            checksum = Activator.getDefault().getRestService().getAsString(checksumResourceUrl);
            logger.info("server checksum = " + checksum);
        } catch (RestException e) {
            logger.warning("Unable to obtain checkum from server for " + checksumResourceUrl, e);
        }

        if (checksum != null) {
            checksum = checksum.trim();
        }

        return checksum;
    }
}
