package com.zendanix.edge.platform.core.editor.editors;

import com.zendanix.edge.platform.core.editor.Activator;
import com.zendanix.edge.platform.core.editor.animation.ITitleImage;
import com.zendanix.edge.platform.core.editor.animation.ProgressAnimation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.menus.IMenuService;
import org.eclipse.ui.part.EditorPart;

/**
 * Base for application editors: never dirty, no save, a progress preloader shown on creation, and
 * ordering by sort category, then title.
 */
public abstract class AbstractAppEditor extends EditorPart implements Comparable<IEditorPart> {

	private static final int MAX_NAME_LENGTH = 75;

	private static final String EDITOR_CONTEXT_MENU = "menu:com.zendanix.edge.app.editor.systemMenu";

	protected static final int DEFAULT_SORT_CATEGORY = 1;
	
	protected ProgressAnimation progressAnimation;
	private MenuManager systemMenu = new MenuManager();

	public AbstractAppEditor() {
		// Built in the constructor so the animation exists before createPartControl or dispose
		// touches it.
		this.progressAnimation = createProgressAnimation();
	}
	
	protected ProgressAnimation createProgressAnimation() {
		return new ProgressAnimation(new TitleImageAdapter());
	}

	/**
	 * Lets the animation read and change this editor's title image, since setTitleImage is
	 * protected on the part.
	 */
	private class TitleImageAdapter implements ITitleImage {
		@Override
		public Image getTitleImage() {
        	return AbstractAppEditor.this.getTitleImage();
		}

		@Override
		public void setTitleImage(final Image titleImage) {
			if (!progressAnimation.isDisposed()) {
        		// Only update the title while the animation is still alive
        		AbstractAppEditor.this.setTitleImage(titleImage);
			}
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		// The animation is bound to parent before the preloader is created and shown.
		progressAnimation.init(parent);
		progressAnimation.createPreloader();
		progressAnimation.showPreloader();
	}
	

    /**
     * Get the id of the plugin that contributes this editor's site.
     * 
     * @return The plugin id of this editor's site
     */
    public String getPluginId() {
        return getSite().getPluginId();
    }

    public void doSave(IProgressMonitor monitor) {
    }

    public void doSaveAs() {
    }

    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        // The part name comes from the input name and is shortened by setPartName.
        setPartName(input.getName());
        populateSystemMenu(site);
    }

    private void populateSystemMenu(IEditorSite site) {
		IMenuService menuService = Activator.getService(IMenuService.class);
        menuService.populateContributionManager(systemMenu, EDITOR_CONTEXT_MENU);
        // systemMenu is filled from EDITOR_CONTEXT_MENU contributions and released in dispose. The
        // 4.x workbench has no system menu on editor sites, so it is not registered anywhere.
	}

    public boolean isDirty() {
        return false;
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

    public void setFocus() {
    }

    public boolean isCloseable() {
        return getSite().getService(MPart.class).isCloseable();
    }

    public void setCloseable(boolean closeable) {
        getSite().getService(MPart.class).setCloseable(closeable);
    }

    /**
     * Category used to order editors before their titles are compared.
     */
    protected int getSortCategory() {
        return DEFAULT_SORT_CATEGORY;
    }

    /**
     * Two app editors compare by category first; any other part is compared by title alone.
     */
    public int compareTo(IEditorPart other) {
        if (other instanceof AbstractAppEditor) {
            return compareUsingCategories((AbstractAppEditor) other);
        }
        return compareTitles(other);
    }

    /**
     * At this point we know the passed in editor is also a custom editor.
     */
    protected int compareUsingCategories(AbstractAppEditor other) {
        int cat1 = getSortCategory();
        int cat2 = other.getSortCategory();
        if (cat1 != cat2) {
            // The lower category sorts first.
            return cat1 - cat2;
        }
        return compareSameCategory(other);
    }

    /**
     * At this point we know the editors are in the same category.
     */
    protected int compareSameCategory(AbstractAppEditor other) {
        return compareTitles(other);
    }

    protected int compareTitles(IEditorPart other) {
        int value = 0;
        String t1 = getTitle();
        String t2 = other.getTitle();
        // Titles compare ignoring case; a null title sorts after any non-null one, and two nulls
        // are equal.
        if (t1 == null && t2 == null) {
            value = 0;
        } else if (t1 == null || t2 == null) {
            value = t1 == null ? 1 : -1;
        } else {
            return t1.compareToIgnoreCase(t2);
        }
        return value;
    }

    /**
     * No editors are selectable by default
     */
    public boolean isSelection() {
        return false;
    }

	@Override
	public void dispose() {
		// Hide the progress widgets in case they are still shown.
		progressAnimation.hideProgress();
		super.dispose();
		// The animation and menu are released only after the part itself is disposed.
		progressAnimation.dispose();
		systemMenu.dispose();
	}
	
    @Override
	protected void setPartName(String partName) {
    	String name = partName;
    	// A 100-character name becomes its first 74 characters plus one ellipsis character, 75 in
    	// total; a name of 75 or fewer is kept.
    	if (name.length() > MAX_NAME_LENGTH) {
    		name = name.substring(0, MAX_NAME_LENGTH - 1) + (char)0x2026; 
    		// char 2026 is horizontal ellipsis - shorter than three dots
    	}
		super.setPartName(name);
	}

}
