/*
 * Serves branding images from "/assets/images" on the class's resource path. Two properties
 * streams from a subclass are loaded into maps: command id to image base name, and image key to
 * file path. Descriptors found on disk are cached in an ImageRegistry so each file is read once.
 * getImageDescriptor initializes on demand, while getCommandImageDescriptor depends on initialize
 * having run already. getImageInputStream opens the mapped file directly without the registry.
 */
package com.zendanix.edge.platform.core.branding.providers;

import com.zendanix.edge.platform.core.branding.Activator;
import com.zendanix.edge.platform.core.logging.ILoggerService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractImagesProvider implements IImagesProvider {
	
	/**
	 * Command ids that carry this prefix are shortened before lookup, so commandImages keys hold
	 * only the part after it.
	 */
	private static final String COMMANDS_PREFIX = "com.zendanix.edge.";
	private static final ILoggerService logger = Activator.getDefault().getLoggerService();

	private ImageRegistry imageRegistry;
	
	/**
	 * Keys and values are stored as read, without trimming.
	 */
	protected Map<String, String> commandImages = new HashMap<String, String>();
	protected Map<String, String> imageList = new HashMap<String, String>();

	public void initialize() {
		if (this.imageRegistry != null) {
			return;
		}

		this.doInitialize();
	}
	
	/**
	 * The registry is created before either stream is read. If reading the commands stream fails,
	 * the images stream is never opened and imageList stays empty.
	 */
	protected void doInitialize() {
		this.imageRegistry = new ImageRegistry(Display.getCurrent());
		InputStream commIs = null;
		InputStream imagIs = null;

		try {
			commIs = getCommandsPropertiesInputStream();

			Properties commandsProperties = new Properties();
			commandsProperties.load(commIs);
			Iterator<Map.Entry<Object, Object>> iterator = commandsProperties
					.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<Object, Object> entry = iterator.next();

				String key = (String) entry.getKey();
				String value = (String) entry.getValue();

				commandImages.put(key, value);
			}
			
			imagIs = getImagesPropertiesInputStream();
			
			Properties imagesProperties = new Properties();
			imagesProperties.load(imagIs);
			Iterator<Map.Entry<Object, Object>> iterator1 = imagesProperties.entrySet().iterator();
			
			while (iterator1.hasNext()) {
				
				Map.Entry<Object, Object> entry = iterator1.next();

				String key = (String) entry.getKey();
				String value = (String) entry.getValue();

				imageList.put(key, value);
				
			}

		} catch (IOException ioe) {
			logger.severe("Problem while reading branding information", ioe);
		} finally {
			try {
				if (commIs != null) {
					commIs.close();
				}
				if (imagIs != null) {
					imagIs.close();
				}
			} catch (IOException ioe) {
				logger.severe("Problem while close stream!", ioe);
			}
		}
	}

	protected abstract InputStream getCommandsPropertiesInputStream();
	
	protected abstract InputStream getImagesPropertiesInputStream();

	/**
	 * Needs initialize() first; it does not initialize on demand. Example: "com.zendanix.edge.open"
	 * mapped to "open", state 2 and style "TOOLBAR" look up "toolbar_open_hover", then
	 * /assets/images/toolbar/open_hover.png.
	 */
	public ImageDescriptor getCommandImageDescriptor(String commandId, int type, String style) {
		if (commandId.startsWith(COMMANDS_PREFIX)) {
			commandId = commandId.substring(COMMANDS_PREFIX.length());
		}

		if (!commandImages.containsKey(commandId)) {
			return null;
		}

		// Any style other than "toolbar", in any letter case and including null, becomes "menu".
		// That style is both the registry key prefix and the image subfolder.
		if (null == style || !style.equalsIgnoreCase("toolbar")) {
			style = "menu";
		} else {
			style = style.toLowerCase();
		}

		String imageName = commandImages.get(commandId);

		// type 1 is the inactive state, type 2 the hover state
		if (type == 1) {
			imageName += "_inactive";
		}
		else if (type == 2) {
			imageName += "_hover";
		}

		// Registry keys have the form style_imageName, such as "menu_open_inactive", so each state
		// and style pair is cached separately.
		ImageDescriptor descriptor = imageRegistry.getDescriptor(style + "_" + imageName);
		if (null != descriptor) {
			return descriptor;
		}

		String fileName = "/assets/images/" + style + "/" + imageName + ".png";
		
		descriptor = ImageDescriptor.createFromFile(getClass(), fileName);
		// A file that cannot be read gives null and is not cached, so the next call tries the file
		// again.
		if (descriptor.getImageData() == null) {
			return null;
		}

		imageRegistry.put(style + "_" + imageName, descriptor);
		
		return descriptor;
	}
	
	public ImageDescriptor getImageDescriptor(String imageName){

		if (imageRegistry == null) {
			initialize();
		}
	
		// now get the image
		ImageDescriptor descriptor = imageRegistry.getDescriptor(imageName);
	
		if (descriptor == null) {
			// A name with no mapping returns JFace's missing-image descriptor, while a mapped file
			// that cannot be read returns null.
			String imageFile = imageList.get(imageName);
			if(imageFile == null){
				return ImageDescriptor.getMissingImageDescriptor();
				
			}
			String fileName = "/assets/images/"+ imageFile;
			descriptor = ImageDescriptor.createFromFile(getClass(), fileName);
			if (descriptor.getImageData() == null) {
				return null;
			}
			imageRegistry.put(imageName, descriptor);
		}	
	
		return descriptor;
	}
	
	public InputStream getImageInputStream(String imageName){

		// The path comes straight from imageList and is not checked against the registry. The
		// caller receives the open stream and must close it.
		String fPath = "/assets/images/" + imageList.get(imageName);
		return this.getClass().getClassLoader().getResourceAsStream(fPath);
		  
	}

}
