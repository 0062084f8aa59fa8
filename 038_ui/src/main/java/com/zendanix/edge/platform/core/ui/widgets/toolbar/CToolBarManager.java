/*
 * Before every update, finds out whether the toolbar sits three parent levels below a
 * CApplicationLauncher and, if so, hides that launcher's drop-down menu, then updates as usual.
 */
package com.zendanix.edge.platform.core.ui.widgets.toolbar;

import com.zendanix.edge.platform.core.ui.widgets.CApplicationLauncher;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Toolbar manager with additional behaviour to hide drop-down menu.
 */
public class CToolBarManager extends ToolBarManager {

    public CToolBarManager() {
        super();
    }

    public CToolBarManager(int style) {
        super(style);
    }

    public CToolBarManager(ToolBar toolBar) {
        super(toolBar);
    }

    @Override
    public void update(boolean force) {
       ToolBar toolbar = getControl();
       // hideMenu gives the link a new empty menu and removes its selection listeners, so items
       // added after the update start again from zero.
       if(toolbar.getParent().getParent().getParent() instanceof CApplicationLauncher) {
           CDropDownMenu dropDown = ((CApplicationLauncher) toolbar.getParent().getParent().getParent()).getDropDown();
           dropDown.hideMenu(toolbar);
       }

       super.update(force);
    }

}
