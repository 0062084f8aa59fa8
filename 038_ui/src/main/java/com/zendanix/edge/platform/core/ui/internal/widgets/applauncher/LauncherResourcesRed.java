/*
 * Holds the launcher's images, fonts, cursors and colors as static fields, filled once when the
 * class is first used. Most values come from the branding service by fixed key. Three images try a
 * locale-specific key first. The two cursors are the display's shared system cursors. The fields
 * are plain public statics, so any code may read or replace them.
 */
package com.zendanix.edge.platform.core.ui.internal.widgets.applauncher;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.core.ui.internal.Activator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public final class LauncherResourcesRed {
	
	/**
	 * Each three-slot button array is filled with slot 0 null and slots 1 and 2 set from branding
	 * keys, so readers must handle a null first image.
	 */
	public static Image[] buttonDefaultImages = new Image[3];
	public static Image[] buttonHoveredImages = new Image[3];
	public static Image[] buttonClickedImages = new Image[3];
	
	/**
	 * Slots hold, in order: left, left-bottom, bottom, right and right-bottom shadow pieces.
	 */
	public static Image[] shadows = new Image[5];
	
	public static Image dropDownImage;
	public static Image subMenuImage;
	
	public static Image backgroundImage;
	public static Image backgroundNoRepeatImage;
	public static Image backgroundItemsImage;
	public static Image backgroundItemsEndImage;
	public static Image headerImage;
	public static Image favoritesImage;
	public static Image favoritesAddImage;
	public static Image favoritesRemoveImage;
	public static Image historyImage;
	public static Image historyClearImage;
	
	public static Font textFont;
	public static Font menuFont;

	public static Cursor handCursor;
	public static Cursor waitCursor;
	
	public static Color borderColor;
	
	// Startbar button color
	public static Color defaultColor;
	public static Color hoveredColor;
	public static Color disabledColor;
	public static Color disabledItemColor;
	
	// Menu colors and backgrounds
	public static Color menuBgHeaderColor;
	public static Color menuBgDefaultColor;
	public static Color menuBgClickedColor;
	public static Image menuBgHoveredImage;
	public static Color menuBorderColor;
	public static Color menuBorderLightColor;
	
	public static Image separatorImage;

	static {
		// The initializer needs the plugin activator and its branding service to exist when the
		// class loads. If any lookup throws, class initialization fails and later uses of the
		// class fail as well.
		IBrandingService brandingService = Activator.getDefault().getBrandingService();
		
		// The first slot of each state is deliberately left empty; only the middle and right
		// images are loaded.
		buttonDefaultImages[0] = null;
		buttonDefaultImages[1] = brandingService.getImage("launcher_button_default_bg");
		buttonDefaultImages[2] = brandingService.getImage("launcher_button_default_right");
		
		buttonHoveredImages[0] = null;
		buttonHoveredImages[1] = brandingService.getImage("launcher_button_hovered_bg");
		buttonHoveredImages[2] = brandingService.getImage("launcher_button_hovered_right");
		
		buttonClickedImages[0] = null;
		buttonClickedImages[1] = brandingService.getImage("launcher_button_clicked_bg");
		buttonClickedImages[2] = brandingService.getImage("launcher_button_clicked_right");
		
		shadows[0] = brandingService.getImage("launcher_shadow_left");
		shadows[1] = brandingService.getImage("launcher_shadow_left_bottom");
		shadows[2] = brandingService.getImage("launcher_shadow_bottom");
		shadows[3] = brandingService.getImage("launcher_shadow_right");
		shadows[4] = brandingService.getImage("launcher_shadow_right_bottom");
		
		backgroundImage = brandingService.getImage("launcher_bg");
		backgroundNoRepeatImage = brandingService.getImage("launcher_bg_norepeat");
		backgroundItemsImage = brandingService.getImage("launcher_bg_items");
		backgroundItemsEndImage = brandingService.getImage("launcher_bg_items_end");
		headerImage = brandingService.getImage("launcher_header");
		
		separatorImage = brandingService.getImage("launcher_sep");
		
		dropDownImage = brandingService.getImage("launcher_dropdown");
		subMenuImage = brandingService.getImage("launcher_submenu");
		
		// The display is only used for system cursors. Fonts and colors come from the branding
		// service.
		Display display = Display.getDefault();
		
		textFont = brandingService.getFont("launcher_text");
		menuFont = brandingService.getFont("launcher_menu");
		
		// System cursors belong to the display and are shared, so holders of these fields must not
		// dispose them.
		handCursor = display.getSystemCursor(SWT.CURSOR_HAND);
		waitCursor = display.getSystemCursor(SWT.CURSOR_WAIT);
		
		borderColor = brandingService.getColor("launcher_border");
		defaultColor = brandingService.getColor("launcher_default");
		hoveredColor = brandingService.getColor("launcher_hovered");
		disabledColor = brandingService.getColor("launcher_disabled");
		disabledItemColor = brandingService.getColor("launcher_item_disabled");
		menuBgHeaderColor = brandingService.getColor("launcher_menu_bg_header");
		menuBgDefaultColor = brandingService.getColor("launcher_menu_bg_default");
		menuBgClickedColor = brandingService.getColor("launcher_menu_bg_clicked");
		menuBgHoveredImage = brandingService.getImage("launcher_menu_bg_hovered");
		
		menuBorderColor = brandingService.getColor("launcher_menu_border");
		menuBorderLightColor = brandingService.getColor("launcher_menu_borderlight");
		
		favoritesImage = brandingService.getImage("launcher_favorites");
		// These two images may carry text, so they are looked up by locale with fallbacks; the
		// other images use a single key.
		favoritesAddImage = getLocalizedImage(brandingService, "launcher_favorites_add");
		historyClearImage = getLocalizedImage(brandingService, "launcher_clear_history");
		favoritesRemoveImage = brandingService.getImage("launcher_favorites_remove");
		
		historyImage = brandingService.getImage("launcher_history");
	}
	
	/**
	 * Never instantiated; all members are static.
	 */
	private LauncherResourcesRed() {
	}
	
	/**
	 * Lookup goes from most to least specific locale key. For example, with locale "de_CH" and
	 * prefix "launcher_favorites_add" it tries "launcher_favorites_add_de_CH", then
	 * "launcher_favorites_add_de", then "launcher_favorites_add". Only the last underscore segment
	 * is stripped once, so a three-part locale skips its middle form. Returns null if no key
	 * matches.
	 */
	private static Image getLocalizedImage(IBrandingService brandingService, String namePrefix) {
		String nl = Platform.getNL();
		Image image = brandingService.getImage(namePrefix + "_" + nl);
		if (image == null) {
			int lastSeparator = nl.lastIndexOf('_');
			if (lastSeparator != -1) {
				nl = nl.substring(0, lastSeparator);
				image = brandingService.getImage(namePrefix + "_" + nl);
			}
		}
		if (image == null) {
			image = brandingService.getImage(namePrefix);
		}
		return image;
	}
}
