/*
 * Background task that waits until a console is attached for its message, then shows that
 * message's pending messages and clears them.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.DesignerMessage;

public final class DesignerMessageWorker implements Runnable {
	private DesignerMessage message;

	public DesignerMessageWorker(DesignerMessage message) {
		this.message = message;
	}

	@Override
	public final void run() {
		// Polls once a second with DesignerMessage.class as the monitor, so a notify on that class
		// ends a wait early.
		while (!DesignerMessage.isConsoleAttachedFor(this.message)) {
			synchronized (DesignerMessage.class) {
				try {
					DesignerMessage.class.wait(1000L);
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		}

		try {
			DesignerMessage.showPendingMessage(this.message,
					DesignerMessage.getPendingMessages(this.message));
		} catch (Throwable ex2) {
			ex2.printStackTrace();
		}

		// Runs even when showing failed, so pending messages are cleared either way.
		DesignerMessage.clearPendingMessages(this.message, null);
	}
}
