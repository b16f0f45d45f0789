/*
 * Swing panel embedding a JDIC WebBrowser for an editor field. Setting it enabled loads the stored
 * URL on a loader thread, while a watchdog thread interrupts the loader after 15 seconds. Title
 * changes that carry a command prefix are checked against menu entry rights and turned into a
 * NavOpenBill trigger on the unit listener; the same command repeated within 5 seconds of
 * finishing is ignored. When App.canPaint() is false, the constructor returns before creating the
 * browser, so setEnabled and hyperlinkUpdate skip their browser work.
 */
package com.vellelia.myerp.ui.impl;

import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.tool.EditorBrowser;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.IYIGOContainerImpl;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.ui.override.JYIGOPanel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;

import org.jdesktop.jdic.browser.WebBrowser;
import org.jdesktop.jdic.browser.WebBrowserEvent;
import org.jdesktop.jdic.browser.WebBrowserListener;

public class EditorBrowserImpl extends JYIGOPanel implements IYIGOContainerImpl {

	private static final long serialVersionUID = 1L;
	/**
	 * In milliseconds, so 5 seconds.
	 */
	public static final int TIMESPAN_FOR_IGNORE = 5000;

	private WebBrowser webBrowser;

	/**
	 * Maps each command to the time it last finished; created only when painting is available.
	 */
	private TreeMap<String, Long> queuedWorkFinishTime;

	@Override
	public EditorBrowser getDelegate() {
		return delegate;
	}

	/**
	 * Intentionally does nothing; editing state is not passed to the browser.
	 */
	public void setEditable(boolean editable) {
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Without painting, webBrowser is null, so no load is attempted.
		if (!App.canPaint()) {
			return;
		}
		if (url != null) {
			// Adds the disabled flag with & when a query exists, so "page?id=1" becomes
			// "page?id=1&disabled=true".
			String loadURL = url + (url.contains("?") ? "&" : "?") + "disabled=" + !enabled;
			// Each call replaces t and ct with a new loader and watchdog pair.
			t = new Thread(new BrowserURL(webBrowser, loadURL));
			ct = new URLControlThread(t);
			ct.start();
			t.start();
		}
	}

	/**
	 * Assigned before the canPaint check in the constructor, so getDelegate works even without a
	 * browser.
	 */
	private EditorBrowser delegate;

	public EditorBrowserImpl(JComponent topParent, EditorBrowser delegate) {
		this.delegate = delegate;
		if (!App.canPaint()) {
			return;
		}

		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(700, 500));
		queuedWorkFinishTime = new TreeMap<String, Long>();

		webBrowser = new WebBrowser(true);

		webBrowser.addWebBrowserListener(new WebBrowserListener() {
			public void downloadStarted(WebBrowserEvent event) {
			}

			public void downloadCompleted(WebBrowserEvent event) {
			}

			public void downloadProgress(WebBrowserEvent event) {
			}

			public void downloadError(WebBrowserEvent event) {
			}

			public void documentCompleted(WebBrowserEvent event) {
			}

			public void windowClose(WebBrowserEvent event) {
			}

			private String statusText = "";

			public void statusTextChange(WebBrowserEvent event) {
				try {
					String temp;
					if (event.getData() != null) {
						temp = URLDecoder.decode(event.getData(), "UTF-8");
						if (temp == null)
							return;
						System.out.println(">>> statusTextChange: " + temp);
						// A status containing ",0," clears the text; a prefixed command is kept;
						// an openMyERPWin call is rewritten to prefixed form.
						if (temp.indexOf(",0,") >= 0)
							statusText = null;
						else if (temp.startsWith("myerp:"))
							statusText = temp;
						else if (temp.startsWith("javascript:openMyERPWin(")) {
							temp = temp.trim();
							// javascript:openMyERPWin(theBody,"YQS,,,SPXX,,,26,0,");
							int s = "javascript:openMyERPWin(theBody,\"".length();
							// Drops the call prefix and the last two characters, so text ending in
							// `")` keeps only the quoted part: (theBody,"A,B") yields prefix +
							// A,B.
							statusText = "myerp:" + temp.substring(s, temp.length() - 2);
						} else
							statusText = null;
					} else {
						statusText = null;
					}
					System.out.println("==2 statusTextChange: " + statusText);
				} catch (Throwable ex) {
					DebugUtil.error(ex);
				}
			}

			public void titleChange(WebBrowserEvent event) {
				String command = "";
				try {
					String temp = event.getData();
					System.out.println("..titleChange:" + temp);
					// Only values longer than 6 characters are URL-decoded.
					if (temp != null && temp.length() > 6) {
						temp = URLDecoder.decode(temp, "UTF-8");
					}
					if (temp != null) {
						if (temp.startsWith("myerp:"))
							command = temp;
					}
					if (StringUtil.isBlankOrNull(command))
						return;

					System.out.println("--------" + command);

					// 同一命令在5秒内已执行过则忽略.
					synchronized (queuedWorkFinishTime) {
						if (queuedWorkFinishTime.get(command) != null) {
							long currentTime = System.currentTimeMillis();
							long lastFinishTime = queuedWorkFinishTime.get(command);
							if ((currentTime - lastFinishTime) < TIMESPAN_FOR_IGNORE) {
								return;
							}
						}
					}

					wrapExecCommand(command);
				} catch (Throwable ex) {
					DebugUtil.error(ex);
					// Removing the entry stops a failed command from being suppressed on retry.
					synchronized (queuedWorkFinishTime) {
						queuedWorkFinishTime.remove(command);
					}
				}
			}

			private void wrapExecCommand(String command) {
				exeCommand(command);
				// 执行完成把工作加到完成队列.
				synchronized (queuedWorkFinishTime) {
					// The time is recorded after execution, so the 5-second window counts from
					// completion.
					queuedWorkFinishTime.put(command, System.currentTimeMillis());
				}
			}

			private void exeCommand(String commandPath) {
				try {
					DebugUtil.debug(">titleChange:" + commandPath);
					if (commandPath != null && commandPath.startsWith("myerp:")) {
						// The last comma-separated field is checked for entry rights; "...,A,B"
						// checks "B".
						String sCommandStr = StringUtil.mid(commandPath, commandPath.lastIndexOf(",") + 1);
						if (!App.hasEntryRight(BillUIHelp.getBillMetaData().MetaAllMenuData
								.sCommandStr(sCommandStr))) {
							throw new BKError("操作条件不符或没有权限操作");
						}
						// substring(6) drops the six-character prefix, and the last field is
						// passed as NavOpenBill({B}).
						String[] cmds = StringUtil.split(commandPath.substring(6), ",");
						// Needs a listener from setUnitListener; any exception is caught below and
						// shown in an error box.
						_listener.fireTrigger("NavOpenBill({" + cmds[cmds.length - 1] + "})");
					}
				} catch (Throwable ex) {
					App.showErrorBox(ex);
				}
			}

		});

