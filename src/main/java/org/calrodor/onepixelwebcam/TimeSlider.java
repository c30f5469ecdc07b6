/*
 * Slider whose positions select fixed durations from a minute to a year; getTime maps the chosen
 * position back to seconds.
 */
package org.calrodor.onepixelwebcam;

import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;

public class TimeSlider extends JSlider {
	
	private TimeIncrement[] times = {
			new TimeIncrement( 60L, "1 minute"),
			new TimeIncrement( (60 * 60), "1 hour"),
			new TimeIncrement( (60 * 60 * 24), "1 day"),
			new TimeIncrement( 2551442L, "1 lunar cycle"),
			new TimeIncrement( (60 * 60 * 24 * 365), "1 year"),
		};
	
	public TimeSlider(long interval) {
		super();
		setMinimum(0);
		// One position per entry, so values run 0 to 4 and always index times.
		setMaximum(times.length-1);
		setMajorTickSpacing(1);
		setPaintTicks(true);
		
		// use each TimeIncrement's label as the label for its slider position
		Hashtable labelTable = new Hashtable();
		for(int n = 0; n < times.length; n++) {
			labelTable.put( new Integer(n), new JLabel( times[n].label ));
			
			// find which index is the current interval
			if(times[n].seconds == interval)
				setValue( n );
		}
	    setLabelTable( labelTable );
		setPaintLabels(true);
	}
	
	public long getTime()
	{
		return times[ this.getValue() ].seconds;
	}
	
}
