/*
 * Win32 implementation of the platform support interface: it sets native window titles, builds
 * layered drop-shadow shells from five shadow images, extracts executable icons and reports a
 * point-to-pixel scale factor. createShadowShell paints an offscreen 32-bit image with a GC and
 * then hands it to the native layered-window API through a memory device context. Each method
 * stands alone and shares no state.
 */
package com.zendanix.edge.platform.core.ui.internal.branded;

import com.zendanix.edge.platform.core.ui.internal.widgets.applauncher.LauncherResourcesRed;
import com.zendanix.edge.platform.core.ui.support.IPlatformSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.win32.BLENDFUNCTION;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.POINT;
import org.eclipse.swt.internal.win32.SIZE;
import org.eclipse.swt.internal.win32.TCHAR;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class Win64BrandedPlatformSupport implements IPlatformSupport {

    @Override
    public void setWindowText(int handle, String text) {
        // The TCHAR buffer is built with a terminating null so the native call receives a properly
        // ended string.
        TCHAR buffer = new TCHAR(0, text, true);
        OS.SetWindowText(handle, buffer);
    }

    @Override
    public Shell createShadowShell(Rectangle bounds) {
        Shell shell = new Shell(Display.getDefault(), SWT.NO_TRIM | SWT.ON_TOP | SWT.NO_FOCUS);
        int exStyle = OS.GetWindowLong(shell.handle, OS.GWL_EXSTYLE);
        
        // UpdateLayeredWindow only works on windows that carry the layered extended style, so it
        // is added when it is missing.
        if ((exStyle & OS.WS_EX_LAYERED) == 0)
            OS.SetWindowLong(shell.handle, OS.GWL_EXSTYLE, exStyle | OS.WS_EX_LAYERED);
        
        SIZE psize = new SIZE();
        // The shadow bitmap is 16 pixels wider and 8 taller than the bounds, e.g. bounds 100x50
        // give a 116x58 image.
        psize.cx = bounds.width + 16;
        psize.cy = bounds.height + 8;
        
        POINT pptSrc = new POINT();
        pptSrc.x = 0;
        pptSrc.y = 0;
        
        BLENDFUNCTION pblend = new BLENDFUNCTION();
        pblend.AlphaFormat = OS.AC_SRC_ALPHA;
        pblend.BlendOp = OS.AC_SRC_OVER;
        pblend.SourceConstantAlpha = (byte) 0xFF;
        pblend.BlendFlags = 0;
        
        // A 32-bit direct palette keeps a per-pixel alpha channel, which the AC_SRC_ALPHA blend
        // needs.
        ImageData imageData = new ImageData(psize.cx, psize.cy,
                32, new PaletteData(0xFF0000, 0xFF00, 0xFF));
        
        Image image = new Image(Display.getDefault(), imageData);
        GC gc = new GC(image); 
        gc.setAdvanced(true);
        gc.setAntialias(SWT.ON);
        gc.setInterpolation(SWT.HIGH);
        // Edge images are stretched from one-pixel slices. For a 116x58 image, the left strip
        // spans 43 rows, and the bottom strip runs from x 14 and spans 88 columns.
        gc.drawImage(LauncherResourcesRed.shadows[0], 0, 0, 8, 1, 0, 0, 8, psize.cy - 15);
        gc.drawImage(LauncherResourcesRed.shadows[1], 0, psize.cy - 15);
        gc.drawImage(LauncherResourcesRed.shadows[2], 0, 0, 1, 8, 14, psize.cy - 8, psize.cx - 28, 8);
        gc.drawImage(LauncherResourcesRed.shadows[3], 0, 0, 8, 1, psize.cx - 8, 0, 8, psize.cy - 15);
        gc.drawImage(LauncherResourcesRed.shadows[4], psize.cx - 14, psize.cy - 15);
        
        gc.dispose();
        
        long hdcScreen = OS.GetDC(0);
        long hdcMem = OS.CreateCompatibleDC(hdcScreen);
        // The bitmap must be selected into a memory DC to act as the layered source. The old
        // bitmap is put back before the DC is deleted.
        long oldBitmap = OS.SelectObject(hdcMem, image.handle);
        // A null destination point leaves the shell at its current position, so callers place it
        // themselves.
        OS.UpdateLayeredWindow(shell.handle, hdcScreen, null, psize, hdcMem, pptSrc, 0, pblend, OS.ULW_ALPHA);
        OS.SelectObject(hdcMem, oldBitmap);
        OS.DeleteDC(hdcMem);
        OS.ReleaseDC(0, hdcScreen);
        
        image.dispose();
        
        return shell;
    }
    
    @Override
    public int getPrintCode(PrinterData data) {
        return 0;
    }
    
    @Override
    public void setPrintRange(short page, boolean selection, PrintDialog dialog) {
    }
    
    @Override
    public void setShieldIcon(Control button) {
    }
    
    public ImageData getExecutableFileIcon(String fileName, boolean large) {
        int nIconIndex = 0;
        ImageData imageData = null;
        TCHAR lpszFile = new TCHAR (0, fileName, true);
        long[] phiconSmall = new long[1];
        long[] phiconLarge = new long[1];
        // Only one icon, at index 0, is requested in each size.
        OS.ExtractIconEx(lpszFile, nIconIndex, phiconLarge, phiconSmall, 1);
        // The large flag picks which extracted handle becomes image data. If no icon is found,
        // null is returned.
        if (phiconSmall[0] != 0 && large == false) {
            Image image = Image.win32_new(null, SWT.ICON, phiconSmall[0]);
            imageData = image.getImageData();
            image.dispose();
        }
        if (phiconLarge[0] != 0 && large == true) {
            Image image = Image.win32_new(null, SWT.ICON, phiconLarge[0]);
            imageData = image.getImageData();
            image.dispose();
        }
        return imageData;
    }

    @Override
    public float getScaleFactor() {
        // The scale is points per pixel, so at 96 DPI this gives 72/96 = 0.75.
        return 72f / Display.getCurrent().getDPI().y;
    }
}
