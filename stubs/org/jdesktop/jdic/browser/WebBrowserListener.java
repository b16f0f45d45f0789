// Stand-in for org.jdesktop.jdic.browser.WebBrowserListener of JDIC (JDesktop Integration Components),
// whose native browser no Maven registry serves. The callbacks the project implements.
package org.jdesktop.jdic.browser;

import java.util.EventListener;

/**
 * Receives the events of a WebBrowser.
 */
public interface WebBrowserListener extends EventListener {

	void downloadStarted(WebBrowserEvent event);

	void downloadCompleted(WebBrowserEvent event);

	void downloadProgress(WebBrowserEvent event);

	void downloadError(WebBrowserEvent event);

	void documentCompleted(WebBrowserEvent event);

	void titleChange(WebBrowserEvent event);

	void statusTextChange(WebBrowserEvent event);

	void windowClose(WebBrowserEvent event);
}
