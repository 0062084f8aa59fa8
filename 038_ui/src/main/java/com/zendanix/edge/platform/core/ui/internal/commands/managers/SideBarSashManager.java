/*
 * Mirrors the items that the workbench contributes to the sidebar toolbar location into two groups
 * of a sash widget: one for commands whose contributing bundle also extends the red-app extension
 * point, and one for all other commands. It also pushes the same items as buttons to a JavaScript
 * UI service. update queues an UpdateRunnable on the display thread, and each run first sends the
 * buttons to the front end. When the manager is dirty, the run then expands compound items, drops
 * hidden items and separators, splits the rest by contributor and rebuilds the group widgets.
 * Weights come from stored values or equal defaults, and a background thread may later recompute
 * and store them once the active editor counts as initialized and no forced rebuild has happened
 * for half a second.
 */
package com.zendanix.edge.platform.core.ui.internal.commands.managers;

import com.zendanix.edge.platform.core.logging.ILoggerService;
import com.zendanix.edge.platform.core.ui.internal.Activator;
import com.zendanix.edge.platform.core.ui.internal.commands.CommandItems;
import com.zendanix.edge.platform.core.ui.internal.widgets.PrefStoreSideBarSash;
import com.zendanix.edge.platform.core.ui.internal.widgets.SideBarSashGroup;
import com.zendanix.edge.platform.core.ui.items.ICompoundContributionItem;
import com.zendanix.edge.platform.core.ui.js.DesktopAppsSidePanelButton;
import com.zendanix.edge.platform.core.ui.js.IDynamoUiService;
import com.zendanix.edge.platform.core.ui.threading.UiThreadInvoker;
import com.zendanix.edge.platform.core.ui.widgets.items.CToolsItem;
import com.zendanix.edge.platform.core.ui.widgets.items.CToolsSeparator;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart3;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandImageService;
import org.eclipse.ui.menus.CommandContributionItem;

/**
 * A ToolBarManager without a tool bar, because Eclipse 4.x fills only menu and tool bar managers;
 * it never creates tool items itself.
 */
public class SideBarSashManager extends ToolBarManager {

    /**
     * Part property name that addFailedInitEmuListener watches for; when an editor fires it, the
     * listener sets emulatorInitializeError and recomputes the sash weights.
     */
    public static final String INITIALIZE_ERROR = "emulatorInitializeError";
    /**
     * Location URI that ContributionItemHelper compares case-insensitively against each menu
     * contribution, so only commands placed under this location get a recorded contributor.
     */
    public static final String MENU_ID = "toolbar:com.zendanix.edge.toolbar.sidebar";
    /**
     * Compared with contains against the active editor's site id, so any id that embeds this
     * string is handled as the emulator editor.
     */
    private static final String emuEditorId = "com.zendanix.edge.app.emulator.editor.EmulatorEditor";
    /**
     * Keys passed to getGroup; the group under this key receives the commands that are not red
     * apps, and the group under R_APPS_ID receives the red-app commands.
     */
    public static final String H_APPS_ID = "helperapps";
    public static final String R_APPS_ID = "redapps";

    private ILoggerService logger = Activator.getDefault().getLoggerService();
    private ContributionItemHelper contrHelper = new ContributionItemHelper();
    private PrefStoreSideBarSash sidebarSash;
    /**
     * Compared by List.equals with each run's cleaned items; when the two match, the groups are
     * only refreshed instead of disposed and rebuilt.
     */
    private List<IContributionItem> last = new LinkedList<>();
    /**
     * Written only by forced rebuilds on the display thread and read by the weight thread, which
     * waits until 500 ms have passed since this time; volatile so that read sees the latest write.
     */
    private volatile long lastUpdatedTime;
    /**
     * Most recently queued run; update reads its started and force flags to decide whether another
     * run is needed.
     */
    private UpdateRunnable lastUpdateRunnable;
    /**
     * initSideBarWeights starts a new thread only when this one is null or terminated, so at most
     * one weight thread started here is alive at a time.
     */
    private Thread updaterThread;
    /**
     * Set only by the part property listener; once it is true, every later full rebuild ends with
     * an extra updateWeights call.
     */
    private boolean emulatorInitializeError;
    /**
     * Makes the first full rebuild start the weight thread even when stored weights exist.
     */
    private boolean first = true;

