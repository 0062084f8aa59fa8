package com.zendanix.edge.platform.optional.browser.dialogs;

import com.zendanix.edge.platform.core.editor.animation.ITitleImage;
import com.zendanix.edge.platform.core.editor.animation.ProgressAnimation;
import com.zendanix.edge.platform.core.editor.animation.UpdateProgressListener;
import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.optional.browser.BrowserBoxFactory;
import com.zendanix.edge.platform.optional.browser.IBrowserBox;
import com.zendanix.edge.platform.optional.browser.internal.Activator;
import com.zendanix.edge.platform.optional.browser.internal.listeners.ResizingLocationListener;
import com.zendanix.edge.platform.optional.browser.listeners.OpenBrowserWindowListener;
import com.zendanix.edge.platform.optional.browser.listeners.additional.RemovableProgressListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.TitleEvent;
import org.eclipse.swt.browser.TitleListener;
import org.eclipse.swt.browser.VisibilityWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to display web pages. Unless a title is set explicitly, the title of
 * the dialog is updated according to the title of the opened web page.
 */
public class BrowserDialog extends Window {

    /**
     * Resolved once at class initialisation, so Activator.getDefault() must already be available
     * when the class is first used.
     */
    private static final ILoggerService logger = Activator.getDefault().getLoggerService();

    /**
     * Fallback used by the visibility listener when neither the browser's show event nor the
     * constructor supplies a size.
     */
    private static final Point DEFAULT_SIZE = new Point(300, 300);

    /**
     * Locations starting with this prefix are handled as commands and their navigation is
     * cancelled; RESIZE_TO_COMMAND is the only command name acted on.
     */
    private static final String COMMAND_PREFIX = "command://";
    private static final String RESIZE_TO_COMMAND = "resizeTo";

    /**
     * Size hint from the constructor; when null, configureShell leaves the shell size alone and
     * the show handler falls back to DEFAULT_SIZE.
     */
    private Point size;
    private final ProgressAnimation progressAnimation;

    private IBrowserBox browserBox;
    private String title;
    /**
     * Created lazily and kept, so configureTitle can remove and re-add the same instance and never
     * register it twice.
     */
    private BrowserTitleListener titleListener;

    private boolean resizeOnOpen = false;

    public BrowserDialog(Shell parentShell, Point size) {
        super(parentShell);
        this.size = size;
        this.progressAnimation = new ProgressAnimation(new TitleImageAdaptor());
    }

    /**
     * Supplies the progress animation with the dialog icon, and routes animation frames to the
     * shell once the shell exists.
     */
    private class TitleImageAdaptor implements ITitleImage {

        @Override
        public Image getTitleImage() {
            // JFace keeps the Window default image in a static field, so once the active editor's
            // image is borrowed here, later windows reuse it as well.
            if (getDefaultImage() == null) {
                IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
                if (editor != null) {
                    setDefaultImage(editor.getTitleImage());
                }
            }
            return getDefaultImage();
        }

        @Override
        public void setTitleImage(Image titleImage) {
            Shell shell = getShell();
            if (shell != null) {
                shell.setImage(titleImage);
            }
        }

    }

    public IBrowserBox getBrowserBox() {
        return browserBox;
    }

    /**
     * A non-null title is written to the shell at once if the shell exists; createContents applies
     * it otherwise.
     */
    public void setTitle(String title) {
        this.title = title;
        configureTitle();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if (size != null) {
            adjustSize(newShell, size);
        }
    }

    @Override
    protected Layout getLayout() {
        return new FillLayout();
    }

    @Override
    protected Control createContents(Composite parent) {
        // The content composite takes the parent's FillLayout and size, so the browser created
        // inside it fills the whole dialog.
        Composite content = (Composite) super.createContents(parent);
        content.setLayout(parent.getLayout());
        content.setSize(parent.getSize());
        // The animation must be initialised on the content before the preloader is created and
        // shown, and this happens before the browser loads anything.
        progressAnimation.init(content);
        progressAnimation.createPreloader();
        progressAnimation.showPreloader();

        browserBox = createBrowserBox(parent, content, 0);

        // Title and size setup both use browserBox, so they can only run after the browser has
        // been created.
        configureTitle();
        configureSize();
        return content;
    }

    private IBrowserBox createBrowserBox(Composite parent, Composite content, int style) {
        // Popups are disabled in the factory because a customised OpenBrowserWindowListener is
        // added further down instead.
        IBrowserBox box = new BrowserBoxFactory(false).create(content, style);
        Browser browser = box.getBrowser();
        browser.addProgressListener(new InitialProgressListener());
        browser.addLocationListener(new RestoreMinimizeLocationListener());
        browser.addLocationListener(new CommandLocationListener());
        if (resizeOnOpen) {
            browser.addLocationListener(new ResizingLocationListener());
        }
        browser.addCloseWindowListener(new CloseBrowserWindowListener());

        // Windows opened from the page reuse this dialog's current title and take the parent
        // composite's current size instead of the requested hint.
        OpenBrowserWindowListener openWindowListener = new OpenBrowserWindowListener() {
            @Override
            protected String getWindowTitle() {
                return BrowserDialog.this.title;
            }

            @Override
            protected Point getWindowSize(Point hint) {
                return parent.getSize();
            }
        };
        openWindowListener.setResizeDialogOnOpen(resizeOnOpen);
        browser.addOpenWindowListener(openWindowListener);

        return box;
    }

