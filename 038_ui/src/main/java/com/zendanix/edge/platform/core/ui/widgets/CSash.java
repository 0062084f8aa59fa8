/*
 * Draws a small outlined grip in the middle of a sash. The constructor builds two starting 10x10
 * grip images. A paint listener uses the style bits to pick the horizontal or vertical painter.
 * Each painter rebuilds its grip image when the length it wants differs from the shared gripSize,
 * then draws the image centered in the sash bounds. A resize listener forces a repaint so the grip
 * is recentered and resized.
 */
package com.zendanix.edge.platform.core.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

public class CSash extends Sash {
	
	private Image horizontalGrip;
	private Image verticalGrip;
	
	/**
	 * Last grip length drawn, shared by both orientations. It starts at 10 to match the
	 * constructor's images, so the first paint that wants a different length rebuilds the image.
	 */
	private int gripSize = 10;

	public CSash( Composite parent, int style ) {
		// DOUBLE_BUFFERED makes SWT paint off-screen first, which keeps the repaint on every
		// resize from flickering.
		super( parent, style | SWT.DOUBLE_BUFFERED );
		horizontalGrip = drawGrip( 10, 10, true );
		verticalGrip = drawGrip( 10, 10, false );
		addPaintListener( new PaintListener()
		{
			public void paintControl( final PaintEvent e )
			{
				if ((getStyle() & SWT.HORIZONTAL) > 0)
					paintHorizontalSash( e );
				else
					paintVerticalSash( e );
			}
		} );
		this.addListener( SWT.Dispose, new Listener() {
			
			public void handleEvent( final Event event )
			{
				// Children disposed with their parent skip dispose(), so the grips are freed here.
				horizontalGrip.dispose();
				verticalGrip.dispose();
			}
		} );
		this.addListener( SWT.Resize, new Listener() {
			
			public void handleEvent( final Event event )
			{
				redraw();										
			}
		} );
	}
	/**
	 * Fills a white image and outlines it in the widget shadow color. The outline uses width-1 and
	 * height-1 so the one-pixel border lands inside the image. The horizontal flag does not change
	 * the drawing. The caller owns the returned image and must dispose it.
	 */
	private Image drawGrip( int width, int height, boolean horizontal )
	{
		final Image grip = new Image( getDisplay(), width, height );
		final GC gc = new GC( grip );
		gc.setBackground( getDisplay().getSystemColor( SWT.COLOR_WHITE ) );
		gc.fillRectangle( 0, 0, width, height );
		gc.setForeground( getDisplay().getSystemColor( SWT.COLOR_WIDGET_NORMAL_SHADOW ) );
		gc.drawRectangle( 0, 0, width - 1, height - 1 );
		gc.dispose();
		return grip;
	}
	
	void paintVerticalSash( final PaintEvent event )
	{
		// The grip is 6 wide and at most 70 tall, with 5 px kept clear at each end: a sash 50 tall
		// gives 50 < 80, so height becomes 40.
		int width = 6;
		int height = 70;
		final Rectangle rect = getBounds();
		if ( rect.height < height + 10 )
		{
			height = rect.height - 10;
		}
		// A sash 10 px tall or less leaves no room, so nothing is drawn.
		if ( height <= 0 )
		{
			return;
		}
		// The image is rebuilt only when the length changes, and the old image is disposed first
		// so repeated resizes do not pile up images.
		if ( height != gripSize )
		{
			if ( verticalGrip != null )
			{
				verticalGrip.dispose();
			}
			verticalGrip = drawGrip( width, height, false );
		}
		gripSize = height;
		// Centering uses only the width and height because the GC draws in local coordinates: a
		// 6x40 grip in a 10x50 sash gives left = 5-3 = 2 and top = 25-20 = 5.
		final int left = rect.width / 2 - width / 2;
		final int top = rect.height / 2 - height / 2;
		event.gc.drawImage( verticalGrip, left, top );
	}
	
	void paintHorizontalSash( final PaintEvent event )
	{
		int width = 70;
		int height = 6;
		final Rectangle rect = getBounds();
		// Mirrors the vertical case with width as the length: a 60 px wide sash gives 60 < 80, so
		// width becomes 50.
		if ( rect.width < width + 10 )
		{
			width = rect.width - 10;
		}
		if ( width <= 0 )
		{
			return;
		}
		if ( width != gripSize )
		{
			if ( horizontalGrip != null )
			{
				horizontalGrip.dispose();
			}
			horizontalGrip = drawGrip( width, height, true );
		}
		gripSize = width;
		final int left = rect.width / 2 - width / 2;
		final int top = rect.height / 2 - height / 2;
		
		event.gc.drawImage( horizontalGrip, left, top );
	}
	
	/**
	 * Left empty so that SWT allows this subclass of Sash; the default check throws for classes
	 * outside the SWT package.
	 */
	protected void checkSubclass() {
		// allow subclassing
	}
	
	@Override
	public void dispose() {
		super.dispose();
		horizontalGrip.dispose();
		verticalGrip.dispose();
	}

}
