/*
 * Holds the extension point id and the attribute names that are read from each configuration
 * element of the editorApp extension point, so that code reading those elements uses one shared
 * set of keys.
 */
package com.zendanix.edge.platform.core.editor.internal;

final public class EditorAppConstants {

    /** Constants used to parse {@code editorApp} extension point. **/
    public static final String EXTENSION_POINT_ID = "com.zendanix.edge.platform.core.editor.editorApp";
    public static final String CLASS_NAME = "class";
    public static final String EDITOR_ID = "editorId";
    public static final String INPUT_CLASS = "inputClass";
    public static final String BROWSER_URL = "browserURL";
    public static final String CATEGORY = "category";
    public static final String ICON = "icon";
    /**
     * The launcher parses this value as an integer count of editors to open at startup, and a
     * value of 0 stops it from opening the remaining elements of that extension.
     */
    public static final String CONSTRAINT_STARTUP = "constraintStartup";
    public static final String CONSTRAINT_MINIMUM = "constraintMinimum";
    public static final String CONSTRAINT_MAXIMUM = "constraintMaximum";
    public static final String ORDER = "order";
    public static final String PERSISTENT_ATTRIBUTE = "persistent";

    private EditorAppConstants() {
    }
}
