/*
 * Builds a notification popup's body from the notification's title and text. An optional title
 * label uses the branding service's banner font. Optional content goes into a read-only, wrapping
 * styled text: the bold markup is stripped from the shown text and put back as a bold style range.
 * The text gets a width hint of at least 200 pixels, and the composite is packed to fit.
 */
package com.zendanix.edge.platform.optional.notifications.internal.popups;

import com.zendanix.edge.platform.core.branding.IBrandingService;
import com.zendanix.edge.platform.optional.notifications.internal.Activator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class NotificationPopup extends AbstractNotificationPopup {

    /**
     * Constructor
     * 
     * @param shell
     */
    public NotificationPopup(Shell shell) {
        super(shell);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.zendanix.edge.platform.optional.notifications.internal.popups.AbstractNotificationPopup#createContentArea(org.eclipse.swt
     * .widgets.Composite)
     */
    @Override
    protected void createContentArea(Composite composite) {
        IBrandingService br = Activator.getDefault().getBrandingService();
        
        // Each part is skipped when it is null, so a notification with neither title nor content
        // yields an empty packed composite.
        if (notification.getNotificationTitle() != null) {
            final Label titleLabel = new Label(composite, SWT.WRAP | SWT.LEFT);
            titleLabel.setBackground(composite.getBackground());
            titleLabel.setFont(br.getFont("banner"));
            titleLabel.setText(notification.getNotificationTitle());
        }
        
        if (notification.getContent() != null) {
            StyledText contentStyledText = new StyledText(composite, SWT.READ_ONLY | SWT.LEFT | SWT.WRAP);
            contentStyledText.setBackground(composite.getBackground());
            contentStyledText.setFont(br.getFont("dialog"));
            contentStyledText.setText(getEscapedText(notification.getContent()));
            // Offsets are computed on the raw content but still fit the stripped text, because no
            // tag comes before the first bold span. Only that first span is made bold.
            StyleRange styleRange = getBoldRange(notification.getContent());
            contentStyledText.setStyleRange(styleRange);                
            contentStyledText.setCaret(null);
            contentStyledText.setData("id", "contentStyledText");
            // minWidth comes from the parent popup; any value below 200 is raised to 200 before it
            // becomes the width hint.
            int popupTextWidth = Math.max(minWidth, 200);
            GridData gridData = new GridData(SWT.LEFT);
            gridData.widthHint = popupTextWidth;
            contentStyledText.setLayoutData(gridData);
        }

        composite.pack();
    }

    /**
     * Removes the bold markup tags from the given text.
     */
    private String getEscapedText(String content) {
        return content.replace("<b>", "").replace("</b>", "");
    }

    /**
     * Builds a bold style range for the first bold markup in the given text, or null if there is none.
     */
    private StyleRange getBoldRange(String content) {
        StyleRange result = null;
        int boldBeginningPos = content.indexOf("<b>");
        if (boldBeginningPos > -1) {
            int boldEndingPos = content.indexOf("</b>");
            result = new StyleRange();
            result.start = boldBeginningPos;
            // Subtracting 3 removes the opening tag's length. For "Hi <b>Bob</b>!", begin is 3 and
            // end is 9, giving start 3 and length 3, which covers "Bob" in the stripped "Hi Bob!".
            result.length = boldEndingPos - boldBeginningPos - 3;
            result.fontStyle = SWT.BOLD;
        }
        return result;
    }
}
