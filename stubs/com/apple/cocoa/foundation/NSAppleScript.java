/*
 * Plain stand-in for macOS's Cocoa-Java bridge, which is not on this machine: only the members
 * AppleScriptOutput calls. There is no AppleScript host here, so the script is never run,
 * and execute hands back an empty descriptor.
 */
package com.apple.cocoa.foundation;

public class NSAppleScript {

	public NSAppleScript(String source)
	{
	}

	public void compile(NSMutableDictionary errors)
	{
	}

	/**
	 * Runs nothing, unlike Cocoa, which executes the script.
	 */
	public NSAppleEventDescriptor execute(NSMutableDictionary errors)
	{
		return new NSAppleEventDescriptor();
	}
}
