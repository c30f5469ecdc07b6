package org.calrodor.onepixelwebcam;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * A Canvas that loads and displays a webcam, and listens for mouse events so the user can select one pixel.
 * 
 * REFACTORING IDEA: Separate out the canvas from the webcam loading? Perhaps create another object, WebCam? 
 */
public class WebCamCanvas extends Canvas implements MouseListener
{
	// the internet location of the webcam
	private URL thisURL;
	
	// the image from the webcam
	private BufferedImage image; 
	
	// collection of objects listening for the change of the pixel color 
	private Vector pixelListeners = new Vector();
	
	// the interval to  refresh the webcam 
	private long thisInterval = 900;
	
	// the ms timestamp when the next refresh of the webcam is due.
	private long nextRefreshDue = 0;

	// the location of the one pixel
	private Point onePixel = null;
	
	
	public WebCamCanvas(URL imageURL, Point theOnePixel) 
	{
		super();
		init(imageURL, theOnePixel);
	}


	public WebCamCanvas(String imageURL) 
		throws MalformedURLException
	{
		super();
		init(new URL(imageURL), null);
	}


	/**
	 * refresh the webcam
	 */
	public void refresh() 
	{
		try 
		{
			load();
			invalidate();
			repaint();
			// Listeners are only told when a pixel is selected, because updatePixelListeners
			// ignores a null colour.
			updatePixelListeners(this.getOnePixel());
		} catch (Exception exception) 
		{
			// Any load failure is only printed, and the previous image stays in place.
			System.out.println(exception.toString());
		}
	}


	public void refresh(URL newURL) 
	{
		setURL(newURL);
		refresh();
	}


	public Color getOnePixel()
	{
		Color c = null;
		
		// A pixel outside the current image, such as a saved one on a smaller webcam, has no colour.
		if (onePixel != null && onePixel.x < image.getWidth() && onePixel.y < image.getHeight())
			c = new Color(image.getRGB(onePixel.x, onePixel.y));

		return c;
	}
	
	
	public Point getOnePixelLocation()
	{
		return onePixel;
	}

	
	public Image getImage() { return image;	}

	
	private void init(URL imageURL, Point theOnePixel) 
	{
		addMouseListener(this); 	// define the mouse 
		setURL(imageURL);
		// The given location is applied after setURL, because setURL clears it.
		setOnePixelLocation(theOnePixel);
		refresh();
	}


	public void setURL(URL newURL) 
	{
		thisURL = newURL;
		// A new webcam clears the selected pixel, since its coordinates may fall outside the new
		// image.
		onePixel = null;
	}


	public URL getURL() { return thisURL; }


	public void savePreferences(BufferedWriter output) throws IOException
	{
		try
		{
			// Line format: URL, pixel x, pixel y, interval in seconds, next refresh due in ms,
			// separated by tabs, with no line terminator. Nothing is written when no pixel is
			// selected.
			output.write(new StringBuffer(thisURL.toString())
						 .append('\t')
						 .append(onePixel.x)
						 .append('\t')
						 .append(onePixel.y)
						 .append('\t')
						 .append(thisInterval)
						 .append('\t')
						 .append(nextRefreshDue)
						 .toString());
		} catch (NullPointerException e) { /* if onePixel is null, that's ok - ignore this.  */ }
	}

	
	private void load() 
		throws Exception 
	{
		if (thisURL != null) {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Image tmpImage = toolkit.createImage(thisURL);
			
			// for detecting when the image has been loaded
			MediaTracker mediaTracker = new MediaTracker(this);
			mediaTracker.addImage(tmpImage, 0);

			// Blocks the calling thread until the image has loaded or failed, so width and height
			// below are known. A failed load leaves them at -1, and the BufferedImage constructor
			// then throws.
			mediaTracker.waitForID(0);

			int webcamWidth = tmpImage.getWidth(null);
			int webcamHeight = tmpImage.getHeight(null);

			// Copies into an RGB buffer so getRGB can read single pixels. The alpha channel is
			// dropped.
			image = new BufferedImage(webcamWidth, webcamHeight, BufferedImage.TYPE_INT_RGB);

			Graphics2D g2d = image.createGraphics();
			g2d.drawImage(tmpImage, 0, 0, null);
		}
	}


	// .......................................................................
	// Pixel Listener Methods
	// .......................................................................


	public void addPixelListener(PixelListener listener)
	{
		pixelListeners.addElement(listener);
	}


	public void updatePixelListeners(Color newColor)
	{
		if (newColor != null)
		{
			for (int n = 0; n < pixelListeners.size(); n++)
			{
				((PixelListener)(pixelListeners.elementAt(n))).pixelUpdate(newColor);
			}
		}
	}


	public void resetPixelListeners()
	{
		for (int n=0; n<pixelListeners.size(); n++)
		{
			((PixelListener)(pixelListeners.elementAt(n))).pixelReset();
		}
	}

	
	// .......................................................................
	// Utility Methods: getMinimum... and getPreffered
	// .......................................................................
	
