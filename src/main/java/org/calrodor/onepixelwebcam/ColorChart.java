/*
 * Keeps an ordered, growable history of colors: index 0 is the oldest, and reset empties it.
 */
package org.calrodor.onepixelwebcam;

import java.awt.Color;
import java.util.Vector;

public class ColorChart extends Vector {
	
	public void addColor(Color c)
	{
		addElement(c);
	}
	
	public Color getColor(int i)
	{
		return (Color)elementAt(i);
	}
	
	public int getNumberOfColors()
	{
		return size();
	}
	
	public void reset()
	{
		removeAllElements();
	}
	
}