		add(webBrowser, BorderLayout.CENTER);

	}

	/**
	 * Shared cursors for hovering over links.
	 */
	private static Cursor handC = new Cursor(Cursor.HAND_CURSOR);
	private static Cursor defaultC = new Cursor(Cursor.DEFAULT_CURSOR);

	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (!App.canPaint()) {
			return;
		}
		try {
			if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
				setCursor(handC);
			} else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
				setCursor(defaultC);
			} else if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				String startBrowser = "cmd.exe /c start iexplore ";
				// toURI throws for links that are not valid URIs, and the exception is shown by
				// the catch below.
				String link = e.getURL().toURI().toASCIIString();
				DebugUtil.debug(startBrowser + link);
				// Activated links open in an external browser process through a shell command,
				// with the link in quotes.
				Runtime.getRuntime().exec(startBrowser + "\"" + link + "\"");
			}
		} catch (Throwable ex) {
			App.showErrorBox(ex);
		}
	}

	private Thread t = null;
	private Thread ct = null;
	/**
	 * setURL only stores this value; loading happens in setEnabled.
	 */
	private String url;

	public void setURL(String url) {
		this.url = url;
	}

	public String getURL() {
		return this.url;
	}

	public String getHtml() {
		// If the delegate supplies a script, the HTML comes from running it instead of from the
		// raw page content.
		if (StringUtil.isBlankOrNull(delegate.getHtmlJs())) {
			return webBrowser.getContent();
		} else {
			return webBrowser.executeScript(delegate.getHtmlJs());
		}
	}

	public void setHtml(String html) {
		webBrowser.setContent(html);
	}

	class BrowserURL implements Runnable {
		private String url;
		private WebBrowser webBrowser;

		public BrowserURL(WebBrowser _webBrowser, String _url) {
			webBrowser = _webBrowser;
			url = _url;
		}

		@Override
		public void run() {
			try {
				if (url == null) {
					// A null URL is reported through the outer catch and only logged.
					throw new IOException("invalid url");
				}
				try {
					String fURL = url;
					// Relative URLs get the service URL prepended, so "bill/view" becomes the
					// service URL + "/bill/view".
					if (!fURL.startsWith("http:") && !fURL.startsWith("https:") && !fURL.startsWith("file:")) {
						fURL = App.getServiceURL() + "/" + fURL;
					}

					webBrowser.setURL(new URL(fURL));
				} catch (MalformedURLException mue) {
					DebugUtil.debug(mue.getMessage());
				}
			} catch (Throwable ex) {
				DebugUtil.error(ex);
			}
		}
	}

	class URLControlThread extends Thread {

		/**
		 * 15000 milliseconds, so 15 seconds from construction.
		 */
		private static final int MAXTIME = 15000;
		private long time;
		private Thread subt;

		public URLControlThread(Thread t) {
			subt = t;
			this.time = System.currentTimeMillis();
		}

		@Override
		public void run() {
			// Polls once a second until more than 15 seconds have passed, then interrupts the
			// loader, whether or not it has finished.
			do {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					// An interrupted sleep is printed, and the loop continues until the time
					// limit.
					e.printStackTrace();
				}
			} while ((System.currentTimeMillis() - time) <= MAXTIME);

			subt.interrupt();
		}

	}

	/**
	 * Receives the NavOpenBill triggers from title commands; null until setUnitListener is called.
	 */
	private IUnitListener _listener = null;

	public void setUnitListener(IUnitListener listener) {
		this._listener = listener;
	}

}
