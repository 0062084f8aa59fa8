/*
 * Lets the workbench obtain command images from the branding images provider: every overload ends
 * in the three-argument form, which passes the command id, image type and style straight to
 * getCommandImageDescriptor.
 */
package com.zendanix.edge.platform.core.branding.internal;

import com.zendanix.edge.platform.core.branding.providers.IImagesProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.commands.ICommandImageService;

/**
 * Class providing custom {@link ICommandImageService} implementation.
 * 
 */
public class CommandImageService implements ICommandImageService {

    /**
     * Type of default image.
     */
    public static final int TYPE_DEFAULT = 0;

    /**
     * Type of disabled image.
     */
    public static final int TYPE_DISABLED = 1;

    /**
     * Type of hover image.
     */
    public static final int TYPE_HOVER = 2;

    /**
     * Instance of image provider.
     */
    private IImagesProvider imagesProvider;

    /**
     * Constructor.
     * 
     * @param imagesProvider
     *            images provider
     */
    public CommandImageService(final IImagesProvider imagesProvider) {
        this.imagesProvider = imagesProvider;
    }

    @Override
    public ImageDescriptor getImageDescriptor(final String commandId) {
        // Fills in TYPE_DEFAULT (0) and a null style, just as each two-argument overload fills in
        // only the part it lacks.
        return getImageDescriptor(commandId, TYPE_DEFAULT, null);
    }

    @Override
    public ImageDescriptor getImageDescriptor(final String commandId, final int type) {
        return getImageDescriptor(commandId, type, null);
    }

    @Override
    public ImageDescriptor getImageDescriptor(final String commandId, final int type, final String style) {
        return imagesProvider.getCommandImageDescriptor(commandId, type, style);
    }

    @Override
    public ImageDescriptor getImageDescriptor(final String commandId, final String style) {
        // For example, getImageDescriptor("save", "toolbar") asks the provider for ("save", 0,
        // "toolbar").
        return getImageDescriptor(commandId, TYPE_DEFAULT, style);
    }

    @Override
    public void dispose() {
        // nothing to dispose
    }
}
