package com.zendanix.edge.platform.core.wizard.internal;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.dialogs.MySabreWizardDialog;
import com.zendanix.edge.platform.core.wizard.Activator;
import com.zendanix.edge.platform.core.wizard.IContributorWizardPage;
import com.zendanix.edge.platform.core.wizard.IWizardFinishable;
import com.zendanix.edge.platform.core.wizard.IWizardOmitable;
import com.zendanix.edge.platform.core.wizard.IWizardService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Control;

/**
 * Extendable wizard service. We can add every type of page to this wizard adding contributor to
 * {@link Activator#EXTENSION_POINT_ID}
 * 
 * (see {@link IContributorWizardPage})
 * 
 */
public class WizardService extends Wizard implements IWizardService {

	/**
	 * Orders by ascending numeric priority, e.g. "5" before "10". A missing (null) or non-numeric
	 * priority makes parseInt throw, and that entry sorts ahead.
	 */
	private class PrioritiesComparator implements Comparator<PriorityAndPage> {
		public int compare(PriorityAndPage pp1, PriorityAndPage pp2) {
			int s1int = 0;
			int s2int = 0;
			try {
				s1int = Integer.parseInt(pp1.getPriority());
			} catch (NumberFormatException e) {
				logger.warning(pp1 + " is not valid page contributor priority.");
				return -1;
			}
			try {
				s2int = Integer.parseInt(pp2.getPriority());
			} catch (NumberFormatException e) {
				logger.warning(pp2 + " is not valid page contributor priority.");
				return 1;
			}
			return s1int - s2int;
		}
	}

	/**
	 * Needs Activator.start to have run first, or getDefault() returns null when this class loads.
	 */
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	private List<PriorityAndPage> prioritiesAndPages;


	private IWizardPage welcomePage;
	
	private MySabreWizardDialog wDialog;

	private class PriorityAndPage {
		private String priority;
		private IContributorWizardPage contributorPage;

		public IContributorWizardPage getContributorPage() {
			return contributorPage;
		}

		public String getPriority() {
			return priority;
		}

		public PriorityAndPage(String p, IContributorWizardPage c) {
			priority = p;
			contributorPage = c;
		}
	}

	public void showWizardIfNeeded(IWizardPage welcomePage) {
		// Kept for addPages, which runs when the dialog builds its pages, after
		// checkIfWizardNeeded has filled the page list.
		this.welcomePage = welcomePage;
		if (checkIfWizardNeeded()) {
			setWindowTitle(Messages.app_name);
			wDialog = new MySabreWizardDialog(null, this);
			wDialog.addPageChangedListener(new IPageChangedListener() {
				public void pageChanged(PageChangedEvent event) {
					// Only the page with exactly this name gets its control focused on arrival.
					if (wDialog.getCurrentPage().getName().equals("Emulator Configuration")) {
						Control control=  wDialog.getCurrentPage().getControl();
						control.setFocus();
					}
					
				}
			});
			wDialog.open();
		}
	}

	/**
	 * Rebuilds the page list on every call. A contributor that cannot be created is logged and
	 * skipped. No contributors, or none needing a page, gives false and no dialog.
	 */
	private boolean checkIfWizardNeeded() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = reg.getExtensionPoint(Activator.EXTENSION_POINT_ID);
		IExtension[] extensions = extensionPoint.getExtensions();
		prioritiesAndPages = new ArrayList<PriorityAndPage>();
		boolean wizardNeeded = false;
		for (IExtension extension : extensions) {
			IConfigurationElement[] cElements = extension.getConfigurationElements();
			for (IConfigurationElement cElement : cElements) {
				IContributorWizardPage contributor;
				try {
					contributor = (IContributorWizardPage) cElement.createExecutableExtension("class");
					boolean thisWizardPageNeeded = contributor.isWizardPageNeeded();
					if (thisWizardPageNeeded) {
						String priority = cElement.getAttribute("priority");
						prioritiesAndPages.add(new PriorityAndPage(priority, contributor));
					}
					// The loop keeps going after the first needed page so that every needed page
					// is collected.
					wizardNeeded = wizardNeeded || thisWizardPageNeeded;
				} catch (CoreException e) {
					logger.warning("Problem with creating executable extension.", e);
				}
			}
		}
		return wizardNeeded;
	}

	@Override
	public boolean performFinish() {
		boolean finish = true;
		for (IWizardPage page : getPages()) {

			if (page instanceof IWizardFinishable) {
				// The right side is always evaluated, so every finishable page is notified even
				// after one returns false.
				finish &= ((IWizardFinishable) page).onWizardFinish();
			}

		}
		return finish;
	}

	@Override
	public boolean canFinish() {
		IWizardPage currentPage = getContainer().getCurrentPage();
		if (super.canFinish()) {
			// Finish is offered only where Next is not, so finishing happens on the last reachable
			// page.
			if (currentPage.canFlipToNextPage()) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean performCancel() {
		logger.info("Closing application on wizard canceling");
		// Cancelling ends the whole application, so the return is never reached.
		System.exit(0);
		return true;
	}

	@Override
	public void addPages() {
		if (welcomePage != null) {
			addPage(welcomePage);
		}

		// Sorted after the welcome page is added, so the welcome page stays first whatever the
		// priorities.
		Collections.sort(prioritiesAndPages, new PrioritiesComparator());
		for (PriorityAndPage pp : prioritiesAndPages) {
			IContributorWizardPage contributor = pp.getContributorPage();
			addPage(contributor.contributeWizardPage());
		}

	}

	// Skips forward over pages that ask to be omitted
	@Override
	public IWizardPage getNextPage(IWizardPage page) {

		boolean checkNext = false;
		IWizardPage nextPage = null;
		while (true) {
			// Walks forward past omitted pages. Null, meaning no Next, results if every remaining
			// page is omitted.
			nextPage = super.getNextPage(page);
			if (nextPage == null) {
				break;
			}
			if (nextPage instanceof IWizardOmitable) {
				checkNext = ((IWizardOmitable) nextPage).omit();
				if (!checkNext) {
					break;
				}
			} else {
				break;
			}
			page = nextPage;
		}
		return nextPage;
	}

	// Skips backward over pages that ask to be omitted
	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		boolean checkPrevious = false;
		IWizardPage previousPage = null;
		while (true) {
			// Same walk backwards. Null results if every earlier page is omitted.
			previousPage = super.getPreviousPage(page);
			if (previousPage == null) {
				break;
			}
			if (previousPage instanceof IWizardOmitable) {
				checkPrevious = ((IWizardOmitable) previousPage).omit();
				if (!checkPrevious) {
					break;
				}
			} else {
				break;
			}
			page = previousPage;
		}
		return previousPage;
	}
}
