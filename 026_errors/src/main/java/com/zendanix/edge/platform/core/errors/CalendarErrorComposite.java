package com.zendanix.edge.platform.core.errors;

import com.zendanix.edge.platform.core.branding.IBrandingService;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CalendarErrorComposite extends ErrorComposite {

    // Holds a reference to the Calendar composite in order to retrieve its width
    private Composite calendarComposite;

    public CalendarErrorComposite(Composite parent) {
        super(parent);

        // Replaces the large icon set by the base constructor with the small one, disposing the
        // replaced image first.
        IBrandingService branding = Activator.getDefault().getBrandingService();
        if (errorImg != null && !errorImg.isDisposed()) {
            errorImg.dispose();
        }
        errorImg = branding.getImage("error_small_icon");
        // calendarError is released by ErrorComposite.dispose.
        calendarError = branding.getFont("calendar_error");

        errorsLabel.setFont(calendarError);

        GridLayout layout = (GridLayout) this.getLayout();
        // Removes the top and bottom spacing of the outer panel.
        layout.marginBottom = 0;
        layout.marginHeight = 0;

        layout = (GridLayout) main.getLayout();
        layout.marginBottom = 0;
    }

    /**
     * Does nothing, so icons, text and panel all stay as they are.
     */
    public void hideErrors() {
    }

    public void showErrors() {
        // setCalendarComposite must be called first. The panel width is copied from the calendar
        // composite's current size.
        prepareErrorMessage();
        // Panel's layout data
        GridData data = (GridData) this.getLayoutData();
        // Set the panel to calendar's composite width
        data.widthHint = calendarComposite.getSize().x;
        // Layout the parent's tree
        this.getParent().layout(true, true);
        // Redraw the shell
        getShell().redraw();
        // Re-pack it in order to fill the created space
        getShell().pack();
        // Layout the parent's tree again
        this.getParent().layout(true, true);
    }

    public void setCalendarComposite(Composite calendarComposite) {
        this.calendarComposite = calendarComposite;
    }

}
