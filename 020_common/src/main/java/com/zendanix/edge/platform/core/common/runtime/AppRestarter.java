package com.zendanix.edge.platform.core.common.runtime;

import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.common.internal.Messages;
import com.zendanix.edge.platform.core.common.utils.PlatformUtils;
import com.zendanix.edge.platform.core.sso.IProfileService;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Executes asked and application restart. There is possibility to set restart
 * was already prompted on question dialog box. It also allows to set restart
 * will be executed. Executes restart.
 */
public class AppRestarter {

    public static final String PROP_COMMANDS = "eclipse.commands";
    public static final String PROP_EXIT_DATA = "eclipse.exitdata";
    /**
     * 24 is the Eclipse exit code asking the launcher to relaunch with the command line in
     * eclipse.exitdata.
     */
    public static final String EXIT_RELAUNCH_VALUE = "24";
    public static final String PROP_EXIT_CODE = "eclipse.exitcode";

    private static AppRestarter instance = null;
    private boolean restarting = false;
    private boolean restartScheduled = false;
    private boolean userAsked = false;
    // If set to true, removes cookie arguments from the command line when doing restart
    private boolean removeCookiesEnabled = true;

    /**
     * Lazily created single instance that holds all the restart flags.
     */
    public static AppRestarter getInstance() {
        if (instance == null) {
            instance = new AppRestarter();
        }
        return instance;
    }

    /**
     * Sets user prompted the question box. Question box ask about application
     * restart.
     */
    public boolean askAndScheduleRestart(final Shell parent) {
        // The dialog is shown at most once until userAsked is reset; repeat calls return the
        // earlier answer.
        if (userAsked) {
            return restartScheduled;
        }

        final IProfileService profileService = Activator.getDefault().getProfileService();
        // In protocol-handler launches the user is only informed, and restartScheduled is left
        // unchanged.
        if ((profileService != null) && profileService.isRunByProtocolHandler()) {
            MessageDialog.openInformation(parent, Messages.pref_restart_needed_title,
                                          Messages.pref_restart_needed_body_short);
        } else {
            restartScheduled =
                    MessageDialog.openQuestion(parent, Messages.pref_restart_needed_title,
                                               Messages.pref_restart_needed_body);
        }

        userAsked = true;
        if (restartScheduled) {
            // The restart itself is performed by RestartExecutor, not within this method.
            new RestartExecutor().asyncExec();
        }
        return restartScheduled;
    }

    /**
     * Allows to schedule a restart
     */
    public void scheduleRestart() {
        // Prevents queueing a second RestartExecutor; the flag is cleared only after a restart
        // attempt.
        if (restartScheduled) {
            return;
        }

        restartScheduled = true;
        new RestartExecutor().asyncExec();
    }

    /**
     * Checks was user asked about question box restart.
     */
    public boolean isUserAlreadyAsked() {
        return userAsked;
    }

    /**
     * Checks was restart was already scheduled.
     */
    public boolean isRestartScheduled() {
        return restartScheduled;
    }

    /**
     * Clear user already asked flag.
     */
    public void clearUserAlreadyAsked() {
        userAsked = false;
    }

    /**
     * Indicates that application is being restarted at the moment..
     */
    public boolean isRestarting() {
        return restarting;
    }

    /**
     * Enables removal of cookie command line parameters during the restart.
     */
    public void setRemoveCookiesEnabled(boolean removeCookiesEnabled) {
        this.removeCookiesEnabled = removeCookiesEnabled;
    }

    /**
     * Returns true if removal of sensitive command line parameters from the
     * application is enabled.
     */
    public boolean isRemoveCookiesEnabled() {
        return removeCookiesEnabled;
    }

    /**
     * Removes sm key from eclipse.commands property to prevent showing sm on
     * command line
     */
    private void removeSmCookieFromCommandLine() {
        removeArgFromCommandLine( "edge.sm" );
    }

    /**
     * Removes srt key from eclipse.commands property to prevent showing srt on
     * command line
     */
    private void removeSrtCookieFromCommandLine() {
        removeArgFromCommandLine( "edge.srt" );
    }

