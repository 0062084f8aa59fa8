package com.zendanix.edge.platform.core.ui.widgets.popups;

import com.zendanix.edge.platform.core.ui.internal.Activator;
import com.zendanix.edge.platform.core.ui.widgets.helpers.LayoutHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for all popups which uses text and button to configure filter values
 * 
 */
public abstract class AbstractPopup extends Composite {

    // .ctor and member(s)
    // style of popup
    private int popupStyle = SWT.ON_TOP | SWT.DROP_DOWN;
    /**
     * ASCII code of the Escape key.
     */
    protected static final int KEY_ESC = 27;
    private static final String FONT_ID = "dialog";
    protected Text text;
    protected Shell popup;
    protected ToolItem imgButton;

    private Image image;
    private static final Font CAL_FONT = Activator.getDefault().getBrandingService().getFont(FONT_ID);

    // flag storing the popup state; true - opened
    private boolean expanded = false;
    private PopupLocation location;
    private Control focusedControl;
    private ToolBar toolBar;

    public AbstractPopup(Composite parent, int style, PopupLocation location) {
        super(parent, style);
        this.location = location;
        // setup the layout
        LayoutHelper layoutHelper = LayoutHelper.getInstance();

        // Two columns: the text field and the toolbar holding the popup button.
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 1;
        layout.marginHeight = 0;
        setLayout(layout);
        Color white = new Color(PlatformUI.getWorkbench().getDisplay(), new RGB(255, 255, 255));

        // Calls the superclass directly because the overridden setBackground also colours toolBar,
        // which does not exist yet at this point.
        super.setBackground(white);
        // create a text box
        text = new Text(this, SWT.BORDER);

        GridData textData = new GridData(GridData.FILL_HORIZONTAL);
        textData.horizontalIndent = -5;
        textData.widthHint = layoutHelper.getScaledWidth(35, this);
        text.setLayoutData(textData);
        text.setFont(CAL_FONT);

        // create the button which will launch the popup window
        toolBar = new ToolBar(this, SWT.FLAT);
        imgButton = new ToolItem(toolBar, SWT.PUSH);

        GridData imgData = new GridData();
        imgData.widthHint = 16;
        imgData.heightHint = 16;
        toolBar.setBackground(white);
        toolBar.setVisible(true);
        white.dispose();
        // add a listener to the toolbar button to open the popup
        imgButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		// Ignores clicks while a popup is already open. shellClosed clears the flag.
        		if (expanded)
        			return;
        		openPopup();
        		// openPopup falls back to the popup shell when no control was registered, so
        		// focusedControl is non-null here.
        		focusedControl.forceFocus();
        		expanded = true;
        	}
        });

        // Template hook that runs inside this constructor. Subclass field initializers have not
        // run yet, so init() can rely only on fields set here or on fields without initializers.
        init();

        pack();
    }

    @Override
    public void setBackground(Color color) {
    	super.setBackground(color);
    	toolBar.setBackground(color);
    }
    
    // interface methods
    /**
     * Sets the image to be displayed on the button for the popup configuration
     * 
     * @param image the image to be associated with the button
     */
    public void setImage(Image image) {
        imgButton.setImage(image);
        // The image passed in is disposed together with the tool item, so callers hand over its
        // ownership.
        imgButton.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                image.dispose();
            }
        });
    }

    public void setTextLimit(Integer limit) {
        if (limit != null) {
            text.setTextLimit(limit);
        }
    }

    protected void setFocusedControl(Control control) {
        focusedControl = control;
    }

    protected void setTooltipForButton(String tooltip) {
        imgButton.setToolTipText(tooltip);
    }

    public void addTextFocusListener(FocusListener listener) {
        text.addFocusListener(listener);
    }

    public void addVerifyListener(VerifyListener listener) {
        text.addVerifyListener(listener);
    }

    public void openPopup() {
        // create the "dialog" which will act as the popup
        popup = new Shell(Display.getDefault().getActiveShell(), popupStyle);
        // need to set a layout to get the widgets added to the dialog to show up
        popup.setLayout(new FillLayout());

        // Subclasses can register the control to focus from createContent. Otherwise the shell
        // itself gets focus.
        if (focusedControl == null || focusedControl.isDisposed())
            focusedControl = popup;
        // create the popup content
        Composite parent = new Composite(popup, SWT.NONE);
        parent.setFont(CAL_FONT);
        createContent(parent);
        // Packing must come before setPopupLocation, which uses the popup's size.
        popup.pack();

        // figure out some geometry stuff
        setPopupLocation();
        // add a listener to the dialog to close the popup when it loses the focus
        popup.addShellListener(new PopupShellListener());

        // show the popup
        popup.open();

    }

    public void setPopupStyle(int style) {
        popupStyle = style;
    }

    private void setPopupLocation() {
        Display display = Display.getCurrent();

        // get the absolute position of the dropdown button
        Rectangle r = getBounds();
        // Converts the control's top-right corner, (width, 0) in its own coordinates, to display
        // coordinates.
        Point p = display.map(this, null, r.width, 0);

        // adjust the x,y values based on the popup location offsets
        p.x += location.getX();
        p.y += location.getY();

        // figure out if the popup dialog will extend beyond the display area
        // if so, need to adjust the position
        Rectangle sb = display.getBounds();
        // Flips the popup above the control when it would run past the bottom edge. For example,
        // with p.y 700, popup height 200, display height 768, control height 24 and no border, p.y
        // becomes 700 - 224 = 476.
        if (p.y + popup.getSize().y > sb.height) {
            p.y -= r.height + popup.getSize().y + getBorderWidth();
        }
        // Shifts the popup left by its width, so its right edge lines up with the control's right
        // corner.
        if (p.x + popup.getSize().x > sb.width) {
            p.x -= popup.getSize().x + getBorderWidth();
        }

        // set the location of the popup dialog
        popup.setLocation(p.x, p.y);
    }

    protected void closePopup() {
        // Closing fires shellClosed, which resets expanded so the button can open a new popup.
        popup.close();
        popup.dispose();
    }

    @Override
    public void dispose() {
        super.dispose();

        if (image != null) {
            image.dispose();
        }
    }

    // template methods
    protected abstract void init();

    protected abstract void createContent(Composite parent);

    // inner classes
    class PopupShellListener extends ShellAdapter {

        /**
         * Any loss of activation, such as a click elsewhere, closes the popup.
         */
        public void shellDeactivated(ShellEvent e) {
            closePopup();
        }

        public void shellClosed(ShellEvent e) {
            expanded = false;
        }
    }

    /**
     * edit is unboxed, so it must not be null. Disabled text is drawn grey (177,177,177) and
     * enabled text black.
     */
    public void setEditable(Boolean edit) {
    	imgButton.setEnabled(edit);
    	if (!edit) {
    		Color color = new Color(PlatformUI.getWorkbench().getDisplay(), 177, 177, 177);
    		text.setForeground(color);
    		color.dispose();
    	} else {
    		Color color = new Color(PlatformUI.getWorkbench().getDisplay(), 0, 0, 0);
    		text.setForeground(color);
    		color.dispose();
    	}
    	setEnabled(edit);
    }
}
