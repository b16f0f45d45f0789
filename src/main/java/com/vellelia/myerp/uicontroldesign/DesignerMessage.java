/*
 * Shows designer messages in the console pane, or queues them as text while the console is not
 * attached yet. The queue is one string, pendingMessages, and each queued message starts a
 * DesignerMessageWorker thread. The static accessors below let that worker check the console, read
 * or replace the queue and print text.
 */
package com.vellelia.myerp.uicontroldesign;

import unnamed.PerspectiveManager;
import unnamed.DesignerMessageWorker;
import unnamed.ConsolePanel;

public class DesignerMessage {
	public static DesignerMessage instance = new DesignerMessage();
	private String pendingMessages = "";

	public DesignerMessage() {
	}

	public void showMessage(String message) {
		// The console counts as attached once PerspectiveManager.instance has a parent.
		if (isConsoleAttached()) {
			try {
				showInConsole(message);
			} catch (Throwable ignoredExcept) {
				ignoredExcept.printStackTrace();
			}
		} else {
			// 控制台未就绪时先缓存消息, 由后台线程负责输出
			pendingMessages += message + "\n";
			// Each queued message starts its own worker thread: two early messages "a" and "b"
			// leave "a\nb\n" queued and two threads running.
			Thread worker = new Thread(new DesignerMessageWorker(this));
			worker.start();
		}
	}

	private static void showInConsole(String message) {
		// Opens the ConsoleViewer pane before appending, so the text lands in a visible console.
		PerspectiveManager.instance.openPaneInternal(
				"ConsoleViewer", true, false);
		ConsolePanel.getOrCreateInstance().append(message);
	}

	private static boolean isConsoleAttached() {
		if (PerspectiveManager.instance.getParent() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Static entry points for the worker that prints the queued text once the console is there.
	 */
	public static boolean isConsoleAttachedFor(DesignerMessage message) {
		return isConsoleAttached();
	}

	public static String getPendingMessages(DesignerMessage message) {
		return message.pendingMessages;
	}

	/**
	 * The message argument is not used; text goes straight to the console.
	 */
	public static void showPendingMessage(DesignerMessage message, String text) {
		showInConsole(text);
	}

	/**
	 * Replaces the queued text; null empties the queue.
	 */
	public static void clearPendingMessages(DesignerMessage message, String text) {
		message.pendingMessages = (text == null) ? "" : text;
	}
}
