/*
 * Registers a handler with the macOS application so that its Quit command calls the parent
 * window's close, and every other application event is ignored.
 */
package org.calrodor.onepixelwebcam;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

// Support Quit menu item
public class MacOSAppAdapter extends Application
{
	MyAppEventHandler appListener = new MyAppEventHandler();
	OnePixelWebCam parent;

	public MacOSAppAdapter(OnePixelWebCam theParent)
	{
		addApplicationListener(appListener);
		parent = theParent;
	}

	class MyAppEventHandler implements ApplicationListener
	{
		public void handleAbout(ApplicationEvent event)
		{
		}

		public void handlePreferences(ApplicationEvent event)
		{
		}

		public void handlePrint(ApplicationEvent event)
		{
		}

		public void handleQuit(ApplicationEvent event)
		{
			// Shutdown goes through the window, which saves preferences before exiting.
			parent.close();
		}

		public void handleOpenApplication(ApplicationEvent event)
		{
		}

		public void handleOpenFile(ApplicationEvent event)
		{
		}

		public void handlePrintFile(ApplicationEvent event)
		{
		}

		public void handleReOpenApplication(ApplicationEvent event)
		{
		}

	}
}
