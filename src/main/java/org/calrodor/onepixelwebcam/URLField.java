package org.calrodor.onepixelwebcam;

import java.awt.Dimension;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JTextField;

/**
 * This class defines JTextField that holds a URL.  Setting an invalid
 * URL string throws a MalformedURLException.
 */
public class URLField extends JTextField {				
	
	private int width = 0;
	private int height = 0;

	/**
	 * The preferred size is fixed to these dimensions whatever the text.
	 */
	public URLField(int w, int h)
	{
		super();
		width = w;
		height = h;
	}
	
	/**
	 * don't be too squirrley
	 */
	public Dimension getPreferredSize()
	{
		return new Dimension(width, height);
	}
	
	/**
	 * Get the text of the field as a URL.
	 */
	public URL getImageURL() throws Exception
	{
		// This fails with MalformedURLException when the text is not a full URL, for example
		// "blah".
		return new URL(getText());
	}
	
	/**
	 * Show a URL given as text in the field.
	 */
	public void setURL(String url) throws MalformedURLException 
	{	// Only change the URL if the text is supposed to be a serious URL
		setURL(new URL(url));
	}
		
	/**
	 * A null URL is not accepted here, since toString is called on it.
	 */
	public void setURL(URL url) 
	{	super.setText(url.toString());	}

	
}
