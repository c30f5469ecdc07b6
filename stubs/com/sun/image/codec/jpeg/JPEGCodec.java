/*
 * Stand-in for the JDK's removed com.sun.image.codec.jpeg package: only the members
 * BackgroundImage calls. The encoding itself is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out)
	{
		return new JPEGImageEncoder(out);
	}
}