    private void removeSrcIPFromCommandLine() {
        removeArgFromCommandLine( "edge.srcIP" );
    }

    /**
     * Removes atk key from eclipse.commands property to prevent showing atk on
     * command line
     */
    private void removeAtkFromCommandLine() {
        removeArgFromCommandLine( "edge.atk" );
    }

    /**
     * Removes given key from eclipse.commands property to prevent showing on
     * command line
     *
     * @param argName name of parameter which should not be available on command line
     *                after restart
     */
    private void removeArgFromCommandLine(final String argName) {
        String eclipseCommands = System.getProperty( PROP_COMMANDS );
        // Arguments are newline-separated. The removed span runs from "--name" to the next line
        // that starts with "-". Example: "-a\n--edge.sm\nX\n-b" gives argIndex 3 and nextIndex 14,
        // leaving "-a\n-b".
        final int argIndex = eclipseCommands.indexOf( "--" + argName );
        if (argIndex >= 0) {
            String subString = eclipseCommands;
            final int nextIndex = eclipseCommands.indexOf( "\n-", argIndex + 1 );
            if (nextIndex > 0) {
                // substring that does not contain sensitive data should have extra '-'
                if (nextIndex != eclipseCommands.length()) {
                    subString =
                            eclipseCommands.substring( 0,
                                                       argIndex ).concat( eclipseCommands.substring( nextIndex + 1 ) );
                }
            } else {
                // When no later argument follows, everything from this argument to the end is
                // dropped.
                subString = eclipseCommands.substring( 0, argIndex );
            }

            eclipseCommands = subString;
            // The properties are rewritten only when the argument was found.
            setEclipseCommands( eclipseCommands );
        }
    }

    /**
     * The launcher reuses eclipse.exitdata on relaunch, so it must match the cleaned
     * eclipse.commands.
     */
    private void setEclipseCommands(final String eclipseCommands) {
        System.setProperty( PROP_EXIT_CODE, EXIT_RELAUNCH_VALUE );
        System.setProperty( PROP_COMMANDS, eclipseCommands );
        System.setProperty( PROP_EXIT_DATA, eclipseCommands );
    }

    /**
     * Executes restart of application.
     */
    private class RestartExecutor extends UiThreadInvoker<Object> {

        @Override
        protected Object invoke() {
            // Set before cleanup so isRestarting reports true during shutdown; it is cleared again
            // if the restart does not happen.
            restarting = true;
            if (removeCookiesEnabled) {
                removeSmCookieFromCommandLine();
                removeSrtCookieFromCommandLine();
                removeSrcIPFromCommandLine();
                removeAtkFromCommandLine();
            } else {
                // The exit data and relaunch code are still set, so the restart keeps the
                // unmodified command line.
                setEclipseCommands( System.getProperty( PROP_COMMANDS ) );
            }

            // removeArgFromCommandLine sets the relaunch code only on a match, so single-exe
            // launches need it set here as well.
            if (EDGE_LAUNCH_MODE_SINGLE_EXE.equals( getLaunchMode() )) {
                System.setProperty( PROP_EXIT_CODE, EXIT_RELAUNCH_VALUE );
            }

            // Releases the instance location lock so the relaunched instance can acquire it.
            Platform.getInstanceLocation().release();
            final boolean restarted = PlatformUI.getWorkbench().restart();
            // A false result means the workbench kept running, so the app is not marked as
            // restarting.
            if (!restarted) {
                restarting = false;
            }

            // Both flags are reset either way, so a later askAndScheduleRestart prompts again.
            userAsked = false;
            restartScheduled = false;

            return null;
        }
    }

    public static final String EDGE_LAUNCH_MODE = "edge.launch.mode";
    public static final String EDGE_LAUNCH_MODE_SINGLE_EXE = "singleexe";

    private String getLaunchMode() {
        return PlatformUtils.getAppArgValue( EDGE_LAUNCH_MODE );
    }
}
