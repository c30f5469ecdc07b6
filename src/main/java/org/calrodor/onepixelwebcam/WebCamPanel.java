package org.calrodor.onepixelwebcam;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A container for a WebCam image that listens for the action of the user selecting one pixel.
 */
public class WebCamPanel extends JPanel implements ActionListener
{
	// the canvas where the webcam is drawn.
    private WebCamCanvas canvas = null;
	

	// the 'textfield' where a new Internet location for the webcam is typed.
    private ImageURLField urlField = null;
	
	
	public WebCamPanel(URL imageURL, Point onePixel)
	{
		super(new BorderLayout());
		init(imageURL, onePixel);
	}

	
	public void init(URL imageURL, Point onePixel)
	{
		String tName = "Find a Webcam & Pick a Pixel";
		setBorder(BorderFactory.createCompoundBorder( 
						BorderFactory.createTitledBorder(tName), 
						BorderFactory.createEmptyBorder(5,5,5,5)
						)
				  );

		urlField = new ImageURLField(imageURL, 300, 30);
		add(urlField, BorderLayout.PAGE_START);
		urlField.addActionListener(this);

		// The canvas constructor loads the image right away, so the panel is not built until that
		// first fetch has finished or failed.
		canvas = new WebCamCanvas(imageURL, onePixel);
		add(canvas);
	}


	public void addPixelListener(PixelListener listener)
	{
		canvas.addPixelListener(listener);
	}
	

	/**
	 * Save the URL of the webcam and coordinates of the selected pixel with the savePreferences method on its webcamCanvas 
	 * @param output the BufferedWriter to save the information to.
	 */
	public void savePreferences(BufferedWriter output)
		throws IOException 
	{ 
		// Null only before init has run.
		if (canvas != null)
			canvas.savePreferences(output); 
	}


	/**
	 * refresh the webcam
	 */
	public void refresh()
	{
		canvas.refresh();
	}


	public void refresh(URL newURL)
	{
		canvas.refresh(newURL);
	}


	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			// Listeners are reset before the load, so they are cleared even if the new URL fails.
			canvas.resetPixelListeners();
			// The typed text goes through the field so that getImageURL returns the parsed URL. A
			// bad URL is printed by the catch block below and the webcam keeps its old state.
			urlField.setURL(ae.getActionCommand());
			refresh(urlField.getImageURL());
		} catch (Exception e) 
		{
			System.out.println(e.toString());
		}
	}


	public void setOnePixelLocation(Point p)
	{
		canvas.setOnePixelLocation(p);
	}
	
	
	public long getInterval()
	{
		return canvas.getInterval();
	}
	

	public void setInterval(long t)
	{
		canvas.setInterval(t);
	}
	
	public long getIntervalMs()
	{
		return canvas.getIntervalMs();
	}

	public boolean isInTime(long duration)
	{
		// The threshold is 2% of the interval in seconds, e.g. 900 gives 18. The duration must be
		// given in the same unit as the interval.
		return duration < (getInterval() * 0.02F);
	}
	
	
	public void resetPixelListeners()
	{
		canvas.resetPixelListeners();
	}
	
	
	public long getNextRefreshDue()
	{
		return canvas.getNextRefreshDue();	
	}

	public void setNextRefreshDue(long t)
	{
		canvas.setNextRefreshDue(t);	
	}
	
	
	/**
	 * Schedules the next refresh one interval from now.
	 */
	public void setNextRefreshDue()
	{
		canvas.updateNextRefreshDue();	
	}
}
