/*
 * Plain stand-in for macOS's Cocoa-Java bridge, which is not on this machine: the errors
 * dictionary AppleScriptOutput hands to NSAppleScript. Nothing is ever put in it.
 */
package com.apple.cocoa.foundation;

public class NSMutableDictionary {
}
