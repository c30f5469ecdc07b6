/*
 * Plain stand-in for macOS's Cocoa-Java bridge, which is not on this machine: only the member
 * AppleScriptOutput calls. There is no Cocoa application to bring up, so it does nothing.
 */
package com.apple.cocoa.application;

public class NSApplication {

	/**
	 * Returns a new object on every call, unlike Cocoa, which returns one shared instance.
	 */
	public static NSApplication sharedApplication()
	{
		return new NSApplication();
	}
}
