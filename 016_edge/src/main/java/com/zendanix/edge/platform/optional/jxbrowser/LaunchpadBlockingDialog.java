/*
 * Shows a fixed-size dialog that hosts an embedded Chromium browser and loads a page built from
 * two local config properties. createDialogArea builds the URL, picks the Chromium directory, sets
 * up the engine options and creates the browser. If the URL cannot be built, a static notice page
 * is shown instead. The browser field is set only in createDialogArea, so the FrameLoadFinished
 * callback, which sets the popup opener, depends on the dialog area having been created first.
 */
package com.zendanix.edge.platform.optional.jxbrowser;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.director.Activator;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class LaunchpadBlockingDialog extends TrayDialog implements Observer<FrameLoadFinished> {

    private static ILoggerService logger = Activator.getDefault().getLoggerService();
    private JxBrowserDialog browser;

    public LaunchpadBlockingDialog() {
        // Display.getCurrent() returns null off the SWT UI thread, so this constructor must run on
        // the UI thread to find the active shell as parent.
        super(Display.getCurrent().getActiveShell());
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        IConfigService configService = Activator.getDefault().getConfigService();
        String url = null;
        try {
            // Prefix and suffix are joined with no separator, both read under the director plugin
            // id; if either key is missing, url stays null and the inline HTML page is loaded
            // further down.
            url = configService.getLocalProperty("launchpadBlockingUrlPrefix", "com.zendanix.edge.prov2.client.director") +
                configService.getLocalProperty("launchpadBlockingUrlSuffix", "com.zendanix.edge.prov2.client.director");
        } catch (ConfigKeyNotFoundException e) {
            logger.severe("Unable to build launchpad blocking url");
        }
        
        Composite area = (Composite) super.createDialogArea(parent);

        Composite compositeForBrowser = new Composite(area, SWT.NONE);
        compositeForBrowser.setLayout(new GridLayout(1, false));

        // Fills the width and takes extra horizontal space, but stays centred vertically without
        // growing in height.
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        compositeForBrowser.setLayoutData(data);

        Path jxBrowserLibsPath = Paths.get(com.zendanix.edge.platform.optional.jxbrowser.libs.Activator.getChromiumPath());

        // when a chromium copy is needed, use the shared chromium folder resolved relative to the libs installation
        Path chromiumDir = jxBrowserLibsPath;
        // Worked example: a Chromium path of /r/a/b/libs/chromium gives parent /r/a/b/libs, and
        // climbing three levels gives /r/Common/configuration/chromium/libs/chromium, so separate
        // installs that share the same libs folder name share one Chromium copy.
        if (JxBrowserDialog.isChromiumCopyNeeded()) {
            jxBrowserLibsPath = jxBrowserLibsPath.getParent();
            chromiumDir = jxBrowserLibsPath.resolve("../../../Common/configuration/chromium")
                                           .resolve(jxBrowserLibsPath.getFileName()).normalize().resolve("chromium");
        }
        // The license is read here, so a failure in LicenseReader surfaces before any browser is
        // created.
        EngineOptions.Builder builder = EngineOptions.newBuilder(JxBrowser.geDefaultBrowserType())
            .licenseKey(LicenseReader.readLicense())
            .chromiumDir(chromiumDir)
            .enableIncognito();

        // Order matters: createBrowser must come before setupProxy and any load call, and
        // assigning the field here is what on() later relies on.
        browser = new JxBrowserDialog();
        browser.createBrowser(compositeForBrowser, builder);
        browser.setupProxy();
        
        // Null means the URL lookup failed above; the HTML is passed inline, so no network is
        // needed to show it.
        if(url == null) {
            browser.loadHtml("<html><body style=\"background-color: #afb6bd;\">" + 
                    "<div class=\"box\" style=\"margin: 40px; background-color: white; padding: 100px; text-align: center;\">" + 
                        "<h1>Agency Workspace<h1>" +
                        "<h3 style=\"color: #e11b1b; border: 2px solid black; border-radius: 10px; padding: 10px;\"border>\ud83d\udeab Account configured for web access only</h3>" + 
                    "</div>" + 
                    "</body></html>");
        } else {
            browser.loadUrl(url);
        }
        
        // Returns the inner browser composite rather than the area created by super.
        return compositeForBrowser;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        // The inherited buttonBar field is returned without calling super, so this method creates
        // no buttons.
        return buttonBar;
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        return JxBrowserDialog.getBrowserInitialLocation(initialSize);
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected void configureShell(Shell newShell) {

        // The background mode and title are applied before super.configureShell runs.
        newShell.setBackgroundMode(SWT.INHERIT_NONE);
        newShell.setText(JxBrowserDialog.getBrowserTitle());
        // Tags the shell with an "id" data key, so other code can find it through getData("id").
        newShell.setData("id", "blockDialog");

        super.configureShell(newShell);
    }

    @Override
    public void on(FrameLoadFinished eventInfo) {
        // Uses the browser field set in createDialogArea; an event that arrives before the area
        // exists would have no browser to act on.
        browser.setPopupOpener();
    }
    
}
