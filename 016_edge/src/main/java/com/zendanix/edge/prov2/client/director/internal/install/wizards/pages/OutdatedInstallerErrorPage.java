/*
 * Replaces the ErrorPage view with a fixed message and a clickable link for getting a newer
 * installer. InstallPage chooses this page when the server answers 404 with the invalid-request
 * code. The link target comes from two local config properties, a shared prefix and a suffix keyed
 * by the profile's launcher branding. If either key is missing, a built-in default is used.
 */
package com.zendanix.edge.prov2.client.director.internal.install.wizards.pages;

import com.zendanix.edge.platform.core.config.IConfigService;
import com.zendanix.edge.platform.core.config.base.ConfigKeyNotFoundException;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.prov2.client.director.Activator;
import com.zendanix.edge.prov2.client.director.internal.Messages;
import com.zendanix.edge.prov2.client.p2.ProvisioningProfile;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * Wizard page shown in case where metadata repository retrieval fails with 404 and the response contains ERR.2SG.CLIENT.INVALID_REQUEST, i.e. the installer version is too old and a new installer should be obtained from the installer page.
 * 
 */
public class OutdatedInstallerErrorPage extends ErrorPage {

	private static final ILoggerService logger = Activator.getDefault().getLoggerService();
	/**
	 * Config key for the first half of the installer address, shared by all brandings.
	 */
	private static String INSTALLER_URL_PREFIX = "installer.url.prefix";
	/**
	 * Format for the branding-specific key; the branding value fills %s.
	 */
	private static String INSTALLER_URL_SUFFIX_FORMAT = "installer.url.suffix.%s";
	/**
	 * Markup for Link: the first %s is the link target and the second is the visible text.
	 */
	private static String INSTALLER_LINK_FORMAT = "<a href=\"%s\">%s</a>";
	/**
	 * Fallback target, used when either config key cannot be found.
	 */
	private static String DEFAULT_INSTALLER_PAGE = "https://www.vendor.example/products/installer/";

	public OutdatedInstallerErrorPage(ProvisioningProfile provisioningProfile, IWizard wizard, IStatus status, String title) {
		super(provisioningProfile, wizard, status, title);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout());

		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.widthHint = 150;
		StyledText descriptionText = new StyledText(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		descriptionText.setLayoutData(layoutData);
		descriptionText.setText(Messages.launcher_profile_installation_outdated_installer_error_text);
		descriptionText.setCaret(null); // Don't put cursor in text widget.
		descriptionText.setBackground(container.getBackground());
		descriptionText.setData("id", "launcherOutdatedInstallerErrorDescription");

		Link link = new Link(container, SWT.NONE);
		link.setLayoutData(layoutData);
		link.setBackground(container.getBackground());
		link.setData("id", "launcherOutdatedInstallerErrorLink");
		// Read once, when the page is built, and made final so the listener below can use it.
		final String url = readInstallerUrl();
		link.setText(String.format(INSTALLER_LINK_FORMAT, url, Messages.launcher_profile_installation_outdated_installer_error_link_text));
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Program.launch passes the address to the operating system's default handler,
				// usually the web browser.
				Program.launch(url);
			}
		});

		setControl(container);
		setPageComplete(true);
	}

	private String readInstallerUrl() {
		String installerUrl = DEFAULT_INSTALLER_PAGE;
		// For example, branding "abc" gives the key "installer.url.suffix.abc".
		String suffixKey = String.format(INSTALLER_URL_SUFFIX_FORMAT, getProvisioningProfile().getLauncherBranding());
		try {
			IConfigService configService = Activator.getDefault().getConfigService();
			// The two values are joined only after both lookups succeed, so one missing key leaves
			// the default fully in place and never half of a URL.
			installerUrl = configService.getLocalProperty(INSTALLER_URL_PREFIX, "com.zendanix.edge.prov2.client.director") + configService.getLocalProperty(suffixKey, "com.zendanix.edge.prov2.client.director");
		}
		catch(ConfigKeyNotFoundException e) {
			// The failure is logged as a warning and the page still shows a link, using the
			// default.
			logger.warning(String.format("Unable to find CM properties for keys: %s or/and %s.", INSTALLER_URL_PREFIX, suffixKey), e);
		}
		return installerUrl;
	}
}
