/*
 * Pairs a duration in seconds with the text label shown for it.
 */
package org.calrodor.onepixelwebcam;

public class TimeIncrement {
	public long seconds = 0L;
	public String label = null;
	
	public TimeIncrement(long t, String s)
	{ seconds = t; label = s;}
	
}
