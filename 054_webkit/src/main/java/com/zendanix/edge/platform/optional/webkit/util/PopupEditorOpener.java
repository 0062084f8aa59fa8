package com.zendanix.edge.platform.optional.webkit.util;

import com.zendanix.edge.platform.optional.jxbrowser.chromium.PopupOpener;
import com.zendanix.edge.platform.optional.webkit.editors.AbstractWebkitEditor;
import com.zendanix.edge.platform.optional.webkit.editors.DefaultPopupWebkitEditor;
import com.zendanix.edge.platform.optional.webkit.inputs.PopupWebkitEditorInput;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This class listens to the jxbrowser.
 * When a request is made to open a popup, this class opens a popup editor.
 * 
 */
public class PopupEditorOpener implements PopupOpener {
    /**
     * Only applies to Dynamo parents. For example, "editor:Fares" gives the tab name "Fares".
     */
    private static final String NEW_EDITOR_PREFIX = "editor:";
    private static final String DYNAMO_EDTIOR_ID = "com.zendanix.edge.dynamo.ui.editors.DynamoEditor";
    private static final String OPEN_POPUP_COMMAND = "com.zendanix.redapp.example.webkit.open.webkit.popup";

    private String parentEditorName;
    private String parentEditorId;
    private IWorkbenchPart parentWorkbenchPart;
    private String parentPluginId;
    private boolean fromDynamo;

    /**
     * Constructor for the popup editor opener
     * @param workbenchPart The part that is directly attached to the listener requesting this editor.  This could be an AbstractWebkitEditor (including PopupWebkitEditors).
     */
    public PopupEditorOpener(IWorkbenchPart workbenchPart) {
        // For a popup opened from a popup, the parent ids come from its input, so every nested
        // popup keeps the original parent editor and plugin.
        if (workbenchPart instanceof DefaultPopupWebkitEditor) {
            AbstractWebkitEditor currentBrowserEditor = (AbstractWebkitEditor) workbenchPart;
            PopupWebkitEditorInput input = (PopupWebkitEditorInput) currentBrowserEditor.getEditorInput();
            parentEditorId = input.getParentEditorId();
            parentPluginId = input.getParentPluginId();
        } else {
            parentEditorId = workbenchPart.getSite().getId();
            parentPluginId = workbenchPart.getSite().getPluginId();
        }
        this.parentEditorName = workbenchPart.getTitle();
        this.parentWorkbenchPart = workbenchPart;        
        // Depends only on the editor id, so the second constructor's plugin override does not
        // change it.
        fromDynamo = parentEditorId.equals(DYNAMO_EDTIOR_ID);
    }

    /**
     * Constructor for the popup editor opener with an explicit parent plugin ID.
     * @param workbenchPart The part that is directly attached to the listener requesting this editor.
     * @param pluginName The parent plugin ID passed to the popup
     */
    public PopupEditorOpener(IWorkbenchPart workbenchPart, String pluginName) {
        this(workbenchPart);
        // Replaces the plugin id set by the other constructor. The editor id and the Dynamo flag
        // stay as derived from the part.
        this.parentPluginId = pluginName; 
    }
    
    @Override
    public void openPopup(final Object browser, Rectangle initialBounds, String url, String targetName) {
        // there are some differences between opening outside and inside Dynamo host:
        // 1) If it's Dynamo and target name starts with "editor:" then the rest is used as a name (tab title),
        //    otherwise the url is used as the name.
        // 2) Outside of Dynamo the parent's title image is passed to the popup.
        
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("editorId", "com.zendanix.edge.platform.optional.webkit.editors.popup");
        if (fromDynamo) {
            // replaceFirst takes a regex, but "editor:" has no special characters, so only the
            // literal prefix is removed.
            String tabName = targetName.startsWith(NEW_EDITOR_PREFIX) ? targetName.replaceFirst(NEW_EDITOR_PREFIX, "") : url; 
            parameters.put("name", tabName);
            // Passed as the string "false", not a Boolean.
            parameters.put("persistInd", "false");            
        } else {
            // An empty target name falls back to the parent's title.
            parameters.put("name", targetName.isEmpty() ? parentEditorName : targetName);
        }
        parameters.put("url", url);
        parameters.put("pluginId", "com.zendanix.edge.platform.optional.webkit");

        // Computed even for Dynamo parents, so the parent must have a non-null title image in both
        // cases.
        ImageDescriptor imageDescriptor = createTitleImageDescriptor();
        if (!fromDynamo && imageDescriptor != null) {
            parameters.put("titleImage", imageDescriptor);
        }
        // we need to pass a few parameters to popup
        parameters.put("parentEditorId", parentEditorId);
        // The browser object is passed through unchanged, so the popup can attach to the browser
        // that requested it.
        parameters.put("browser", browser);
        parameters.put("parentPluginId", parentPluginId);
        createCommandLauncher().launchCommand(OPEN_POPUP_COMMAND, parameters);
    }

    // can be unit tested
    CommandLauncher createCommandLauncher() {
        return new CommandLauncher();    
    }

    // can be unit tested
    ImageDescriptor createTitleImageDescriptor() {
        // A disposed image cannot back a descriptor, so no title image is passed in that case.
        if (!parentWorkbenchPart.getTitleImage().isDisposed()) {
            return ImageDescriptor.createFromImage(parentWorkbenchPart.getTitleImage());
        } else {
            return null;
        }
    }

}
