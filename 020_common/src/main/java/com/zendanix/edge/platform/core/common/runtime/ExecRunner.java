package com.zendanix.edge.platform.core.common.runtime;

import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import org.eclipse.swt.program.Program;

/**
 * Example of use:
 *
 * ExecRunner launch = new ExecRunner( "www.google.com" ); launch.exec();
 *
 * Parameters are not supported; a runner created with non-empty parameters
 * only logs a warning and launches nothing.
 */
public class ExecRunner {

    private static final ILoggerService logger = Activator.getDefault().getLoggerService();
    private String fileName = null;
    private String params = null;

    public ExecRunner(String exeStr) {
        this.fileName = exeStr;
    }

    public ExecRunner(String strFileName, String strParams) {
        this.fileName = strFileName;
        this.params = strParams;
    }

    /**
     * The result of launch is discarded; callers that need to know about success should call
     * launch directly.
     */
    public void exec() {

        logger.fine( "Executing application " + fileName );

        launch();
    }

    public boolean launch() {

        boolean result = false;

        // Only null or empty parameters allow a launch; otherwise false is returned without
        // starting anything.
        if ((params != null) && !params.equalsIgnoreCase( "" )) {
            logger.warning( "No params support in ExecRunner" );
        } else {
            // SWT opens the file or URL with the platform's associated program, using null as the
            // working directory.
            result = Program.launch( fileName, null );
        }

        return result;

    }
}
