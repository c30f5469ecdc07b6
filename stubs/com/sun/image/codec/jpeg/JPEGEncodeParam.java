/*
 * Stand-in for the JDK's removed com.sun.image.codec.jpeg package: only the members
 * BackgroundImage calls. Holds the quality that JPEGImageEncoder hands to javax.imageio.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

	float quality = 0.75f;

	/**
	 * forceBaseline is ignored here, unlike the JDK class.
	 */
	public void setQuality(float quality, boolean forceBaseline)
	{
		this.quality = quality;
	}
}
