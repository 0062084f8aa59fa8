/*
 * Static file helpers for copying, appending a line, removing or finding a line by trimmed exact
 * match, and deleting; they report problems through the log and a boolean result rather than by
 * throwing. The LogService comes from the Activator in a static block and stays null if it was not
 * started, while every helper logs, so the bundle must be active before use. removeLine rewrites a
 * file through a sibling temporary file named hosts_spm, which is then renamed over the original.
 */
package com.zendanix.edge.platform.optional.touchpoint.util;

import com.zendanix.edge.platform.optional.touchpoint.Activator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

import org.apache.commons.io.FileUtils;
import org.osgi.service.log.LogService;

public final class FileUtil {

    private static LogService logger;

    static {
        if (Activator.getDefault() != null) {
            logger = Activator.getDefault().getLogService();
        }
    }

    private FileUtil() {
    }

    /**
     * Copies in 1 KB chunks into a created or truncated destination; a failed copy is only logged
     * and the method returns normally.
     */
    public static void copyFile(File source, File destination) {
        InputStream inStream = null;
        OutputStream outStream = null;

        try {
            inStream = new FileInputStream(source);
            outStream = new FileOutputStream(destination);

            byte[] buffer = new byte[1024];
            int length;

            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }

            logger.log(LogService.LOG_DEBUG, "File was copying successfully!");

        } catch (IOException e) {
            logger.log(LogService.LOG_ERROR, "File can't be copied", e);

        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                logger.log(LogService.LOG_WARNING, "Stream can't be closed properly", e);
            }
        }
    }

    /**
     * Returns true once the text and a trailing separator have been written; result is set before
     * the writer closes, so an IOException on close is logged without changing it.
     */
    public static boolean appendText(File file, String toAppend) {
        boolean result = false;
        Writer output = null;
        try {
            // Append mode creates a missing file, so the end-of-file check then sees it empty and
            // writes no leading separator.
            output = new BufferedWriter(new FileWriter(file, true));

            // A file holding "a\nb" with no final newline gets a separator first, leaving "a", "b"
            // and the appended text on separate lines.
            if (!isLineSeparatorAtTheEndOfFile(file)) {
                output.write(System.getProperty("line.separator"));
            }
            output.write(toAppend);
            output.write(System.getProperty("line.separator"));

            result = true;
        } catch (IOException e) {
            logger.log(LogService.LOG_WARNING, "Could not append text to the file", e);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                logger.log(LogService.LOG_WARNING, "Output stream can't be closed properly", e);
            }
        }
        return result;
    }

    /**
     * Reads the whole file only to inspect its last byte; an empty file counts as ending with a
     * separator, and either '\n' or '\r' qualifies.
     */
    private static boolean isLineSeparatorAtTheEndOfFile(File file) throws IOException {
        byte[] bytes = FileUtils.readFileToByteArray(file);
        final int len = bytes.length;
        if (len == 0) {
            return true;
        }
        final byte lastByte = bytes[len - 1];
        if (lastByte == '\n' || lastByte == '\r') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lines whose trimmed text equals lineToRemove are dropped: "alpha beta" also drops "  alpha
     * beta  " but not "alpha  beta". Kept lines keep their original spacing and end with the
     * platform separator.
     */
    public static boolean removeLine(File file, String lineToRemove) {
        boolean status = false;

        String parent = file.getParent();

        // The temporary file is a sibling of the target so the final rename stays in the same
        // directory; for a bare file name getParent is null and it lands in the working directory.
        File tempFile = new File(parent, "hosts_spm");

        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            writer = new BufferedWriter(new FileWriter(tempFile));

            String currentLine;

            while ((currentLine = reader.readLine()) != null) {
                String trimmedLine = currentLine.trim();
                if (trimmedLine.equals(lineToRemove)) continue;
                writer.write(currentLine);
                writer.write(System.getProperty("line.separator"));
            }
        } catch (FileNotFoundException ex) {

            logger.log(LogService.LOG_WARNING, "FileNotFoundException occured", ex);
            // On a read or write error the original is left untouched and false is returned; the
            // finally block still closes both streams.
            return status;
        } catch (IOException ex) {
            logger.log(LogService.LOG_WARNING, "IOException occured", ex);
            return status;
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException ex) {
                logger.log(LogService.LOG_WARNING, "IOException occured during closing reader", ex);
            }
            try {
                if (writer != null) writer.close();
            } catch (IOException ex) {
                logger.log(LogService.LOG_WARNING, "IOException occured during closing writer", ex);
            }
        }

        // The original is deleted before the rename because File.renameTo is not guaranteed to
        // replace an existing file; the returned status reflects only the rename.
        file.delete();
        status = tempFile.renameTo(file);
        logger.log(LogService.LOG_INFO, "File: " + tempFile.getAbsolutePath() + " rename to: " + file.getAbsolutePath() + " status: " + status);
        return status;
    }

    /**
     * Returns true at the first line whose trimmed text equals lineToCheck; a missing or
     * unreadable file gives false after a warning.
     */
    public static boolean containsText(File file, String lineToCheck) {
        boolean status = false;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));


            String currentLine;

            while ((currentLine = reader.readLine()) != null) {
                String trimmedLine = currentLine.trim();
                if (trimmedLine.equals(lineToCheck)) {
                    logger.log(LogService.LOG_DEBUG, file.getAbsolutePath() + " contains: " + lineToCheck);
                    status = true;
                    break;
                }
            }
            if (status == false) logger.log(LogService.LOG_DEBUG, file.getAbsolutePath() + " doesn't contain: " + lineToCheck);
        } catch (FileNotFoundException ex) {
            logger.log(LogService.LOG_WARNING, "FileNotFoundException occured", ex);
        } catch (IOException ex) {
            logger.log(LogService.LOG_WARNING, "IOException occured", ex);
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException ex) {
                logger.log(LogService.LOG_WARNING, "IOException occured during closing reader", ex);
            }
        }
        return status;
    }

    /**
     * Failure to delete is only logged at debug level; callers get no result.
     */
    public static void deleteFile(File file) {
        boolean deleteResult = file.delete();
        logger.log(LogService.LOG_DEBUG, "Status of deleting file: " + file + " is: " + deleteResult);
    }
}
