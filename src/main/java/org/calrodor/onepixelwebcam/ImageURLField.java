package org.calrodor.onepixelwebcam;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class defines JTextField that when given a URL will attempt to determine
 * if the URL points to  an image. 
 */   
public class ImageURLField extends URLField 
{				
	private URL thisURL = null;

	public ImageURLField(String url, int w, int h) throws MalformedURLException
	{
		super(w, h);

		String protocol = null;
	    String protocolSeparator = "://";

		// Only a separator after at least one character counts, so the protocol stays null for
		// "://x" or when there is no separator.
		int protocolSeparatorIndex = url.indexOf(protocolSeparator);
		if(protocolSeparatorIndex > 0) {
			protocol = url.substring(0, protocolSeparatorIndex);
		}
		System.out.println("protocol: "+protocol);
									
		init(new URL(url));
	}
	
	public ImageURLField(URL url, String proxy, int w, int h)
	{
		super(w, h);
		init(url);
	}
	
	public ImageURLField(URL url, int w, int h)
	{
		super(w, h);
		init(url);
	}
	
	private void init(URL url)
	{
		setURL(url);
	}

	public void setURL(String url) throws MalformedURLException 
	{
		setURL(new URL(url));
	}
	
	/**
	 * Show the URL if it is an image; for a webpage, use the largest image found in it.
	 */
	public void setURL(URL url) 
	{			
		// Content types are looked up over the network, so each check opens a connection.
		if (url != null && isImage(url)) {
			super.setURL(url);
		} else {
			try {
				if(isHTML(url)) {
					// This recursion ends once an image URL is reached; a page whose largest image
					// is itself an HTML page keeps searching.
					setURL(findImageInWebpage(url));
				}	 
			} catch (Exception e) { System.out.println (e); }
		}
	}
	
	/**
	 * Find the URL of the largest image (by width and height attributes) in a webpage.
	 */
	public URL findImageInWebpage(URL webpage) throws Exception
	{
		URL url = null;
		URLConnection c = webpage.openConnection();
		BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
		String inputLine;

		// RegEx matchers to analyse the HTML.
		Matcher widthTag = null;
		Matcher heightTag = null;
		Matcher sourceTag = null;

		// keep track of the largest image found in the page.
		int largestArea = 0;
		String largestImage = null;
		
		try {
			while ((inputLine = in.readLine()) != null) {
				// Each line is split on angle brackets, so a tag broken across lines is never matched.
				String[] token = inputLine.split("<|>"); // split a line of html tags

				// search through the tag for image tags
				for (int i = 0; i < token.length; i++) {
					// The src value has to be quoted with double quotes and followed by whitespace
					// inside the tag, and all three attributes must be present for the image to count.
					sourceTag = Pattern.compile("^img.*src(\\s)*=\"(\\S+)\"\\s(.)*$").matcher(token[i]);
					widthTag = Pattern.compile("^img.*width(\\D)*(\\d+)(.)*$").matcher(token[i]);
					heightTag = Pattern.compile("^img.*height(\\D)*(\\d+)(.)*$").matcher(token[i]);
					if(sourceTag.matches() && widthTag.matches() && heightTag.matches()) {
						int width = Integer.parseInt(widthTag.group(2));
						int height = Integer.parseInt(heightTag.group(2));
						// Images are ranked by declared area, for example 320x240 = 76800 beats
						// 400x100 = 40000; on a tie the first one found is kept.
						int area = width * height;
						String source = sourceTag.group(2);
						if(area > largestArea) {
							largestArea = area; largestImage = source;
						}
					}
				}
			}
		} finally {
			in.close();
		}
		
		// Relative sources are resolved against the page; absolute ones stay as they are.
		url = new URL(webpage, largestImage);
		System.out.println(url);
		return url;
	}
	
	/**
	 * TRUE if a url is an image.
	 */
	public static boolean isImage (URL url) {
		   boolean result = false;
		   try {
		      if (getContentType(url).startsWith("image/"))
		         result = true;
		   } 
		   catch (Exception ioe) {
		      result = false;
		   }
		   return result;
	}
	
	/**
	 * TRUE if a url is an Webpage.
	 */
	public static boolean isHTML(URL url) {
		   boolean result = false;
		   try {
		     // Content types with parameters, such as "text/html; charset=...", still match
		     // because of the prefix test.
		     if (getContentType(url).startsWith("text/html"))
		         result = true;
		   }
		   catch (IOException e)
		   {  result = false;}
		   return result;
	}

	/**
	 * Get the content-type of a url.
	 */
	public static String getContentType(URL url) throws IOException {
		URLConnection c = url.openConnection ();
		return   c.getContentType();
	}

	
}
