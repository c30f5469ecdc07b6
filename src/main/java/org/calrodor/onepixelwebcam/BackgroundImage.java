package org.calrodor.onepixelwebcam;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * This class defines an image that can be set to a
 * Color.  
 */
public class BackgroundImage extends BufferedImage implements PixelListener 
{
	private File thisOutputDirectory =  null;
	private ColorChart chart = new ColorChart();
	private BufferedImage watermark = null;
	
	/**
	 * Without an output directory, save(String) resolves the file name against the working
	 * directory; setup failures are ignored here.
	 */
	public BackgroundImage(int width, int height) 
	{
		super(width, height, BufferedImage.TYPE_INT_RGB);
		try {
			init(null);
		} catch(Exception exc) {}
	}
	public BackgroundImage(int width, int height, File outputDirectory) throws Exception
	{
		super(width, height, BufferedImage.TYPE_INT_RGB);		
		init(outputDirectory);
	}

	private void init(File outputDirectory) throws Exception
	{
		setOutputDirectory(outputDirectory);
		Component c = new Panel();
		// The watermark is a classpath resource and is expected to be at least as large as this
		// image, since addWatermark reads it at every pixel position.
		URL watermarkURL = this.getClass().getResource("/org/calrodor/onepixelwebcam/watermark.jpg");
		watermark = createBufferedImage(Toolkit.getDefaultToolkit().getImage(watermarkURL), c );
	}
	
	/**
	 * A null directory is accepted and clears the setting; an existing non-directory is rejected.
	 */
	public void setOutputDirectory(File outputDirectory) throws Exception
	{
		if(outputDirectory == null) {
			thisOutputDirectory = null;
		} else if (outputDirectory.isDirectory() == true) {
			thisOutputDirectory = outputDirectory;
		} else {
			throw new Exception(outputDirectory.toString()+" is not a diirectory");
		}
	}
	
	/**
	 * Fill the image with a color, draw the chart of previous colors and apply the watermark.
	 */
	public void setColor(Color c) 
	{	
		Graphics2D graphics = createGraphics();
		graphics.setColor(c);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		// Add this color to the chart.
		chart.addColor(c);

		// Draw the color chart on top
		int chartHeight = (int)(getHeight() * 0.05f);
		// The chart band spans the middle four sixths of the width and 5% of the height, centred
		// vertically; for 1024x768 that is 682 by 38 pixels at x=170, y=365.
		int chartWidth = 4 * getWidth() / 6;
		int xoffset = 1 * getWidth() / 6;
		int yoffset = (getHeight() / 2 ) - (chartHeight / 2);
		// The newest color is left out of the bars because it already fills the background, so
		// nothing is drawn until two colors exist.
		if(chart.getNumberOfColors() > 1) {
			// Integer division can leave a right margin: 682 across 4 bars gives 170 each, leaving
			// 2 pixels empty.
			int width = chartWidth / (chart.getNumberOfColors()-1);
			for(int n = 0; n < chart.getNumberOfColors()-1; n++) {
				graphics.setColor(chart.getColor(n));
				graphics.fillRect( xoffset+(width*n), yoffset, width, chartHeight);
			}
		}
		
		// The watermark goes on last so it overlays both the fill and the chart.
		addWatermark();
	}		

	public void save(String filename) throws IOException
	{
		save(thisOutputDirectory, filename);
	}
	
	public void save(File directory, String filename) throws IOException
	{
		File file = new File(directory, filename);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			JPEGImageEncoder jpeg = JPEGCodec.createJPEGEncoder(fos);
			JPEGEncodeParam param = jpeg.getDefaultJPEGEncodeParam(this);
			
			// Quality 1 is the highest JPEG quality setting.
			float quality = 1f;
			param.setQuality(quality, false);
			jpeg.setJPEGEncodeParam(param);
			
			jpeg.encode(this);
		} finally {
			fos.close();
		}
	}
	
	public void pixelUpdate(Color c) {	
		setColor(c);
		try {
			// Write failures are ignored, so a missing file is the only sign something went wrong.
			save("background.jpg"); // save to its usual place
			save("background-copy.jpg");
		}
		catch(IOException ioe) { }
	}
	
	/**
	 * Clear image history.
	 */
	public void pixelReset() {
		chart.reset();
	}
	
	/**
	 * Blend the watermark into the image, offsetting each channel around 128.
	 */
	public void addWatermark()
	{
		// Pixel colors
		Color imagePixel = null;
		Color watermarkPixel = null;
		
		// Watermark effect.
		int r=0, g=0, b=0;
		
		// For each x, y pixel in the watermark
		for(int x=0; x < this.getWidth(); x++) {
			for(int y=0; y < this.getHeight(); y++) {
				
				// get the pixel colors.
				imagePixel = new Color(this.getRGB(x, y));
				watermarkPixel = new Color(watermark.getRGB(x, y));
				
				// Apply the watermark.
				try {
					// A watermark value of 128 leaves a channel unchanged; 200 over 100 gives 172,
					// and results are clamped to 0..255.
					r = (watermarkPixel.getRed() - (128)) + imagePixel.getRed();
					g = (watermarkPixel.getGreen() - (128)) + imagePixel.getGreen();
					b = (watermarkPixel.getBlue() - (128)) + imagePixel.getBlue();

					// prevent overruns
					r = (r > 255) ? (255) : r;
					r = (r < 0) ? (0) : r;

					g = (g > 255) ? (255) : g;
					g = (g < 0) ? (0) : g;

					b = (b > 255) ? (255) : b;
					b = (b < 0) ? (0) : b;
					
					imagePixel = new Color(r, g, b);
					this.setRGB(x, y, imagePixel.getRGB());
				}
				catch(IllegalArgumentException iae) {
					// Leave the pixel unchanged.
				}
			}
		}
	}
	
	/**
	 * This method returns a buffered image with the contents of an image.  This is
	 * required for working with some of the image copy methods on bufferedImage
	 */
	public static BufferedImage createBufferedImage(Image imageIn, Component comp)		
	{
		// ARGB keeps the watermark's alpha channel, though addWatermark uses only its color
		// channels.
		return createBufferedImage(imageIn, BufferedImage.TYPE_INT_ARGB, comp);
	}
	public static BufferedImage createBufferedImage(Image imageIn, int imageType, Component comp)		
	{		
		MediaTracker mt = new MediaTracker(comp);
		mt.addImage(imageIn, 0);
		try { 
			// The image is loaded asynchronously; waiting here makes sure its width and height are
			// known before they are read.
			mt.waitForID(0);
		}
		catch(InterruptedException ie) { } // do nothing
				
		BufferedImage bufferedImageOut = new BufferedImage(imageIn.getWidth(null), imageIn.getHeight(null), imageType);
		Graphics g = bufferedImageOut.getGraphics();
		g.drawImage(imageIn, 0, 0, null);
		return bufferedImageOut;
	}
}
