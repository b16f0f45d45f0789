// Stand-in for org.jdesktop.jdic.browser.WebBrowserEvent of JDIC (JDesktop Integration Components),
// whose native browser no Maven registry serves. Only the members the project uses.
package org.jdesktop.jdic.browser;

import java.util.EventObject;

/**
 * An event of a WebBrowser; its data is the new title, the new status text or the URL concerned.
 */
public class WebBrowserEvent extends EventObject {

	private final String data;

	public WebBrowserEvent(WebBrowser source, String data) {
		super(source);
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
