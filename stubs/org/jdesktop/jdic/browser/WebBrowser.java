// Stand-in for org.jdesktop.jdic.browser.WebBrowser of JDIC (JDesktop Integration Components), which
// embeds the native browser and is served by no Maven registry. This one shows the page or HTML in a
// Swing JEditorPane (HTML 3.2, no scripts) and tells the listeners of loads, titles and link status.
package org.jdesktop.jdic.browser;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;

/**
 * A browser panel: shows a URL or an HTML text. A link under the mouse is reported as status text,
 * a clicked link is followed, and the title of each shown page is reported as a title change.
 */
public class WebBrowser extends JPanel {

	private final JEditorPane pane = new JEditorPane() {
		protected InputStream getStream(URL page) throws IOException {
			try {
				return super.getStream(page);
			} catch (IOException ex) {
				WebBrowserEvent error = new WebBrowserEvent(WebBrowser.this, ex.toString());
				for (WebBrowserListener l : listeners()) {
					l.downloadError(error);
				}
				throw ex;
			}
		}
	};
	private final List<WebBrowserListener> listeners = new ArrayList<WebBrowserListener>();

	public WebBrowser(boolean autoDispose) {
		super(new BorderLayout());
		pane.setEditable(false);
		pane.setContentType("text/html");
		pane.addPropertyChangeListener("page", e -> {
			WebBrowserEvent event = new WebBrowserEvent(this, String.valueOf(e.getNewValue()));
			for (WebBrowserListener l : listeners()) {
				l.downloadCompleted(event);
				l.documentCompleted(event);
			}
			fireTitleChange();
		});
		pane.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				if (e.getURL() != null) {
					setURL(e.getURL());
				}
				return;
			}
			String status = e.getEventType() == HyperlinkEvent.EventType.ENTERED ? e.getDescription() : "";
			WebBrowserEvent event = new WebBrowserEvent(this, status);
			for (WebBrowserListener l : listeners()) {
				l.statusTextChange(event);
			}
		});
		add(new JScrollPane(pane), BorderLayout.CENTER);
	}

	public void addWebBrowserListener(WebBrowserListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void setURL(URL url) {
		SwingUtilities.invokeLater(() -> {
			WebBrowserEvent event = new WebBrowserEvent(this, url.toString());
			for (WebBrowserListener l : listeners()) {
				l.downloadStarted(event);
			}
			try {
				pane.setPage(url);
			} catch (IOException ex) {
				// reported to the listeners by getStream
			}
		});
	}

	public boolean setContent(String htmlContent) {
		Runnable show = () -> {
			pane.setContentType("text/html");
			pane.setText(htmlContent);
			pane.setCaretPosition(0);
			WebBrowserEvent event = new WebBrowserEvent(this, null);
			for (WebBrowserListener l : listeners()) {
				l.documentCompleted(event);
			}
			fireTitleChange();
		};
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		} else {
			SwingUtilities.invokeLater(show);
		}
		return true;
	}

	public String getContent() {
		return pane.getText();
	}

	/** The pane runs no scripts: there is no result. */
	public String executeScript(String javaScript) {
		return null;
	}

	private void fireTitleChange() {
		Object title = pane.getDocument().getProperty(Document.TitleProperty);
		if (title != null) {
			WebBrowserEvent event = new WebBrowserEvent(this, title.toString());
			for (WebBrowserListener l : listeners()) {
				l.titleChange(event);
			}
		}
	}

	private List<WebBrowserListener> listeners() {
		synchronized (listeners) {
			return new ArrayList<WebBrowserListener>(listeners);
		}
	}
}