    public void setResizeOnOpen(boolean resizeOnOpen) {
        this.resizeOnOpen = resizeOnOpen;
    }

    /**
     * An explicit title with an existing shell is applied directly; otherwise the title listener
     * is re-registered, with the remove call keeping it at one registration; before the browser
     * exists, nothing happens.
     */
    private void configureTitle() {
        if (getShell() != null && title != null) {
            getShell().setText(title);
        } else if (browserBox != null) {
            TitleListener listener = getTitleListener();
            browserBox.getBrowser().removeTitleListener(listener);
            browserBox.getBrowser().addTitleListener(listener);
        }

    }

    private TitleListener getTitleListener() {
        if (titleListener == null) {
            titleListener = new BrowserTitleListener();
        }
        return titleListener;
    }

    /**
     * The show event picks the size in this order: the event's size, then the constructor size,
     * then DEFAULT_SIZE. For example, no event size and a constructor size of (800,600) gives
     * computeSize(800,600); the shell is then positioned and opened, and hide closes it.
     */
    private void configureSize() {
        browserBox.getBrowser().addVisibilityWindowListener(new VisibilityWindowListener() {
            @Override
            public void show(WindowEvent event) {
                Browser browser = (Browser) event.widget;
                Shell shell = browser.getShell();

                Point size = DEFAULT_SIZE;
                if (event.size != null) {
                    size = event.size;
                } else if (BrowserDialog.this.size != null) {
                    size = BrowserDialog.this.size;
                }
                adjustSize(shell, size);
                adjustShellLocation(shell, event.location);
                shell.open();
            }

            @Override
            public void hide(WindowEvent event) {
                Browser browser = (Browser) event.widget;
                Shell shell = browser.getShell();
                shell.close();
            }
        });

    }

    /**
     * computeSize treats the point as width and height hints and returns the shell size for them,
     * so the given size is not applied verbatim.
     */
    private void adjustSize(Shell shell, Point size) {
        shell.setSize(shell.computeSize(size.x, size.y));
    }

    /**
     * Without a hint the shell is centred on the workbench window: a parent centre of (640,400)
     * and a 300x200 shell give a location of (490,300).
     */
    private void adjustShellLocation(Shell shell, Point hintLocation) {
        if (hintLocation == null) {
            Composite parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            Rectangle rect = shell.getBounds();
            Point center = Geometry.centerPoint(parent.getBounds());
            Point point = new Point(center.x - rect.width / 2, center.y - rect.height / 2);
            shell.setLocation(point);
            return;
        }

        // the hint location is relative to the editor area
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        MUIElement editorArea = window.getService(EModelService.class).find(IPageLayout.ID_EDITOR_AREA,
                window.getService(MWindow.class));
        Control editorsControl = (Control) editorArea.getWidget();

        // toDisplay turns the coordinates, which are relative to the editor area, into display
        // coordinates, as setLocation expects.
        hintLocation = editorsControl.toDisplay(hintLocation);

        shell.setLocation(hintLocation);

    }

    // ///////
    // Listeners
    // ///////

    private class InitialProgressListener extends RemovableProgressListener {

        @Override
        public void changed(ProgressEvent event) {
        }

        /**
         * On the first completed load, this hides the preloader, adds an UpdateProgressListener
         * for later loads, and then asks to remove this listener.
         */
        @Override
        public void completed(ProgressEvent event) {
            Browser browser = browserBox.getBrowser();
            logger.fine("Address " + browser.getUrl() + " loaded");
            progressAnimation.hidePreloader(browser);
            browser.addProgressListener(new UpdateProgressListener(progressAnimation));
            removeListenerAsynchronously(browser);
        }
    }

    private class RestoreMinimizeLocationListener extends LocationAdapter {

        @Override
        public void changing(LocationEvent event) {
            // Any navigation brings a minimised dialog back into view.
            getShell().setMinimized(false);
        }

    }

    private class CommandLocationListener extends LocationAdapter {

        @Override
        public void changing(LocationEvent event) {
            if (event.location.startsWith(COMMAND_PREFIX)) {
                executeCommand(event.location.substring(COMMAND_PREFIX.length()));
                event.doit = false;
            }
        }

        // the first two numbers of a resize command are taken as width and height
        private void executeCommand(String command) {
            if (command.startsWith(RESIZE_TO_COMMAND)) {
                // "resizeTo(800,600)" resizes to 800 by 600. With fewer than two numbers, nothing
                // happens, and a digit run beyond int range makes parseInt throw
                // NumberFormatException.
                Pattern pattern = Pattern.compile("\\d+");
                Matcher matcher = pattern.matcher(command);
                if (!matcher.find()) {
                    return;
                }
                String swidth = matcher.group();
                if (!matcher.find()) {
                    return;
                }
                String sheight = matcher.group();
                int width = Integer.parseInt(swidth);
                int height = Integer.parseInt(sheight);

                adjustSize(getShell(), new Point(width, height));
            }
        }

    }

    /**
     * A close request from the page, such as a script calling window.close, closes the whole
     * dialog and not just the browser.
     */
    private class CloseBrowserWindowListener implements CloseWindowListener {
        @Override
        public void close(WindowEvent event) {
            BrowserDialog.this.close();
        }
    }

    /**
     * Every page title change goes through setTitle, which stores it and writes it to the shell
     * text.
     */
    private class BrowserTitleListener implements TitleListener {

        @Override
        public void changed(TitleEvent event) {
            setTitle(event.title);
        }
    }

}