    /**
     * sendToFrontend compares each computed icon with this data URL and leaves the button's icon
     * unset when they are equal.
     */
    private static final String DEFAULT_REDAPP_ICON = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAC2UlEQVR4nI2TW0jTURzHt7nNWxJY6rzsolE9WjTfoh5UNHNSVpoFPgRBUkiEuIu25aabTpurkVKBRYSxWTiS6iFxOndxc83wQi56CPKWooFkDyZ8O+e//jJ66sCXA+d3vp/f73f4HQ4ADitecVMC0UkiB69Y84PsO1FpVsn+hEhOJIz1sEYukYJbqHbzijTgKwyIO9uBuCorhNVWJJwzQ1BuAImDxEf/gqhvF1BOgktkR3JtD9JUr3HM6kFZ/xyO9oSR0TKMDJUTe2rusZBpcjd/F0AOP1BzypXHONDlg3LkG0LLW1j5uY03kXVcdHzCQVsYEqMbyZdtLMRHPDya/TgtO6W2FzkmD448CONRYAHOuTU8D69ga3sHX9Z/4cTDMMTmACSto0iq6gZNSL0UMCCsMCKr6S3yLCEc6vQj3xqEqNUDrmoEPf4F0FXTP4sMgwd5XUFkKofAL9VRwAAFbCZVd0Nm8iG33Q+p0UdK9WKv1g2+yoWnoWUGUPlsBiK9h7kna/eBX9ZCAZsc5uEu2ZDXGYa0zccoVTuOq455DM6uYWPrN15MfUe+JYgcg5eJ57YHITxjYtqIAmruI7cjBImeZCeXBA0uDE6vMpnNI19xmFQm1nuZGJXMGER8DGAx8bwFkjvjkFJACylfPYZbzs+wk0eU351EqsbNnEflg5i0JyjTU8AiBfQJyluRfnMIMsMkCRKA0o06ewTvIxso7f2INI0HYp2XiUn1Aey/8QpxJVoK6KMAObdIjcQLVmSTR5PoAhDWu9DnX2JaqLPPY2/DGMTNJLt2ApmNwxBWmOgcUIA8OolFmjFuoQrJVTZkNbqQrvKjxDaFekcEBR2TyFCOQ9JMzA3DpHcza7YTxbOjXEAOZ5hKKi1Iu+6EWO2B9PYEyTyBbNLSvmsvIVQYWfM7IlHsX+BGZ5sZT6Y/OigChQmC023gn9KxPbOZRf9+Jlb/9Z1j7nP+AOMRGnWnI6u1AAAAAElFTkSuQmCC";
    /**
     * Written by checkEmuInitialized on the display thread and polled by the weight thread;
     * volatile so the polling loop sees the change.
     */
    private volatile boolean emulatorInitialized = false;

    public SideBarSashManager(PrefStoreSideBarSash sidebarSash) {
        this.sidebarSash = sidebarSash;
    }

    /**
     * A new runnable is queued only when none exists, the last one has already started, or it was
     * queued with the other force value. Repeated calls with the same force before the queued one
     * starts are dropped. started turns true as soon as a run begins.
     */
    public void update(boolean force) {
        // For example, update(false) twice before the first run starts queues one runnable, while
        // update(false) followed by update(true) queues two; with a null sash, every call queues a
        // runnable.
        if (sidebarSash == null || lastUpdateRunnable == null || lastUpdateRunnable.started || lastUpdateRunnable.force != force) {
            UpdateRunnable updateRunnable = new UpdateRunnable(force);
            Display.getDefault().asyncExec(updateRunnable);
            lastUpdateRunnable = updateRunnable;
        }
    }

