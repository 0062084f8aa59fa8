/*
 * Abstract error panel: a bordered box with an error icon beside a column holding the joined error
 * lines above the joined solution lines, coloured and set in fonts from the branding service.
 * Callers fill the error and solution lists and the error fields, then a subclass's showErrors
 * calls prepareErrorMessage. That call fills the labels, attaches an IconPainter to each flagged
 * field, and makes the panel visible and included in its parent's layout. Hiding goes through
 * clearErrors, which detaches the painters, empties the field list and excludes the panel again.
 * The panel starts hidden, and it disposes itself together with its branding resources when its
 * parent is disposed.
 */
package com.zendanix.edge.platform.core.errors;

import com.zendanix.edge.platform.core.branding.IBrandingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class ErrorComposite extends Composite {

    private static final String ERROR_BORDER_COLOR = "error_border";
    private static final String ERROR_FOREGROUND_COLOR = "error_fg";
    private static final String ERROR_BACKGROUND_COLOR = "error_bg";
    private static String HEADER_ERROR_FONT = "header_error";
    private static String BODY_ERROR_FONT = "body_error";

    // Width hint for the labels (0 means none)
    private int defaultWidth = 0;

    // Holds the label for the errors that occurred during validation.
    protected Composite textWrap;
    /**
     * Shows the error list one entry per line, in the header font.
     */
    protected Label errorsLabel;

    // Error icon and the label for the solutions to the errors that occurred during validation.
    protected Label image;
    /**
     * Shows the solution list one entry per line, in the body font.
     */
    protected Label solutionsLabel;
    /**
     * Two-column inner box holding the icon label and textWrap; its bounds are what the
     * BorderPainter outlines.
     */
    protected Composite main;

    protected Color background;
    protected Color border;
    protected Color foreground;
    private Font headerFont;
    private Font bodyFont;
    /**
     * Set only by a subclass, which is why dispose releases it only when non-null.
     */
    protected Font calendarError;
    /**
     * A subclass may dispose and replace this after construction; prepareErrorMessage sets
     * whatever instance is held here on the icon label.
     */
    Image errorImg;

    // List of solutions
    List<String> solutionsList;

    // List of errors
    List<String> errorsList;

    // List of error fields
    List<Control> errorFields = new ArrayList<Control>();

    // Map of the paint listeners for the error field icons
    Map<Control, IconPainter> paintListeners = new HashMap<Control, IconPainter>();

    // Border painter
    protected BorderPainter listener;

    /**
     * The constructor builds all content, so the Activator must already be started and its
     * branding service available.
     */
    public ErrorComposite(Composite parent) {
        super(parent, SWT.NONE);
        // Dispose listener
        parent.addDisposeListener(new DisposeListener());
        createContent();
    }

    private void createContent() {
        // The outer one-column grid has a one-pixel left margin, leaving room on that side for the
        // border painted around main.
        GridLayout layout = new GridLayout(1, false);
        layout.marginLeft = 1;
        layout.marginBottom = 0;
        layout.marginRight = 5;
        layout.marginTop = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);

        main = new Composite(this, SWT.NONE);

        layout = new GridLayout(2, false);
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        main.setLayout(layout);
        main.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // border is still null at this point; setupColors later passes the branding colour to the
        // painter through setColor.
        listener = new BorderPainter(border, main);
        addPaintListener(listener);

        // The image label is created first so it takes main's first column, and the title comes
        // before the text so errors sit above solutions. Colours and fonts are set last because
        // they touch all of these labels.
        createImage();
        createTextWrap();
        createTitle();
        createText();
        setupColors();
        setupFonts();

        errorImg = Activator.getDefault().getBrandingService().getImage("error_icon");

        // The panel starts hidden and excluded from the parent's grid, so it takes no space until
        // prepareErrorMessage reverses both.
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        setVisible(false);
        layoutData.exclude = true;
        setLayoutData(layoutData);
    }

    private void createText() {
        solutionsLabel = new Label(textWrap, SWT.WRAP);
        solutionsLabel.setLayoutData(getLabelLayoutData());
    }

    private void createTitle() {
        errorsLabel = new Label(textWrap, SWT.WRAP);
        errorsLabel.setLayoutData(getLabelLayoutData());
    }

    private void createTextWrap() {
        this.textWrap = new Composite(main, SWT.NONE);

        GridLayout layout = new GridLayout(1, false);
        layout.marginLeft = 0;
        layout.marginBottom = 0;
        layout.marginRight = 0;
        layout.marginTop = 0;

        textWrap.setLayout(layout);
        textWrap.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    private void createImage() {
        image = new Label(main, SWT.WRAP);
        image.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
    }

    private void setupColors() {
        IBrandingService branding = Activator.getDefault().getBrandingService();
        background = branding.getColor(ERROR_BACKGROUND_COLOR);
        foreground = branding.getColor(ERROR_FOREGROUND_COLOR);
        border = branding.getColor(ERROR_BORDER_COLOR);

        errorsLabel.setBackground(background);
        errorsLabel.setForeground(foreground);
        image.setBackground(background);
        solutionsLabel.setBackground(background);
        solutionsLabel.setForeground(foreground);
        textWrap.setBackground(background);
        main.setBackground(background);

        listener.setColor(border);
    }

    private void setupFonts() {
        IBrandingService branding = Activator.getDefault().getBrandingService();
        this.headerFont = branding.getFont(HEADER_ERROR_FONT);
        this.bodyFont = branding.getFont(BODY_ERROR_FONT);

        errorsLabel.setFont(headerFont);
        solutionsLabel.setFont(bodyFont);
    }

    /**
     * Each label gets its own GridData because prepareErrorMessage and excludeIfEmpty change
     * widthHint and exclude per label.
     */
    private GridData getLabelLayoutData() {
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        return data;
    }

    /**
     * Subclasses call this first in showErrors and then relay out or resize in their own way.
     */
    protected void prepareErrorMessage() {
        // Paint error icons on the fields specified
        if (this.errorFields.size() > 0) {
            for (Control item : errorFields) {
                // A painter left from an earlier call is removed before a new one is added, so
                // repeated calls or duplicate fields still leave one painter per control.
                IconPainter previous = paintListeners.get(item);
                if (previous != null) {
                    item.getParent().removePaintListener(previous);
                    item.removeControlListener(previous);
                }
                IconPainter painter = new IconPainter(item);
                item.getParent().addPaintListener(painter);
                item.addControlListener(painter);
                paintListeners.put(item, painter);
                // The parent is redrawn so the icon appears without waiting for another paint.
                item.getParent().redraw();
            }
        }
        // Join the errors, one per line
        String errorsText = "";
        if (errorsList != null && errorsList.size() > 0) {
            for (String item : errorsList) {
                errorsText += item + "\n";
            }
            // This drops the trailing newline, so ["A", "B"] builds "A\nB\n" and ends as "A\nB". A
            // null or empty list leaves "", which hides the label.
            errorsText = errorsText.substring(0, errorsText.length() - 1);
        }

        errorsLabel.setText(errorsText);
        // If a default width is setup, set it in the layout data
        if (defaultWidth != 0) {
            ((GridData) errorsLabel.getLayoutData()).widthHint = defaultWidth;
        }
        // For non-empty text, this call replaces the widthHint set just above with the label's
        // computed width.
        excludeIfEmpty(errorsLabel, errorsText);

        String solutionsText = "";
        if (solutionsList != null && solutionsList.size() > 0) {
            for (String item : solutionsList) {
                solutionsText += item + "\n";
            }
            // Same join as the errors: one solution per line, with no trailing newline.
            solutionsText = solutionsText.substring(0, solutionsText.length() - 1);
        }
        solutionsLabel.setText(solutionsText);

        // If a default width is setup, set it in the layout data
        if (defaultWidth != 0) {
            ((GridData) solutionsLabel.getLayoutData()).widthHint = defaultWidth;
        }
        excludeIfEmpty(solutionsLabel, solutionsText);
        image.setImage(errorImg);
        // The panel becomes visible, is included in the parent's grid again, and gets a minimum
        // height of 50 pixels.
        setVisible(true);
        ((GridData) getLayoutData()).exclude = false;
        ((GridData) getLayoutData()).minimumHeight = 50;
    }

    /**
     * Empty text hides the label and removes it from the grid. Other text shows it with a
     * widthHint equal to its preferred width; text that measures 180 pixels wide gets a widthHint
     * of 180.
     */
    private static void excludeIfEmpty(Label label, String text) {

        if ("".equals(text)) {
            label.setVisible(false);
            ((GridData) label.getLayoutData()).exclude = true;
        } else {
            // Compute the size in order to fit the text
            Point size = label.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
            // The Layout data
            GridData gd = (GridData) label.getLayoutData();
            // Don't exclude
            gd.exclude = false;
            // Set the width to the computed one
            gd.widthHint = size.x;
            // Visible
            label.setVisible(true);
        }

    }

    /**
     * Field icons are removed first, then the panel is hidden and excluded; subclasses relay out
     * afterwards.
     */
    protected void clearErrors() {
        clearErrorIcons();
        clearErrorForm();
    }

    protected void clearErrorForm() {
        setVisible(false);
        ((GridData) getLayoutData()).exclude = true;
    }

    /**
     * Disposed fields are skipped because calling into a disposed control throws. The field list
     * is emptied at the end, so fields must be added again before the next show, while the entries
     * in the painter map stay.
     */
    public void clearErrorIcons() {
        for (Control item : this.errorFields) {
            if (item.isDisposed()) {
                continue;
            }
            IconPainter listener = paintListeners.get(item);
            if (listener != null) {
                item.getParent().removePaintListener(listener);
                item.removeControlListener(listener);
            }
            item.getParent().redraw();
        }

        errorFields.clear();
    }

    public List<String> getSolutionsList() {
        return solutionsList;
    }

    public void setSolutionsList(List<String> solutionsList) {
        this.solutionsList = solutionsList;
    }

    /**
     * Replaces the whole error list with a new one-element list; a null argument is joined as the
     * text "null".
     */
    public void setErrorText(String s) {
        List<String> list = new ArrayList<String>();
        list.add(s);
        this.errorsList = list;
    }

    public void setSolutionText(String s) {
        List<String> list = new ArrayList<String>();
        list.add(s);
        this.solutionsList = list;
    }

    /**
     * Duplicates are accepted; prepareErrorMessage still attaches only one painter per control.
     */
    public void addErrorField(Control errorField) {
        errorFields.add(errorField);
    }

    /**
     * The list is kept by reference, so later changes by the caller appear at the next showErrors.
     */
    public void setErrorsList(List<String> errorsList) {
        this.errorsList = errorsList;
    }

    public abstract void showErrors();

    public abstract void hideErrors();

    /**
     * 0 means no hint; any other value is written into both labels' layout data by
     * prepareErrorMessage.
     */
    public void setDefaultWidth(int defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    /**
     * Releases the branding colours, icon and fonts before the widget itself, so each must be
     * non-null by now; only calendarError is checked.
     */
    @Override
    public void dispose() {
        background.dispose();
        border.dispose();
        foreground.dispose();
        errorImg.dispose();
        headerFont.dispose();
        bodyFont.dispose();
        if (calendarError != null) {
            calendarError.dispose();
        }
        super.dispose();
    }

    /**
     * Registered on the parent, so disposing the parent disposes this panel and runs the cleanup
     * in dispose.
     */
    class DisposeListener implements org.eclipse.swt.events.DisposeListener {
        public void widgetDisposed(DisposeEvent e) {
            ErrorComposite.this.dispose();
        }
    }
}
