package com.zendanix.edge.platform.optional.webkit.internal;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This class handles the display of the file dialog box when the user wants to
 * save the webpage.
 * <p>
 * It contains the file filtering for the page extension types. If the chosen
 * file has an ".html" or ".htm" extension, then both the html file and an
 * associated resources folder are saved.
 */
public class SaveAsFileDialog {
    /**
     * Callback interface that gets invoked after the file dialog opens and user
     * selects the folder+filename.
     */
    public interface SavePageWrapper {
        /**
         * This callback is invoked after the user has chosen a file in the
         * file dialog.
         *
         * @param filePath
         *            the system path name the user entered
         * @param resourcesDirectoryPath
         *            the resources folder system path for saving the resources
         * @param isCompleteWebpage
         *            indicates whether the prompted selected file should be
         *            saved as complete webpage (html and resources)
         *
         * @return <code>true</code> if the file was saved successfully
         */
        boolean execute(String filePath, String resourcesDirectoryPath,
                boolean isCompleteWebpage);
    }

    private FileDialog fileDialog;

    /**
     * Constructor for {@link SaveAsFileDialog}.
     *
     * @param parent
     *            Swt {@link Shell} as the file dialog's parent.
     */
    public SaveAsFileDialog(Shell parent) {
        fileDialog = new FileDialog(parent, SWT.SAVE);
    }

    /**
     * Displays the file dialog, prefilled from the source URL, and prompts the
     * user for the file name. Then that callback gets invoked.
     *
     * @param url
     *            the source URL
     * @param wrapper
     *            the wrapper handler
     */
    public void saveAs(String url, SavePageWrapper wrapper) {
        setUpFileDialog(url);
        // The dialog opens later on the UI thread. saveAs returns before the user chooses, and the
        // callback runs asynchronously.
        Display.getDefault().asyncExec(() -> {
            String saveFile = fileDialog.open();
            // A null result means the dialog was cancelled, and then the callback is never
            // invoked.
            if (saveFile != null) {
                String hostName;
                try {
                    hostName = new URL(url).getHost();
                } catch (MalformedURLException e) {
                    // A URL that cannot be parsed gives an empty host, so the folder name is just
                    // "_resources".
                    hostName = "";
                }
                //Get source file directory path
                Path filePath = Paths.get(saveFile);
                // Build resources directory path
                Path dirPath = Paths.get(filePath.getParent().toString(),
                        hostName + "_resources");
                // Example: saving as /out/page.HTM from a URL with host h gives /out/h_resources
                // and extension "htm", which means a complete-page save.
                String ext = getFileExtension(filePath.toString());
                wrapper.execute(filePath.toString(), dirPath.toString(),
                        saveAsCompletePage(ext));
            }
        });
    }

    /*
     * Sets up the file dialog box options such as the default filename,
     * the initial file location to save to, and file type filtering.
     */
    private void setUpFileDialog(String url) {
        String fileName = "";
        try {
            URL urlToSave = new URL(url);
            String urlPath = urlToSave.getPath();
            if (urlToSave.getProtocol().equals("file")) {
                // Drops the leading slash of a file URL path, e.g. /C:/dir/a.html becomes
                // C:/dir/a.html, so Paths.get accepts the drive form.
                urlPath = urlPath.substring(1);
            }
            Path fileNamePath = Paths.get(urlPath);
            // A root path such as / has no name elements, so fileName stays empty.
            if (fileNamePath.getNameCount() > 0) {
                fileName = fileNamePath.getFileName().toString();
            }
        } catch (MalformedURLException ex) {
            //fileName remains blank
        }
        String ext = getFileExtension(fileName);
        // With no extension the filter defaults to *.html; report.PDF gives *.pdf.
        String extFilter = (ext.length() == 0) ? ("*.html") : ("*." + ext);
        fileDialog.setFileName(fileName);
        fileDialog.setFilterNames(new String[] { extFilter, "*.*" });
        fileDialog.setFilterExtensions(new String[] { extFilter, "*.*" });

        // set initial directory
        String homefolder = System.getProperty("user.home");
        fileDialog.setFilterPath(homefolder);
    }

    private String getFileExtension(String fileName) {
        // Uses the last dot, so a.tar.gz gives "gz". A name without a dot gives an empty string.
        int i = fileName.lastIndexOf('.');
        if (i >= 0) {
            return fileName.substring(i + 1).toLowerCase();
        }
        return "";
    }

    private boolean saveAsCompletePage(String ext) {
        // Extensions arrive lowercased, so .HTML also counts as a complete page.
        if (ext.equals("html") || ext.equals("htm")) {
            return true;
        }
        return false;
    }
}
