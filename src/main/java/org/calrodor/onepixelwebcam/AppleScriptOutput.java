package org.calrodor.onepixelwebcam;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.foundation.NSAppleEventDescriptor;
import com.apple.cocoa.foundation.NSAppleScript;
import com.apple.cocoa.foundation.NSMutableDictionary;

import java.awt.Color;
import java.awt.TextField;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * This PixelListener turns its pixel color events into AppleScripts that can
 * then be executed by MacOS. The script loaded from a file is prefixed with
 * the red, green and blue values of the pixel color.
 * <p>
 * In order to use this class, the com.apple.cocoa.* classes must be available.
 */
public class AppleScriptOutput extends TextField implements PixelListener {

	String mainScript = "";
	
	/**
	 * The file's text is read once here; later edits to the file are not picked up until a new
	 * instance is made.
	 */
	AppleScriptOutput(String file) throws ClassNotFoundException, IOException
	{
		init(file);
	}
	
	AppleScriptOutput(File file) throws ClassNotFoundException, IOException
	{
		init(file);
	}
	
	/**
	 * Compile and execute an AppleScript, printing the script and its result.
	 */
	public void runScript(String script) {
		System.out.println(script);
		// Calling sharedApplication before building the script brings up the Cocoa application
		// object the script classes run under.
		NSApplication.sharedApplication();
		NSAppleScript myScript = new NSAppleScript(script);
		NSMutableDictionary errors = new NSMutableDictionary();
		// Compile and execute share one errors dictionary. A script that fails returns no result,
		// and the errors are printed in its place.
		myScript.compile(errors);
		NSAppleEventDescriptor nsAppleEventDescriptor = myScript.execute(errors);
		System.out.println("> "+(nsAppleEventDescriptor != null ? nsAppleEventDescriptor.stringValue() : errors));
	}
	
	private void init(String file) throws IOException
	{
		init(new File(file));
	}
	private void init(File file) throws IOException
	{
		loadScript(file);
		setText(file.toString());
	}
	
	/**
	 * Each line is appended with a newline, so the script keeps its line structure even when the
	 * file's last line has none.
	 */
	private void loadScript(File file) throws IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line = null;
		do {
			line = reader.readLine();
			if(line != null)
				 mainScript += line+'\n';
		} while(line!=null);
		reader.close();
	}
	
	/**
	 * The three color lines come first, so the loaded script can read the variables red, green and
	 * blue, each in 0 to 255.
	 */
	public void pixelUpdate(Color c) {	
		// Construct the entire AppleScript string
		String setColorScript = "";
		setColorScript += "set red to "+c.getRed()+'\n';
		setColorScript += "set green to "+c.getGreen()+'\n';
		setColorScript += "set blue to "+c.getBlue()+'\n';
		runScript(setColorScript+mainScript);
	}		
	
	/**
	 * Nothing to be done.
	 */
	public void pixelReset() {
	}
	
	/**
	 * Determine if AppleScript is available for use.
	 * @return if AppleScript is available for use.
	 */
	public static boolean available() {
		// Only the presence of the Cocoa class is checked; nothing is loaded or run.
		boolean available = true;
		try {
			Class.forName("com.apple.cocoa.application.NSApplication");
		}
		catch(ClassNotFoundException cnfe) {
			available = false;
		}
		return available;
	}
}
