package org.calrodor.onepixelwebcam;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class defines an image that can be set to a
 * Color.  The Color is taken from a sequence of images, 
 * at the same exact pixel position in each image.
 */
public class OnePixelWebCam extends JFrame
					implements Runnable, PixelListener, ChangeListener, ComponentListener, WindowListener 
{
	private String preferenceFile = 	  "OnePixelWebCam.prefs.txt";
	private String applescriptFile = 	  "OnePixelWebCam.applescript";

	private AppleScriptOutput applescriptField = null;
	private WebCamPanel webCamPanel = null;
	private BackgroundImage bg = null;
	
	private URLField outputField = new URLField(300, 30);

	private TimeSlider slider = null;
	
	private Thread imageRefreshThread = null;

	public OnePixelWebCam(URL imageURL, int onePixelX, int onePixelY, int interval, File outputDirectory) 
	{
		init(imageURL, new Point(onePixelX, onePixelY), interval, outputDirectory);
	}
	
	public OnePixelWebCam(URL imageURL, Point onePixel, int interval, File outputDirectory) 
	{
		init(imageURL, onePixel, interval, outputDirectory);
	}
	
	public OnePixelWebCam()
	{
		try {
			init();
		} catch(IOException ioe) { // there was a problem loading the preferences, use the defaults
			init(null, null, 6000, null);
		}
	}

	public OnePixelWebCam(URL imageURL)
	{
		init(imageURL);
	}

	private void init(URL imageURL)
	{
		init(imageURL, null, 6000, null);
	}
	
	private void init(URL imageURL, Point onePixel, long interval, File outputDirectory)
	{
		setTitle("OnePixelWebCam");
		addComponentListener(this);
		addWindowListener(this);
		getContentPane().setLayout(new BorderLayout());
		
		// webcam
		webCamPanel = new WebCamPanel(imageURL, onePixel);
		getContentPane().add(webCamPanel, BorderLayout.CENTER);

		// output
		JPanel outputPane = new JPanel(new BorderLayout());
		outputPane.setBorder(BorderFactory.createCompoundBorder(
	                            BorderFactory.createTitledBorder("Pick an Interval"),
	                            BorderFactory.createEmptyBorder(5,5,5,5)));
		getContentPane().add(outputPane, BorderLayout.PAGE_END);
	
		// interval
		outputField.setText("blah");
		// The interval passed in is applied to the panel before the slider is built from the same
		// value.
		setInterval(interval);
		
		// time slider
		slider = new TimeSlider(interval);
		slider.addChangeListener(this);
		outputPane.add(slider, BorderLayout.PAGE_START);

		// AppleScript output, left out when its script file can't be loaded
		if (AppleScriptOutput.available()) {
			try {
				applescriptField = new AppleScriptOutput(applescriptFile);
				outputPane.add(applescriptField, BorderLayout.PAGE_END);
				webCamPanel.addPixelListener(applescriptField);
			} catch (Exception e) {}
		}

		// Swing App Logic
		pack();
		setVisible(true);
							
		try {
			// A null output directory is the working directory; if bg cannot be made, it stays null
			// and is not registered as a listener.
			bg = new BackgroundImage(1024, 768, outputDirectory);
			webCamPanel.addPixelListener(bg);
		} catch (Exception ioe) {}

		startImageRefreshThread();
	}

	public void init() throws IOException
	{
		init(new File(preferenceFile));
		
		// The Quit handler is installed only on the preference-loading path.
		new MacOSAppAdapter(this);

	}
	public void init(File file) throws IOException, MalformedURLException
	{
		// Defaults, used when the preferences can't be loaded
		URL url = null;
		Point point = null;
		int interval = 6000;
		long nextRefreshDue = 0;
		
		// Load preferences from a text file.
		try {
			// The preferences format is one tab-separated line: URL, x, y, interval, next refresh
			// time. Any parse error leaves the remaining fields at their defaults.
			if(file.exists() == true) {	
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line = reader.readLine();
				reader.close();

				String[] token = line.split("\t");
				url = new URL(token[0]);	
				int x = Integer.parseInt(token[1]);
				int y = Integer.parseInt(token[2]);
				point = new Point(x, y);
				interval = Integer.parseInt(token[3]);
				nextRefreshDue = Long.parseLong(token[4]);
			}
		} catch (Exception e) {
			// Use defaults.
		}
		
		// The saved next-refresh time is parsed but never passed on.
		init(url, point, interval, null);
	}

	private boolean initComplete()
	{
		return false;
	}
	
	public void savePreferences() throws IOException
	{
		savePreferences(new File(preferenceFile));
	}
	
	public void savePreferences(File file) throws IOException
	{
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		System.out.println("OnePixelWebCam::savePreferences");
		savePreferences(writer);
		writer.flush();
		writer.close();
	}

	public void savePreferences(BufferedWriter writer) throws IOException
	{
		webCamPanel.savePreferences(writer);	
	}
	
	private void startImageRefreshThread()
	{
		if (imageRefreshThread == null) {
			imageRefreshThread = new Thread(this);
			imageRefreshThread.start();
		}
	}

	/**
	* This method is not used in this class
	*/
	public void pixelUpdate(Color c) {}		
	
	/**
	* This method is not used in this class
	*/
	public void pixelReset() {}
	
	/**
	 * Get the interval between webcam image refreshes.
	 */	
	public long getInterval() {return webCamPanel.getInterval();}
	
	/**
	 * Set the interval between webcam image refreshes.
	 */
	public void setInterval(long t) {webCamPanel.setInterval(t);}
	
	/**
	 * Get the next time the WebCam image is due to be refreshed.
	 */
	public long getNextRefreshDue() {return webCamPanel.getNextRefreshDue();}
	
	/**
	 * Set the next time the WebCam image is due to be refreshed.
	 */
	public void setNextRefreshDue(long t) {webCamPanel.setNextRefreshDue(t);}
	
	/**
	 * Refresh loop: checks every second whether a refresh of the webcam image is due.
	 */
	public void run() 
	{
		
		try {
			// The first refresh becomes due on the first pass through the loop.
			webCamPanel.setNextRefreshDue(System.currentTimeMillis());
			while(true) {	
				try {
					do {
						long dt = System.currentTimeMillis() - webCamPanel.getNextRefreshDue();
						// dt is how long the refresh is overdue in ms; isInTime receives it in
						// seconds.
						if(dt > 0) {						
							 /*
							 * It's time to update...or not....
							 *
							 * Filter based on the current
							 * date.
							 */
							
							if(webCamPanel.isInTime(dt/1000) == true) {							
								System.out.println("tick!");
								// Update the image.
								webCamPanel.refresh();
								
								// Next refresh...
								webCamPanel.setNextRefreshDue();
							} else {
								// Outside the allowed time, listeners are reset and the due time
								// moves forward in whole intervals until it is in the future, so
								// missed refreshes are skipped, not replayed.
								webCamPanel.resetPixelListeners();
								do {
									webCamPanel.setNextRefreshDue(webCamPanel.getNextRefreshDue() + webCamPanel.getIntervalMs());
								} while (webCamPanel.getNextRefreshDue() < System.currentTimeMillis());
							}
						}
						
						// Now wait for a bit.
						Thread.sleep(1000L);
					} while (true);
				} catch (InterruptedException e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void close()
	{
		// Preferences are saved before exit; a write failure is printed and exiting still goes
		// ahead.
		try{savePreferences();} catch(IOException ioe) {System.out.println(ioe);}
		System.exit(0);
	}
	
	/**
	 * OnePixelWebCam.stateChanged - for time slider....
	 */
	public void stateChanged(ChangeEvent e) {
		setInterval(slider.getTime());
	}
	
	 public void windowClosed(WindowEvent e) {}
	 
	public void windowClosing(WindowEvent e) {
		close();
	}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}					

	public void componentHidden(ComponentEvent e) {}
	public void componentMoved(ComponentEvent e) {}
	public void componentResized(ComponentEvent e) {}
	public void componentShown(ComponentEvent e) {}
		
	public static void main(String[] args)
	{
		try {
			new OnePixelWebCam();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