    /**
     * Only CommandContributionItems survive; each is placed by whether its command id's
     * contributor is in the red-app set. Pass red=true to get that subset and red=false for the
     * rest, and the input order is kept.
     */
    private List<IContributionItem> getItems(List<IContributionItem> all, boolean red) {
        List<IContributionItem> list = new LinkedList<>();
        for (IContributionItem item : all) {
            if (item instanceof CommandContributionItem) {
                String id = ((CommandContributionItem) item).getCommand().getId();
                if ((contrHelper.isRedApp(id) && red) || (!contrHelper.isRedApp(id) && !red)) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * The result reaches the weight thread through emulatorInitialized, not through the return
     * value. With no active window the flag is left untouched, and with no active editor it
     * becomes false. A non-emulator editor sets it to true, and an emulator editor sets it to
     * whatever isInitialized reports.
     */
    private void checkEmuInitialized() {
        new UiThreadInvoker<Boolean>() {

            @Override
            protected Boolean invoke() {
                boolean iniEmu = false;
                if(PlatformUI.getWorkbench().getActiveWorkbenchWindow() == null) {
                    return false;
                }
                IEditorPart editor = sidebarSash.getActiveEditor();
                if (editor != null) {
                    iniEmu = true;
                    String editorId = editor.getEditorSite().getId();
                    if (editorId.contains(emuEditorId)) {
                        try {
                            // Looks up a no-argument isInitialized by reflection, so no
                            // compile-time type of the editor is needed. A missing method counts
                            // as initialized, while any other failure counts as not initialized
                            // and is logged.
                            Method m = editor.getClass().getMethod("isInitialized", null);
                            iniEmu = (Boolean) m.invoke(editor, null);
                        } catch (NoSuchMethodException e) {
                            iniEmu = true;
                        } catch (Exception e) {
                            iniEmu = false;
                            Activator.getDefault().getLoggerService().fine("Emulator initizlization for sidebar", e);
                        }
                    }
                }
                emulatorInitialized = iniEmu;
                return null;
            }
        }.asyncExec();
    }

    /**
     * The thread sleeps 1 s, then polls every 300 ms, and each poll schedules a new asynchronous
     * check. Because of this, the loop ends only after a check has landed on the display thread.
     * It then waits until 500 ms after the last forced rebuild. For example, if that rebuild
     * happened 200 ms earlier, one more 300 ms sleep passes before the layout is posted. An
     * interrupt is logged and skips the layout.
     */
    private void initSideBarWeights() {
        if (updaterThread == null || updaterThread.getState().equals(Thread.State.TERMINATED)) {
            updaterThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        while (!emulatorInitialized) {
                            Thread.sleep(300);
                            checkEmuInitialized();
                        }
                        while ((System.currentTimeMillis() - lastUpdatedTime) < 500) {
                            Thread.sleep(300);
                        }
                        // SWT widgets may only be touched on the display thread; the disposed
                        // check covers a sash that was closed during the long wait.
                        Display.getDefault().asyncExec(new Runnable() {

                            @Override
                            public void run() {
                                if (sidebarSash.isDisposed()) {
                                    return;
                                }
                                sidebarSash.getGroup(H_APPS_ID).updateLayout();
                                sidebarSash.getGroup(R_APPS_ID).updateLayout();
                                sidebarSash.updateWeights();
                                sidebarSash.updateWeights();
                                // Persists the recomputed weights, so later rebuilds get them from
                                // getStoredWeights instead of equal defaults.
                                sidebarSash.storeWeights();
                            }

                        });
                    } catch (InterruptedException e) {
                        Activator.getDefault().getLoggerService().fine("Initizlizing sidebar weights", e);
                    }

                }

            });
            updaterThread.start();
        }
    }

    /**
     * Disposes every existing child, then adds an item followed by a separator for each
     * contribution, including the last one. The minimum size computed at width hint 100 lets the
     * enclosing ScrolledComposite scroll when the items are taller than the view.
     */
    private void updateGroup(List<IContributionItem> items, SideBarSashGroup gr) {
        Composite itemsParent = gr.getItemsParent();
        for (Control child : itemsParent.getChildren()) {
            child.dispose();
        }
        for (IContributionItem item : items) {
            new CToolsItem(itemsParent, SWT.NONE, item).update();
            new CToolsSeparator(itemsParent, SWT.NONE);
            IEditorPart editor = sidebarSash.getActiveEditor();
            if (editor != null) {
                logger.finest("Adding item: " + item.getId() + " to group: " + gr.getId() + " for editor: " + editor.getEditorSite().getId());
            }
        }
        ((ScrolledComposite) gr.getItemsParent().getParent()).setMinSize(gr.getItemsParent().computeSize(100, SWT.DEFAULT));
        gr.getItemsParent().layout();
    }

    /**
     * Expands one level only: the children of a compound item are added as returned, without
     * further expansion, and the order is kept.
     */
    private List<IContributionItem> expandContributionItems(IContributionItem[] items) {
        List<IContributionItem> expItems = new LinkedList<>();
        for (IContributionItem item : items) {
            if (item instanceof ICompoundContributionItem) {
                ICompoundContributionItem cItem = (ICompoundContributionItem) item;
                expItems.addAll(Arrays.asList(cItem.getContributionItems()));
            } else {
                expItems.add(item);
            }
        }
        return expItems;
    }

    /**
     * Drops invisible items and separators and keeps the order of the rest.
     */
    private List<IContributionItem> cleanContributionItems(List<IContributionItem> list) {
        List<IContributionItem> clean = new LinkedList<>();
        for (IContributionItem item : list) {
            if (!item.isVisible() || item.isSeparator()) {
                continue;
            }
            clean.add(item);
        }
        return clean;
    }

    /**
     * A single display-thread pass that syncs the front-end buttons and, when the manager is
     * dirty, rebuilds the two groups and their weights.
     */
    private class UpdateRunnable implements Runnable {
        private boolean force;
        private boolean started;

        private UpdateRunnable(boolean force) {
            this.force = force;
            this.started = false;
        }

        @Override
        public void run () {
            // Set before any work, so an update call made during this run queues a fresh runnable
            // instead of relying on this one.
            started = true;
            // Runs before the dirty and disposed checks, so the buttons are re-sent on every run,
            // even when the sash itself is not rebuilt.
            sendToFrontend();
            if (sidebarSash == null || !isDirty() || sidebarSash.isDisposed()) {
                return;
            }
            // Each dirty run registers a listener on whichever editor is active at that moment.
            addFailedInitEmuListener();
            List<IContributionItem> clean = getCleanItems();
            {
                // Toggles the parent's visibility, and relayouts the shell, only when having items
                // differs from the current state.
                boolean visCur = sidebarSash.getParent().getVisible();
                boolean visNew = (clean.size() > 0);
                if (visCur != visNew) {
                    sidebarSash.getParent().setVisible(visNew);
                    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    if (window != null) {
                        window.getShell().layout();
                    }
                }
            }
            // With unchanged items, the existing widgets are kept and only refreshed, and the
            // weight and maximize logic below is skipped.
            if (clean.equals(last)) {
                sidebarSash.getGroup(H_APPS_ID).refreshItems();
                sidebarSash.getGroup(R_APPS_ID).refreshItems();
                return;
            }
            // Only forced rebuilds move the timestamp that the weight thread waits on.
            if (force) {
                lastUpdatedTime = System.currentTimeMillis();
            }
            sidebarSash.getParent().setVisible(clean.size() > 0);
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (window != null) {
                window.getShell().layout();
            }
            // With no items the parent is now hidden, and the groups keep their old children.
            if (clean.size() == 0) {
                return;
            }
            List<IContributionItem> hItems = getItems(clean, false);
            List<IContributionItem> rItems = getItems(clean, true);
            if (!sidebarSash.isDisposed()) {
                updateGroup(hItems, sidebarSash.getGroup(H_APPS_ID));
                updateGroup(rItems, sidebarSash.getGroup(R_APPS_ID));
            }
            Control maximizedControl = null;
            // When one list is empty, the other group fills the whole sash; when both have items,
            // null shows both. Both lists cannot be empty here because of the earlier return.
            if (hItems.size() == 0) {
                maximizedControl = sidebarSash.getGroup(R_APPS_ID);
            } else if (rItems.size() == 0) {
                maximizedControl = sidebarSash.getGroup(H_APPS_ID);
            }
            sidebarSash.setMaximizedControl(maximizedControl);
            int[] weights = sidebarSash.getStoredWeights();
            boolean stored = weights != null;
            // Without stored weights, every pane gets weight 1; for example, two panes give {1,
            // 1}, an even split.
            if (weights == null) {
                weights = new int[sidebarSash.getWeights().length];
                for (int i = 0; i < weights.length; i++) {
                    weights[i] = 1;
                }
            }
            sidebarSash.setWeights(weights);
            // Starts the weight thread on the first full rebuild, or on a forced rebuild that
            // found no stored weights.
            if ((!stored && force) || first) {
                first = false;
                initSideBarWeights();
            }
            sidebarSash.getGroup(H_APPS_ID).updateItemsLayout();
            sidebarSash.getGroup(R_APPS_ID).updateItemsLayout();
            sidebarSash.updateWeights();
            sidebarSash.layout();
            sidebarSash.groupLayoutUpdated();
            // After an editor has reported the initialize error, the weights are recomputed once
            // more after the group layout.
            if (emulatorInitializeError) {
                sidebarSash.updateWeights();
            }
        }

        /**
         * Runs asynchronously through UiThreadInvoker. It removes all desktop buttons and then
         * adds one per command item of the cleaned list, in that order. A failure while building
         * an icon is logged and the button is still added. An item without an image yields an
         * empty data URL, which is passed to setIcon.
         */
        private void sendToFrontend() {
            UiThreadInvoker.forCallable(() -> {
                final IDynamoUiService ui = Activator.getDefault().waitForDynamoUiService();
                if (ui != null) {
                    ui.removeDesktopButtons();
                    getCleanItems()
                            .stream()
                            .filter(it -> it instanceof CommandContributionItem)
                            .map(it -> (CommandContributionItem) it)
                            .forEach(it -> {
                                final DesktopAppsSidePanelButton button = new DesktopAppsSidePanelButton();
                                button.setId(it.getId());
                                button.setLabel(it.getData().label);
                                button.setCommand(it.getCommand());
                                button.setTooltip(it.getData().tooltip);

                                try {
                                    final String dataUrl = getImageAsDataUrl(it);
                                    if(!dataUrl.equals(DEFAULT_REDAPP_ICON)) {
                                        button.setIcon(dataUrl);
                                    }
                                } catch (final Throwable e) {
                                    logger.severe(String.format("[UI] Couldn't set icon for desktop apps button: %s",
                                            it.getId()), e);
                                }

                                final String commandId = it.getCommand().getId();
                                // Red-app status and contributor both come from the registry maps
                                // built when the manager was constructed.
                                button.setRedApp(contrHelper.isRedApp(commandId));
                                button.setContributorId(contrHelper.getContributorId(commandId));
                                ui.addDesktopAppButton(button);
                            });
                } else {
                    logger.severe("[UI] Cannot use DynamoUiService!");
                }
                return null;
            }).asyncExec();
        }

        /**
         * Takes the manager's own items, expands compound ones, removes hidden items and
         * separators, then converts the result to command items.
         */
        private List<IContributionItem> getCleanItems() {
            // Eclipse 4.x contributes HandledContributionItems; they are used as command items.
            return CommandItems.toCommandItems(cleanContributionItems(expandContributionItems(getItems())));
        }
    }

    /**
     * Reads the extension registry once, at construction, so contributions added later are not
     * seen. It maps each command id under MENU_ID to its contributing bundle's name, and a later
     * duplicate id overwrites an earlier one. It collects the contributor names of the red-app
     * extension point; when that point is absent, the set stays empty and every command goes to
     * the non-red group.
     */
    private static class ContributionItemHelper {

        private static String REDAPP_EXT_POINT_ID = "com.zendanix.edge.redapp.contactdetails.provider";
        private static String COMMAND_EXT_POINT_ID = "org.eclipse.ui.menus";

        private Map<String, String> contributors = new HashMap<>();
        private Set<String> redapps = new HashSet<>();

        public ContributionItemHelper() {
            IExtensionPoint commandExtPoint = Platform.getExtensionRegistry().getExtensionPoint(COMMAND_EXT_POINT_ID);
            for (IConfigurationElement el : commandExtPoint.getConfigurationElements()) {
                if (!el.getAttribute("locationURI").equalsIgnoreCase(MENU_ID)) {
                    continue;
                }
                for (IConfigurationElement item : el.getChildren("command")) {
                    contributors.put(item.getAttribute("commandId"), el.getContributor().getName());
                }
            }
            IExtensionPoint redappExtPoint = Platform.getExtensionRegistry().getExtensionPoint(REDAPP_EXT_POINT_ID);
            if (redappExtPoint == null) {
                return;
            }
            for (IConfigurationElement el : redappExtPoint.getConfigurationElements()) {
                redapps.add(el.getContributor().getName());
            }
        }

        /**
         * A command is a red app when the bundle that placed it under MENU_ID also contributes to
         * the red-app extension point.
         */
        public boolean isRedApp(String commandId) {
            String contributorId = getContributorId(commandId);
            return redapps.contains(contributorId);
        }

        public String getContributorId(String commandId) {
            return contributors.get(commandId);
        }
    }

    /**
     * The listener sets emulatorInitializeError and recomputes the weights as soon as the editor
     * fires INITIALIZE_ERROR, without waiting for the next rebuild.
     */
    private void addFailedInitEmuListener() {
        IEditorPart editor = sidebarSash.getActiveEditor();
        if (editor != null && editor instanceof IWorkbenchPart3) {
            ((IWorkbenchPart3) editor).addPartPropertyListener(new IPropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {
                    if (INITIALIZE_ERROR.equals(event.getProperty())) {
                        emulatorInitializeError = true;
                        sidebarSash.updateWeights();
                    }
                }
            });
        }
    }

    /**
     * Returns an empty string rather than a bare prefix when no image bytes were produced.
     */
    private static String getImageAsDataUrl(IContributionItem ci) {
        final String icon = getImageAsBase64(ci, SWT.IMAGE_PNG);
        return icon.length() > 0
                ? String.format("data:image/png;base64,%s", icon)
                : "";
    }

    private static String getImageAsBase64(IContributionItem ci, int format) {
        return Base64.getEncoder().encodeToString(getImageAsByteArray(ci, format));
    }

    /**
     * An item without an image yields an empty array, which becomes an empty base64 string and
     * then an empty data URL.
     */
    private static byte[] getImageAsByteArray(IContributionItem ci, int format) {
        final Image img = getContributionImage(ci);
        return Objects.nonNull(img) ? getImageAsByteArray(img.getImageData(), format) : new byte[0];
    }

    /**
     * Encodes the single image with SWT's ImageLoader into memory; any failure is logged and
     * returns an empty array, so callers never see an exception.
     */
    private static byte[] getImageAsByteArray(ImageData imageData, int format) {
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final ImageLoader il = new ImageLoader();
            il.data = new ImageData[] {imageData};
            il.save(baos, format);
            return baos.toByteArray();
        } catch (final Throwable e) {
            final String errorMsg = String.format(
                "[UI] Cannot convert ImageData to given format: %d",
                format);
            Activator.getDefault().getLoggerService().severe(errorMsg, e);
            return new byte[0];
        }
    }

    /**
     * The descriptor comes from the command's own data or from the MenuManager. If neither gives
     * one, the command image service is asked by item id. If a descriptor is found, the Activator
     * turns it into an Image; otherwise the result is null.
     */
    private static Image getContributionImage(final IContributionItem item) {
        Image image = null;
        ImageDescriptor imageDescriptor = null;
        if (item instanceof CommandContributionItem) {
            final CommandContributionItem cci = (CommandContributionItem) item;
            imageDescriptor = cci.getData().icon;
        } else if (item instanceof MenuManager) {
            final MenuManager mm = (MenuManager) item;
            imageDescriptor = mm.getImageDescriptor();
        }

        if (imageDescriptor == null) {
            final ICommandImageService service = Activator.getService(ICommandImageService.class);
            imageDescriptor = service.getImageDescriptor(item.getId());
        }

        if (imageDescriptor != null) {
            image = Activator.getDefault().getImage(imageDescriptor);
        }

        return image;
    }
}
