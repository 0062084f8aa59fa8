/*
 * Builds a borderless, always-on-top popup shell with rounded corners and a tab at its
 * bottom-right corner, sized from a rectangle the caller passes in. The constructor creates an
 * outer composite that holds an items container for entries and, below it, a right-aligned status
 * copy container; getters expose both. Each resize of the outer composite repaints its background
 * image with a colored side bar and a rounded border. createRegion then sizes the tab, repacks the
 * shell and clips it to the outline. applyCanvasState sets an internal SWT state bit on the shell
 * and on every descendant.
 */
package com.zendanix.edge.platform.optional.notifications.internal.menu;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.internal.utils.ColorUtils;
import com.zendanix.edge.platform.optional.notifications.internal.Activator;

import java.lang.reflect.Field;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

@SuppressWarnings("restriction")
public class StatusPopupMenu extends Shell {

    private static final ILoggerService  logger                             = Activator.getDefault().getLoggerService();
    /**
     * Bit value 2, which applyCanvasState ORs into SWT's private Widget state field.
     */
    private static final int            CANVAS                              = 1 << 1;

    private Composite                   outerComposite;

    private Composite                   items;

    /**
     * The most recently painted background of the outer composite; it is disposed when that
     * composite is disposed.
     */
    private Image                       bgImage;

    private Composite                   statusCopy;

    /**
     * Tab height and tab width, each the given bounds plus 10 pixels, set by createRegion and read
     * by paintBorder; both stay 0 until createRegion runs.
     */
    private int                         pHeight;

    private int                         pWidth;

    private Display                     display                             = Display.getDefault();


