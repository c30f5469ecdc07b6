/*
 * Receives each sampled pixel color, plus a signal to clear any kept history.
 */
package org.calrodor.onepixelwebcam;

import java.awt.Color;

public interface PixelListener {
	
	public void pixelUpdate(Color c);

	public void pixelReset();
}
