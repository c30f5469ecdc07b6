/*
 * Plain stand-in for macOS's Cocoa-Java bridge, which is not on this machine: the result of
 * NSAppleScript.execute. No AppleScript has run, so it holds no value.
 */
package com.apple.cocoa.foundation;

public class NSAppleEventDescriptor {

	public String stringValue()
	{
		return null;
	}
}