    /**
     * Constructor to create the new popup menu.
     *
     * @param parent
     * @param style
     */
    public StatusPopupMenu(Shell parent, int style) {
        super(parent, style | SWT.TOOL | SWT.NO_FOCUS | SWT.NO_TRIM | SWT.ON_TOP);

        GridLayout layout = new GridLayout(1, true);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        setLayout(layout);
        setBackgroundMode(SWT.INHERIT_DEFAULT);

        // The order matters: createStatusCopyContainer parents its composite on outerComposite,
        // which createItemsContainer creates.
        createItemsContainer();
        createStatusCopyContainer();

    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     *
     * @return The composite containing the menu items.
     */
    public Composite getItemsContainer() {
        return items;
    }

    /**
     * Creates the container for individual menu items.
     */
    public void createItemsContainer() {
        outerComposite = createOuterComposite(this);

        GridLayout layout = new GridLayout(1, true);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;

        // The shell takes the system widget background lightened by 30 through ColorUtils, the
        // same color given to the items and status copy containers.
        setBackground(ColorUtils.getTransformed(display, display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), 30));

        items = new Composite(outerComposite, SWT.NO_FOCUS);
        items.setLayout(layout);
        items.setBackground(ColorUtils.getTransformed(display, display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), 30));

    }

    public void createStatusCopyContainer() {
        GridLayout scLayout = new GridLayout(1, true);
        scLayout.marginHeight = 0;
        scLayout.marginWidth = 0;
        scLayout.marginTop = 8;
        scLayout.marginRight = 1;
        scLayout.marginBottom = 0;

        statusCopy = new Composite(outerComposite, SWT.NO_FOCUS);
        statusCopy.setLayout(scLayout);

        // End alignment with horizontal grab puts the status copy at the right edge of the outer
        // composite.
        GridData layoutData = new GridData(GridData.END, GridData.CENTER, true, false);
        statusCopy.setLayoutData(layoutData);

        statusCopy.setBackground(ColorUtils.getTransformed(display, display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), 30));
    }

    /**
     * Creates a composite that wraps the items container and adds a background image to the
     * provided composite.
     *
     * @param parent
     * @return The composite that wraps the content container.
     */
    private Composite createOuterComposite(Composite parent) {
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.marginTop = 4;
        layout.marginBottom = 4;
        // The 14-pixel left margin keeps content clear of the side bar, which is painted from x 4
        // to x 14.
        layout.marginLeft = 14;
        layout.marginRight = 4;
        layout.verticalSpacing = 0;

        Composite composite = new Composite(parent, SWT.NO_FOCUS);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        composite.setLayout(layout);

        composite.addControlListener(new ControlAdapter() {

            @Override
            public void controlResized(ControlEvent e) {
                Rectangle clArea = composite.getClientArea();
                // A new image the size of the client area is painted on every resize. The side bar
                // is painted before the border, so the border draws over it.
                bgImage = new Image(composite.getDisplay(), clArea.width, clArea.height);

                GC gc = new GC(bgImage);
                gc.setAdvanced(true);
                gc.setAntialias(SWT.ON);

                paintSideBar(gc, clArea);
                paintBorder(gc, clArea);

                gc.dispose();

                // The new image is installed before the old one is disposed, so the composite
                // never refers to a disposed image.
                Image oldBgImage = composite.getBackgroundImage();
                composite.setBackgroundImage(bgImage);

                if (oldBgImage != null) {
                    oldBgImage.dispose();
                }
            }
        });
        composite.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                // Only the latest image needs disposing here, because each earlier one was
                // disposed when it was replaced.
                if (bgImage != null && !bgImage.isDisposed()) {
                    bgImage.dispose();
                }
            }
        });
        return composite;
    }

    /**
     * Paints the border around the popup.
     *
     * @param gc The graphic context used to make the drawings.
     * @param rect The rectangle indicating the area to be drawn.
     */
    private void paintBorder(GC gc, Rectangle rect) {
        IBrandingService branding = Activator.getDefault().getBrandingService();

        Color defaultColor = gc.getForeground();
        Color defaultBgColor = gc.getBackground();

        gc.setLineWidth(3);
        gc.setForeground(branding.getColor("notification_border"));
        // The rounded rectangle spans only the body above the tab, which is pHeight pixels high;
        // while pHeight and pWidth are still 0 it outlines the whole area.
        gc.drawRoundRectangle(0, 0, rect.width - 1, rect.height - 1 - pHeight, 10, 10);
        // Fills a strip pWidth wide with the GC's background color, from 10 pixels above the
        // body's bottom edge down to the image bottom. This covers the body's rounded bottom-right
        // corner so the tab joins the body. For a 300 by 200 area and a 50 by 30 tab, it fills x
        // 250 to 300 and y 160 to 200.
        gc.fillRectangle(rect.width - pWidth, rect.height - 10 - pHeight, pWidth, 10 + pHeight);

        gc.setAntialias(SWT.OFF);
        // The tab's left, bottom and right edges are drawn as straight 3-pixel lines. The right
        // line starts 12 pixels above the tab and runs past the image bottom so that it meets the
        // body's border.
        gc.drawLine(rect.width - pWidth, rect.height - pHeight - 2, rect.width - pWidth, rect.height);
        gc.drawLine(rect.width - pWidth, rect.height - 1, rect.width, rect.height - 1);
        gc.drawLine(rect.width - 1, rect.height - 12 - pHeight, rect.width - 1, rect.height + 10);

        gc.setLineWidth(1);
        gc.setForeground(defaultColor);
        gc.setForeground(defaultBgColor);
    }

    /**
     * Paints the side item indicator on the left side of the popup.
     *
     * @param gc The graphic context used to make the drawings.
     * @param rect The rectangle indicating the area to be drawn.
     */
    private void paintSideBar(GC gc, Rectangle rect) {
        IBrandingService branding = Activator.getDefault().getBrandingService();
        Color defaultColor = gc.getBackground();

        gc.setBackground(branding.getColor("notification_title"));

        int roundRectX = 4;
        int roundRectY = 4;
        int rectX = 6;
        int rectY = 4;
        int width = 8;
        // The bar ends 34 pixels short of the client height. The round rectangle from x 4 rounds
        // the left corners, and the plain rectangle from x 6 to 14 covers its right arcs, so only
        // the left side looks rounded.
        int height = rect.height - 34;
        int arcWidth = 8;
        int arcHeight = 8;

        gc.fillRoundRectangle(roundRectX, roundRectY, width, height, arcWidth, arcHeight);
        gc.fillRectangle(rectX, rectY, width, height);

        gc.setBackground(defaultColor);
    }


    public void createRegion(Rectangle bounds) {
        // Bounds of 40 by 20, for example, give a tab 50 wide and 30 high.
        pHeight = bounds.height + 10;
        pWidth = bounds.width + 10;

        ((GridLayout) statusCopy.getLayout()).marginBottom = 2;
        // With the status copy's bottom margin now 2, it and the shell are laid out again and
        // packed. Any resize this causes in the outer composite repaints the background with the
        // new tab size.
        statusCopy.layout();
        layout(true);
        pack();

        Region region = new Region();

        // The size is read after pack so the region matches the final shell size.
        Point s = getSize();

        region.add(0, 0, s.x, s.y);

        // Each group of five one-pixel-high cuts, 5, 3, 2, 1 and 1 pixels wide, steps off a
        // corner: first the top-left, then the top-right, then the body's bottom-left corner just
        // above the tab row.
        region.subtract(0, 0, 5, 1);
        region.subtract(0, 1, 3, 1);
        region.subtract(0, 2, 2, 1);
        region.subtract(0, 3, 1, 1);
        region.subtract(0, 4, 1, 1);

        region.subtract(s.x - 5, 0, 5, 1);
        region.subtract(s.x - 3, 1, 3, 1);
        region.subtract(s.x - 2, 2, 2, 1);
        region.subtract(s.x - 1, 3, 1, 1);
        region.subtract(s.x - 1, 4, 1, 1);

        region.subtract(0, s.y - pHeight, 5, 1);
        region.subtract(0, s.y - pHeight - 1, 3, 1);
        region.subtract(0, s.y - pHeight - 2, 2, 1);
        region.subtract(0, s.y - pHeight - 3, 1, 1);
        region.subtract(0, s.y - pHeight - 4, 1, 1);

        // Removes everything left of the tab in the bottom pHeight rows, leaving only the tab
        // there. For a 300 by 200 shell and a 50 by 30 tab, that is x 0 to 250 and y 170 to 200.
        region.subtract(0, s.y - pHeight, s.x - pWidth, pHeight);

        // Clips the tab's two bottom corner pixels.
        region.subtract(s.x - pWidth, s.y - 1, 1, 1);
        region.subtract(s.x - 1, s.y - 1, 1, 1);

        // Any region set by an earlier call is disposed before the new one is installed.
        if (getRegion() != null) {
            getRegion().dispose();
        }

        setRegion(region);
    }

    public void applyCanvasState() {
        applyCanvasState(this);
    }

    private void applyCanvasState(Widget control) {
        try {
            // Reaches SWT's private state field through reflection, ORs in the CANVAS bit and then
            // recurses into every child of each composite.
            Field field = Widget.class.getDeclaredField("state");
            field.setAccessible(true);

            Integer value = (Integer) field.get(control);
            field.set(control, value | CANVAS);

            if (control instanceof Composite) {
                for (Widget childControl : ((Composite) control).getChildren()) {
                    applyCanvasState(childControl);
                }
            }

        } catch (Exception e) {
            // A failure, such as the field not existing, is logged as a warning. When it happens
            // on a composite, that composite's children are skipped, because the loop sits inside
            // the same try.
            logger.warning("Unable to modify state of widget");
        }
    }

    public Composite getStatusCopyContainer() {
        return statusCopy;
    }
}
