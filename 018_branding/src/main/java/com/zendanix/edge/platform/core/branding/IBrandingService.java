package com.zendanix.edge.platform.core.branding;

import java.util.List;

import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Common interface for branding service.
 * 
 * 
 */
public interface IBrandingService {

    /**
     * @param colorId
     *            color identifier
     * @return {@link Color} instance for the given color identifier or 'null' if color for given identifier doesn't
     *         exists
     */
    Color getColor(String colorId);

    /**
     * @param colorId
     *            color identifier
     * @return {@link ColorDescriptor} instance for the given color identifier
     */
    ColorDescriptor getColorDescriptor(String colorId);

    /**
     * @param fontId
     *            font identifier
     * @return {@link Font} instance for the given font identifier or 'null' if font for the given identifier doesn't
     *         exists
     */
    Font getFont(String fontId);

    /**
     * @param fontId
     *            font identifier
     * @return {@link FontDescriptor} instance for the given font identifier
     */
    FontDescriptor getFontDescriptor(String fontId);

    /**
     * @param imageName
     *            image identifier
     * @return {@link Image} instance for the given image identifier or 'null' if image for the given identifier doesn't
     *         exists
     */
    Image getImage(String imageName);

    /**
     * Returns the variables provider's value for key. BrandingService.getSupportedLanguages reads
     * "additional_languages" through this method and calls trim() on the result, so that variable
     * needs a non-null value for the additional languages to be added.
     */
    String getVariable(String key);

    /**
     * @param imageName
     *            image identifier
     * @return {@link ImageDescriptor} instance for the given image identifier
     */
    ImageDescriptor getImageDescriptor(String imageName);

    /**
     * Register command image service.
     */
    void registerCommandImageService();

    /**
     * Register default fonts.
     */
    void registerDefaultFonts();

    /**
     * Initialize branding service.
     * 
     * @throws BrandingNotAvailableException
     *             initialization failed
     */
    void initialize() throws BrandingNotAvailableException;

    /**
     * @return list of supported languages
     */
    List<String> getSupportedLanguages();
}
