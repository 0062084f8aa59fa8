/*
 * Renders a sidebar entry for a contribution item as an icon and a wrapping label inside an inner
 * composite, and turns a press and release on any of them into an SWT.Selection event. Hover and
 * pressed flags feed refreshState, which picks the cursor, font and colours, while updateItem
 * mirrors the contribution's enabled and visible state. When the item's command carries a viewId
 * parameter, the item looks up a matching hidden view for a fallback label and a minimized look. A
 * part listener on the active page re-runs refreshState as editors activate or that view is shown
 * or hidden, and dispose detaches it.
 */
package com.zendanix.edge.platform.core.ui.widgets.items;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.ui.handlers.OpenViewHandler;
import com.zendanix.edge.platform.core.ui.internal.Activator;
import com.zendanix.edge.platform.core.ui.internal.utils.ColorUtils;
import com.zendanix.edge.platform.core.ui.listeners.PartListenerAdapter2;
import com.zendanix.edge.platform.core.ui.views.CloseableAsHidden;
import com.zendanix.edge.platform.core.ui.views.ISingleInstanceAssistantView;
import com.zendanix.edge.platform.core.ui.widgets.AbstractCApplicationSideBar;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.menus.CommandContributionItem;

public class CToolsItem extends CAbstractItem {

    /**
     * Shared by every instance: filled from the first parent's display and reused by later items.
     */
    public static Cursor handCursor = null;
    public static Cursor waitCursor = null;
    protected Label icon;
    protected Label text;
    protected Composite contents;
    
    /**
     * Registered on the display for MouseMove only between handleMouseDown and handleMouseUp.
     */
    private DisplayFilter filter = new DisplayFilter ();
    private boolean mouseHovered = false;
    private boolean mouseDown = false;
    private CToolsSeparator topSeparator;

    private Cursor buttonCursor;
	/**
	 * Value of the command's viewId parameter, or null; null turns off the hidden-view lookup and
	 * the part listener.
	 */
	private String viewId = null;
	private ToolPartListener partListener;
	private IWorkbenchPage page;
	
    /**
     * Order matters: contributionItem must be set before loadRepresentViewId reads it, and viewId
     * must be known before createContents, whose label and updateItem calls look up the hidden
     * view.
     */
    public CToolsItem(Composite parent, int style, IContributionItem contributionItem) {
        super(parent, style);
        if (handCursor == null) {
            handCursor = parent.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
            waitCursor = parent.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
        }
        this.buttonCursor = handCursor;
        this.contributionItem = contributionItem;
        viewId = loadRepresentViewId();
        createContributionUpdateListener();
        createLayout();
        createMouseListener();
        createContents();
        setCursor(handCursor);
        addEventListeners();
        addContributionUpdateListener();
        addPartListener();
    }

    public void setTopSeparator(CToolsSeparator topSeparator) {
        this.topSeparator = topSeparator;
    }
    
    public CToolsSeparator getTopSeparator() {
        return topSeparator;
    }

    @Override
    public void setCursor(Cursor cursor) {
        // Ignores cursor changes once disposed, since refreshState and handleMouseUp may run after
        // disposal.
        if (!isDisposed()) {
            super.setCursor(cursor);
        }
    }
    
    protected void createLayout() {
        GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        setLayout(layout);
    }

    protected void createContents() {
        
        contents = new Composite(this, SWT.NONE);
        contents.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 2;
        layout.marginWidth = 0;
        layout.marginTop = 3;
        layout.marginLeft = 8;
        layout.marginRight = 16;
        layout.marginBottom = 3;
        layout.horizontalSpacing = 4;
        contents.setLayout(layout);
        GridData gd;

        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gd.heightHint = 16;
        gd.widthHint = 18;
        icon = new Label(contents, SWT.NO_BACKGROUND);
        icon.setImage(getContributionImage());
        icon.setLayoutData(gd);

        GridData iconGridData = new GridData();
        iconGridData.horizontalAlignment = SWT.BEGINNING;
        iconGridData.verticalAlignment = SWT.BEGINNING;
        icon.setLayoutData(iconGridData);

        text = new Label(contents, SWT.WRAP);
        text.setText(getContributionLabel());
        text.setFont(getFont("dialog"));
        String tooltip = getContributionTooltip();
        // Empty or null tooltips are skipped; the override below pushes a tooltip to the item and
        // all three children.
        if (tooltip != null && tooltip.length() > 0) {
            this.setToolTipText(tooltip);
        }
        
        GridData textGridData = new GridData();
        textGridData.horizontalAlignment = SWT.FILL;
        textGridData.verticalAlignment = SWT.BEGINNING;
        // Wrapping width follows the parent: a 200-pixel client area gives a 170-pixel hint.
        textGridData.widthHint = getParent().getClientArea().width - 30;
        textGridData.verticalIndent = 1;
        text.setLayoutData(textGridData);
        
        this.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        // Runs last because updateItem and refreshState touch contents, text and icon, which only
        // now exist.
        updateItem();
        addMouseListeners();
    }
    
