/*
 * Preference page whose settings sit behind a lock button. The page starts locked. Clicking the
 * button while locked unlocks it only if showAuthenticateDialog returns true, and clicking it
 * while unlocked relocks it. Subclasses supply the secured controls and the lockContent,
 * unlockContent, clearMain and okAction hooks. OK and Apply both reach performOk, which saves
 * through okAction only while unlocked and relocks on success. Listeners on both buttons remember
 * the last one clicked so forceOkOrApply can replay it.
 */
package com.zendanix.edge.platform.core.common.preferences;

import com.zendanix.edge.platform.core.common.Activator;
import com.zendanix.edge.platform.core.errors.PreferencesErrorComposite;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;

import java.lang.reflect.Method;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public abstract class SecurePreferencePage extends AbstractAutoApplyPage {
	protected static final ILoggerService logger = Activator.getDefault()
			.getLoggerService();

	private static final String IMAGES_UNLOCK = "images/unlock.png";
	private static final String IMAGES_LOCK = "images/lock.png";

	/**
	 * Starts true, and performCancel sets it back to true.
	 */
	private boolean lockStatus = true;
	private String reminderText = "";
	protected PreferencesErrorComposite errorComposite;
	protected Button lockButton;

	protected Label lockLabel;
	
	

	private boolean hasDefaultsButton = false;

	public boolean isHasDefaultsButton() {

		return hasDefaultsButton;
	}

	public void setHasDefaultsButton(boolean hasDefaultsButton) {
		this.hasDefaultsButton = hasDefaultsButton;
	}

	@Override
	protected final Control createContents(Composite parent) {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;

		Composite wrap = new Composite(parent, SWT.NONE);
		wrap.setLayout(layout);
		wrap.setLayoutData(new GridData(GridData.FILL_BOTH));

		errorComposite = new PreferencesErrorComposite(wrap);
		GridData erData = new GridData(GridData.FILL_HORIZONTAL);
		// While excluded, the error area takes no space in the grid layout.
		erData.exclude = true;
		errorComposite.setLayoutData(erData);
		// The page's parent must sit two levels inside a ScrolledComposite, or this cast throws
		// ClassCastException.
		errorComposite
				.setScrolledComposite((ScrolledComposite) parent.getParent()
						.getParent());

		createLockContents(wrap);

		createSecuredContents(wrap);

		applyDialogFont(wrap);

		getOkButton().addSelectionListener(new ButtonReferenceReplicator());

		return wrap;
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// The Apply button is built by super.createControl, so its listener is added here, and
		// Apply starts disabled.
		getApplyButton().addSelectionListener(new ButtonReferenceReplicator());
		enableApplyButton(false);
		updateButtons();
	}

	/**
	 * Hook run after the page and its buttons exist; empty by default.
	 */
	protected void updateButtons() {

	}

	public final void enableApplyButton(boolean enabled) {
		getApplyButton().setEnabled(enabled);
	}

	private void createLockContents(Composite parent) {
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;

		Composite lockComposite = new Composite(parent, SWT.NONE);
		lockComposite.setLayout(layout);
		lockComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		lockButton = new Button(lockComposite, SWT.PUSH);
		lockButton.setImage(Activator.getDefault().getDisposableImage(IMAGES_LOCK));
		lockButton.addSelectionListener(new LockSelectionListener());
		// Lets code that holds only the button reach its page through the "pref_page" key.
		lockButton.setData("pref_page", this);

		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.widthHint = 150;

		lockLabel = new Label(lockComposite, SWT.WRAP);
		lockLabel.setLayoutData(layoutData);
		lockLabel.setText(reminderText);
	}

	/**
	 * Does nothing until createLockContents has made the button. Otherwise it relocks even when
	 * already locked: Apply is disabled and errors are hidden before the subclass locks and clears
	 * its fields.
	 */
	public final void lock() {
		if (lockButton != null) {
			this.lockStatus = true;
			lockButton.setImage(Activator.getDefault().getDisposableImage(IMAGES_LOCK));
			
			Button b = getApplyButton();
			if (b != null) {
				b.setEnabled(false);
			}
	
			errorComposite.hideErrors();
			
			this.lockContent();
			
			this.clearMain();
		}
	}

	/**
	 * Acts only when locked and does not re-enable Apply. It uses lockButton without a null check,
	 * so it needs createContents to have run.
	 */
	public final void unlock() {
		if (lockStatus) { //only when it's locked
			this.lockStatus = false;
			lockButton.setImage(Activator.getDefault().getDisposableImage(IMAGES_UNLOCK));
			errorComposite.hideErrors();
			unlockContent();
		}
	}

	protected abstract void clearMain();

	protected abstract void lockContent();

	protected abstract void unlockContent();

	protected abstract boolean okAction();

	/**
	 * Returns true if it is possible to perform ok action when form is locked
	 */
	protected boolean okActionLocked() {
		return true;
	}

	protected abstract void createSecuredContents(Composite parent);

	public String getReminderText() {
		return reminderText;
	}

	public void setReminderText(String reminderText) {
		this.reminderText = reminderText;
	}

	public abstract boolean showAuthenticateDialog();

	private class LockSelectionListener implements SelectionListener {

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// Authentication is asked only on the way to unlocking; a failed dialog returns early
			// and leaves the page locked.
			if (isLockStatus()) {
				//if we have to ask for pwd but we don't provide the right one - don't unlock
				if (!showAuthenticateDialog()) {
					return;
				}
			}
			if (!isLockStatus()) {
				lock();
			} else {
				unlock();
			}
		}

	}

	@Override
	public final boolean performCancel() {
		additionalCancelAction();
		setLockStatus(true);
		return super.performCancel();
	}

	protected void additionalCancelAction() {
	}

	private void noDefaultsButton() {
		if (getDefaultsButton() != null) {
			getDefaultsButton().setVisible(false);
		}
	}

	@Override
	public void setVisible(boolean visible) {

		// Each show or hide reapplies the stored state, so a page left unlocked comes back
		// unlocked, while a cancelled one comes back locked.
		if (isLockStatus()) {
			lock();
		} else {
			unlock();
		}

		if (!hasDefaultsButton) {
			noDefaultsButton();
		}

		super.setVisible(visible);
	}

	@Override
	public final boolean performOk() {
		// While locked nothing is saved, and the default okActionLocked of true lets the dialog
		// close anyway.
		if(isLockStatus() || lockStatus) {
			return okActionLocked();
		}

		boolean ok = okAction();
		if(ok) {
			lock();
		}

		return ok;
	}

	private Button getOkButton() {
		Button b = null;
		IPreferencePageContainer container = getContainer();
		try {

			// getMethod finds only a public getButton(int); any failure is logged and null is
			// returned.
			Method m = container.getClass().getMethod("getButton", new Class[] {int.class});
			b = (Button) m.invoke(container, new Object[] {IDialogConstants.OK_ID });
		} catch (Exception e) {
			logger.throwing(e);
		}
		return b;
	}

	/**
	 * Last OK or Apply button clicked; null until one is clicked.
	 */
	private Button lastClickedButton;

	private class ButtonReferenceReplicator extends SelectionAdapter {
		@Override
		public void widgetSelected(SelectionEvent e) {
			if (e.getSource() instanceof Button) {
				lastClickedButton = (Button) e.getSource();
			}
		}
	}

	protected void forceOkOrApply() {
		// Queued with asyncExec instead of running inline. Sending Selection to the stored button
		// runs its listeners as if it were clicked again, and nothing happens if no button was
		// clicked yet.
		new UiThreadInvoker<Boolean>() {
			@Override
			protected Boolean invoke() {
				if (lastClickedButton != null) {
					Event e = new Event();
					e.widget = lastClickedButton;
					lastClickedButton.notifyListeners(SWT.Selection, e);
				}
				return true;
			}
		}.asyncExec();
	}

	public boolean isLockStatus() {
		return lockStatus;
	}

	public void setLockStatus(boolean lockStatus) {
		this.lockStatus = lockStatus;
	}

}