	/** 
	 * get bigger when possible, but a little bit smaller not necessary.
	 */
	public Dimension getMinimumSize() 
	{
		// Fixed 300x300, which is also the preferred size until an image has loaded.
		return new Dimension(300, 300);
	}

	
	/** 
	 * get bigger when possible.
	 */
	public Dimension getPreferredSize() 
	{
		Dimension preferredDim = null;
		
        if (image != null)
            preferredDim = new Dimension(image.getWidth(null), image.getHeight(null));
        else
            preferredDim = getMinimumSize();

		return preferredDim;
	}

	/**
	 * scale factor that fits the longer side of the image to the canvas
	 */
	private float getScale()
	{
        float scale = 1;
		int webcamWidth = image.getWidth(null);
		int webcamHeight = image.getHeight(null);
        
		// Only the longer side is fitted, so the shorter side may overflow the canvas when the
		// canvas aspect differs from the image. A square image uses the height.
		if (webcamWidth > webcamHeight) 
			scale = (float)(getWidth()) / webcamWidth;
		else 
			scale = (float)(getHeight()) / webcamHeight;
        
        return scale;
	}
	
	public void paint(Graphics g) 
	{
		Graphics2D g2d = (Graphics2D)g;
		
		if (image == null) 
			g2d.fillRect(0, 0, getWidth(), getHeight());
		else 
		{
			float scale = getScale();

			// Uniform scale with no translation: the image is drawn at the top-left corner, and
			// the marker below is drawn in image coordinates, so it scales with the image.
			AffineTransform t = new AffineTransform(scale, 0, 0, scale, 0, 0);
			g2d.transform(t);
			g2d.drawImage(image, 0, 0, null);
			
			if (onePixel != null) 
			{
				g2d.setColor(java.awt.Color.black);  
				// Nested squares of 20, 18 and 16 pixels give a black and white frame around a
				// swatch of the selected colour.
				g2d.fillRect(onePixel.x - 10, onePixel.y - 10, 20, 20);
				g2d.setColor(java.awt.Color.white);  
				g2d.fillRect(onePixel.x - 9, onePixel.y - 9, 18, 18);
				g2d.setColor(getOnePixel());
				g2d.fillRect(onePixel.x - 8, onePixel.y - 8, 16, 16);
			}
		}
	}


	// .......................................................................
	// MouseListener Methods
	// .......................................................................


	/**
	 * Invoked when a mouse button has been pressed on a component.
	 * 
	 * @param e the event 
	 */
	public void mousePressed(MouseEvent e) 
	{
	}


	/**
	 * 
	 * @param e the event
	 */
	public void mouseReleased(MouseEvent e) 
	{
	}

	
	/**
	 * 
	 * @param e the event
	 */
	public void mouseEntered(MouseEvent e) 
	{
	}

	
	/**
	 * 
	 * @param e the event
	 */
	public void mouseExited(MouseEvent e) 
	{
	}

	
	/**
	 * Invoked when the mouse button has been clicked (pressed and released) on a component.
	 * 
	 * @param e the Event
	 */
	public void mouseClicked(MouseEvent e) 
	{
		System.out.println("click!");
				
		// the clicked point, in canvas coordinates
		Point click = e.getPoint();
		
		System.out.println(click);
		
		// Without a loaded image there is no pixel to pick.
		if (image == null)
			return;
		
		float scale = getScale();
		
		int pointX = (int)(click.x / scale);
		int pointY = (int)(click.y / scale);
		
		// Clicks are mapped back to image pixels by dividing by the paint scale, e.g. a click at
		// x=150 with scale 0.5 gives pixel 300. Any pixel of the image, row and column 0 included,
		// can be picked.
		if ((pointX >= 0) && (pointX < image.getWidth(null)) && (pointY >= 0) && (pointY < image.getHeight(null)))
		{
			setOnePixelLocation(pointX, pointY);
			System.out.println(onePixel);
			invalidate();
			repaint();
			// Listeners are reset before the new colour is sent, so they start afresh for the new
			// pixel.
			resetPixelListeners();
			updatePixelListeners(getOnePixel());
		}
	}


	public void setOnePixelLocation(Point p)
	{
		if (p != null)
			setOnePixelLocation(p.x, p.y);
	}

	public void setOnePixelLocation(int x, int y)
	{
		// Reuses the existing Point, so callers holding the value returned by getOnePixelLocation
		// see the change.
		if (onePixel == null)
			onePixel = new Point();
		
		onePixel.setLocation(x, y);
	}
	
	
	public long getInterval()
	{
		return thisInterval;
	}
	
	public long getIntervalMs()
	{
		// The interval is stored in seconds; the default 900 gives 900000 ms.
		return getInterval() * 1000;
	}
	
	public void setInterval(long t)
	{
		// The next refresh is only rescheduled when the value actually changes.
		if (thisInterval != t)
		{
			System.out.println("WebCamCanvas::setInterval");
			thisInterval = t;
			updateNextRefreshDue();
		}
	}
	
	
	public long getNextRefreshDue()
	{
		return nextRefreshDue;
	}
	
	
	public void setNextRefreshDue(long t)
	{
		nextRefreshDue = t;
	}
	
	
	public void updateNextRefreshDue()
	{
		// Wall-clock milliseconds, the same unit that savePreferences writes out.
		nextRefreshDue = System.currentTimeMillis() + getIntervalMs();
	}
}