    /**
     * Recomputes the width hint on every layout so wrapping tracks the parent's current width,
     * then lays out the parent so any change in height is taken up.
     */
    public void layout() {
        super.layout();
        GridData textGridData = new GridData();
        textGridData.horizontalAlignment = SWT.FILL;
        textGridData.verticalAlignment = SWT.BEGINNING;
        textGridData.widthHint = getParent().getClientArea().width - 30;
        textGridData.verticalIndent = 1;
        text.setLayoutData(textGridData);
        getParent().layout();
    }
    
    /**
     * Forwarded to the inner composite and both labels so hovering anywhere on the item shows the
     * same tooltip.
     */
    public void setToolTipText(String toolTip) {
        super.setToolTipText(toolTip);
        text.setToolTipText(toolTip);
        icon.setToolTipText(toolTip);
        contents.setToolTipText(toolTip);
    }

    /**
     * The colour is applied to the item and each child so the whole entry changes colour together.
     */
    public void setBackground(Color bg) {
        super.setBackground(bg);
        contents.setBackground(bg);
        text.setBackground(bg);
        icon.setBackground(bg);
    }

    public void setForeground(Color fg) {
        super.setForeground(fg);
        contents.setForeground(fg);
        text.setForeground(fg);
        icon.setForeground(fg);
    }

    public void setFont(Font font) {
        super.setFont(font);
        contents.setFont(font);
        text.setFont(font);
        icon.setFont(font);
    }

    /**
     * Falls back to the represented hidden view's title when the contribution gives no label;
     * stays null or empty if no such view is found.
     */
    @Override
    protected String getContributionLabel() {
        String label = super.getContributionLabel();
        if (label == null || label.length() == 0) {
            IViewPart view = getRepresentedHiddenView();
            if (view != null) {
                label = view.getTitle();
            }
        }
        return label;
    }
    
    /**
     * Clicks land on the children rather than the item itself, so each child gets the same mouse
     * handling.
     */
    protected void addMouseListeners() {
        addMouseListeners(contents);
        addMouseListeners(icon);
        addMouseListeners(text);
    }

    /**
     * Copies enabled and visible from the contribution onto this item and its top separator,
     * relayouts the tools sidebar when one exists, then repaints.
     */
    @Override
    protected void updateItem() {
        if (isDisposed()) {
            return;
        }

        IContributionItem item = getContributionItem();

        setEnabled (item.isEnabled ());

        if (topSeparator != null) {
            topSeparator.setVisible(item.isVisible());
        }

        setVisible(item.isVisible());
        
        if(AbstractCApplicationSideBar.getInstance() != null && AbstractCApplicationSideBar.getInstance().getToolsSideBar() != null) {
        	AbstractCApplicationSideBar.getInstance().getToolsSideBar().layout();
        }

        refreshState(isToolMinimized());
    }

    /**
     * Children are switched first so labels grey out along with the item.
     */
    public void setEnabled(boolean enabled) {
    	disableEnable(enabled);
    	super.setEnabled(enabled);
    }
    
	public void disableEnable(boolean enabled) {
		text.setEnabled(enabled);
    	icon.setEnabled(enabled);
	}

    private void setMouseHovered(boolean mouseHovered) {
        this.mouseHovered = mouseHovered;
        refreshState(isToolMinimized());
    }

    private void setMouseDown(boolean mouseDown) {
        this.mouseDown = mouseDown;
        refreshState(isToolMinimized());
    }

    /**
     * Cursor, font and colours are chosen from the hover, pressed and minimized state; callers
     * pass the minimized flag, and partVisible forces it to false.
     */
    protected void refreshState(boolean toolMinimized) {
        if (isDisposed()) {
            return;
        }

        Cursor cursor;
        // Outside hover the item shows the shell's cursor instead of the hand.
        cursor = mouseHovered ? buttonCursor : getShell().getCursor();
        setCursor(cursor);

        // Redraw is suspended so the font and colour changes appear in one repaint.
        setRedraw(false);
        String fontId = "sidebar_normal";
        if (toolMinimized) {
            fontId = "sidebar_minimized";
        }
        setFont(getFont(fontId));

        Color[] colors = getColors(toolMinimized);
        
        setBackground(colors[0]);
        setForeground (colors[1]);
        setRedraw(true);
        update();

        colors[0].dispose();
        colors[1].dispose();
    }
    
