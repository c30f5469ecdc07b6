package org.calrodor.onepixelwebcam;

public class TimeIncrement {
	public long milliseconds = 0L;
	public String label = null;
	
	/**
	 * The field is named milliseconds, but TimeSlider passes values that read as seconds.
	 */
	public TimeIncrement(long t, String s)
	{ milliseconds = t; label = new String(s);}
	
}
