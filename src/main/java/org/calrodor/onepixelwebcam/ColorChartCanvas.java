package org.calrodor.onepixelwebcam;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * This class defines a canvas that shows the history of colors
 * it has been set to as a row of bars.
 */
public class ColorChartCanvas  extends Canvas implements PixelListener
{
	private int width = 0;
	private int height = 0;
	private ColorChart chart = new ColorChart();
	
	/**
	 * These sizes are fixed and also control the drawing, so resizing the canvas does not stretch
	 * the bars.
	 */
	public ColorChartCanvas(int w, int h) 
	{
		super();
		width = w;
		height = h;
	}
	
	public void setColor(Color c) 
	{	
		chart.addColor(c);
		invalidate();
		repaint();
	}		
	
	public void pixelUpdate(Color c) {	
		setColor(c);
	}
	
	/**
	 * Nothing to be done.
	 */
	public void pixelReset() {}
	
	/**
	 * don't be too squirrley
	 */
	public Dimension getPreferredSize()
	{
		return new Dimension(width, height);
	}

	public void paint(Graphics graphics)
	{
		for(int i = 0; i < chart.getNumberOfColors(); i++) {
			graphics.setColor(chart.getColor(i));
			// Integer division: with 300 pixels and 7 colors each bar is 42 wide, leaving 6 pixels
			// uncovered on the right.
			int barWidth = (width/chart.getNumberOfColors());
			graphics.fillRect( (i*barWidth), 0, barWidth, height);
		}
	}

}