    public void refreshState() {
    	refreshState(isToolMinimized());
    }

	/**
	 * Returns background at index 0 and foreground at index 1, the order refreshState relies on.
	 * Pressed applies only while hovered; otherwise hovered colours, otherwise the idle colours.
	 */
	protected Color[] getColors(boolean toolMinimized) {
        Color background = null;
        Color foreground = null;
        Display display = PlatformUI.getWorkbench().getDisplay();
        IBrandingService branding = Activator.getDefault().getBrandingService();
        
        if (mouseHovered)  {
            if (mouseDown) {
                background = branding.getColor("sidebar_clicked_bg");
                foreground = branding.getColor("sidebar_clicked_fg");
            } else {
                background = branding.getColor("sidebar_hovered_bg");
                foreground = branding.getColor("sidebar_hovered_fg");
            }
        } else {
        	// Idle background is the system widget background passed through
        	// ColorUtils.getTransformed with 30; a minimized tool then applies -30 to that result.
        	background = ColorUtils.getTransformed(display,
        				display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND),
        				30);
        	foreground = ColorUtils.getSystemColor(display, SWT.COLOR_WIDGET_FOREGROUND);
        	if(toolMinimized) {
        		background = ColorUtils.getTransformed(display, background, -30);
        	}
        }
        return new Color[]{background, foreground};
	}
	
	/**
	 * No represented view gives false; a CloseableAsHidden view reports its own flag; any other
	 * hidden view counts as minimized.
	 */
	protected boolean isToolMinimized() {
		IViewPart view = getRepresentedHiddenView();
		
		if(view == null) {
			return false;
		}
		if(view instanceof CloseableAsHidden) {
			return ((CloseableAsHidden)view).isViewClosedAsHidden();
		}
		
		return true;
	}
	
	/**
	 * Scans OpenViewHandler's hidden views on the active page and returns the first that
	 * isRepresentedView accepts; null when there is no viewId, no active page or no match.
	 */
	private IViewPart getRepresentedHiddenView() {
		if(viewId == null) {
			return null;
		} 
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if(page == null) {
			return null;
		}
		
		IEditorPart editor = page.getActiveEditor();
		String editorSecId = null;
		if(editor != null) {
			// The active editor's assistant secondary id selects which instance of a
			// multi-instance view belongs to this item.
			editorSecId = OpenViewHandler.getAssistantSecondaryId(editor);
		}
		
		Iterator iterator = OpenViewHandler.getHiddenViews().iterator();
		
		while(iterator.hasNext()) {
			IViewPart part = (IViewPart)iterator.next();
			IViewReference ref = (IViewReference)page.getReference(part);
			
			if(isRepresentedView(part, ref, editor, editorSecId)) {
				return part;
			}
		}
		
		return null;
	}
	
	/**
	 * Primary id must equal viewId; then a view matches if its secondary id equals the editor's,
	 * or if it is a single-instance assistant view. Example: secondary ids both "a" gives true;
	 * secondary id null on a plain view gives false.
	 */
	private boolean isRepresentedView(IViewPart part, IViewReference ref, IEditorPart editor, String editorSecId) {
		if(!ref.getId().equals(viewId)) {
			return false;
		}
		String secId = ref.getSecondaryId();
		if(secId != null && secId.equals(editorSecId)) {
			return true;
		} else if(part instanceof ISingleInstanceAssistantView) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns null unless the contribution is a CommandContributionItem whose command's parameter
	 * map has a viewId key.
	 */
	private String loadRepresentViewId() {
		IContributionItem item = getContributionItem();
		
    	if(!(item instanceof CommandContributionItem)) {
    		return null;
    	}
    	CommandContributionItem cci = (CommandContributionItem)item;
    	ParameterizedCommand pc = cci.getCommand(); 
    	if(pc == null) {
    		return null;
    	}
    	Map<String, String> map = pc.getParameterMap();
    	if(!map.containsKey("viewId")) {
    		return null;
    	}
    	return map.get("viewId");
	}
	
	/**
	 * The page is kept so removePartListener detaches from the same page the listener was added
	 * to.
	 */
	private void addPartListener() {
		if(viewId == null) {
			return;
		}
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if(page == null) {
			return;
		}
		partListener = new ToolPartListener(viewId);
		page.addPartListener(partListener);
		this.page = page;
	}
	
    protected void handleMouseEnter() {
        // Mouse handlers ignore events while disabled or disposed, leaving the hover and pressed
        // flags unchanged.
        if (isEnabled() && !isDisposed()) {
            setMouseHovered(true);
        }
    }
    
    protected void handleMouseExit() {
        if (isEnabled() && !isDisposed()) {
            setMouseHovered(false);
        }
    }
    
    /**
     * Pressing forces the hover state on and starts the display filter so the highlight follows
     * the pointer even outside the item while held.
     */
    protected void handleMouseDown() {
        if (isEnabled() && !isDisposed()) {
            setMouseDown(true);
            if (!mouseHovered) {
                setMouseHovered(true);
            }
            getShell().getDisplay().addFilter (SWT.MouseMove, filter);
        }
    }

    /**
     * The callback runs first, then the move filter is removed; the wait cursor shows while
     * selection listeners run, and finally restores cursors and clears the pressed state even if a
     * listener throws. Selection is sent without checking whether the pointer is still over the
     * item.
     */
    protected void handleMouseUp() {
        if (isEnabled() && !isDisposed()) {
        	notifyCallbackListener();
            Shell shell = getShell();
            shell.getDisplay().removeFilter (SWT.MouseMove, filter);
            Cursor shellCursor = shell.getCursor();
            setCursor (waitCursor);
            try {
            	notifySelection();
            } finally {
                shell.setCursor (shellCursor);
                setCursor(buttonCursor);
                setMouseDown(false);
            }
        }
    }

    /**
     * Delivered to listeners added to this item for SWT.Selection.
     */
    protected void notifySelection() {
        Event event = new Event ();
        event.display = getDisplay();
        event.widget = this;
        event.type = SWT.Selection;
        notifyListeners (SWT.Selection, event);
    }
    
    /**
     * Tracks the pointer while the button is held so the hover state follows it.
     */
    private class DisplayFilter implements Listener {
        @Override
        public void handleEvent (Event event) {
            if (event.type == SWT.MouseMove) {
                if (isDisposed()) {
                    return;
                }
                // Bounds are moved to the origin so they share the item's coordinates with the
                // converted cursor point; enter or exit fires only when the inside/outside result
                // changes.
                Point pt = toControl(getDisplay().getCursorLocation());
                Rectangle rect = getBounds ();
                rect.x = 0;
                rect.y = 0;
                boolean isMouseHovered = rect.contains (pt);
                if (isMouseHovered == mouseHovered) {
                    return;
                }
                if (isMouseHovered) {
                    handleMouseEnter();
                } else {
                    handleMouseExit();
                }
            }
        }
    }
	
    /**
     * Editor activation re-checks minimized because the represented view depends on the active
     * editor's secondary id; the tool's view becoming visible forces the normal look, and hiding
     * it re-checks.
     */
    private class ToolPartListener extends PartListenerAdapter2 {
    	private String viewId;
    	
    	public ToolPartListener(String viewId) {
    		this.viewId = viewId; 
    	}
    	
    	public void partActivated(IWorkbenchPartReference partRef) {
    		if(partRef instanceof IEditorReference) {
    			refreshState(isToolMinimized());
    		} 
    	}
    	
		public void partVisible(IWorkbenchPartReference partRef) {
            if (viewId.equals(partRef.getId())) {
            	refreshState(false);
            }
		}
		
		public void partHidden(IWorkbenchPartReference partRef) {
        	if (viewId.equals(partRef.getId())) {
            	refreshState(isToolMinimized());
            }
		}
    }

    /**
     * Default does nothing; it is called on every enabled mouse-up before selection listeners, and
     * setCallbackListener replaces it.
     */
    private Listener callbackListener = new Listener() {
		@Override
		public void handleEvent(Event event) {
			//Do nothing. 
		}
	};

	private void notifyCallbackListener() {
		Event event = new Event();
		event.display = getDisplay();
		event.widget = this;
		event.type = SWT.MouseUp;
		callbackListener.handleEvent(event);
	}
 
	public Listener getCallbackListener() {
		return callbackListener;
	}
	
	public void setCallbackListener(Listener callbackListener) {
		this.callbackListener = callbackListener;
	}

	public String getText() {
		return text.getText();
	}
	
	/**
	 * The part listener is detached before the widget is disposed so later part events do not
	 * reach this item.
	 */
	public void dispose() {
		removePartListener();
		super.dispose();
	}
	
	private void removePartListener() {
		if(partListener != null) {
			page.removePartListener(partListener);
		}
		page = null;
	}

}
