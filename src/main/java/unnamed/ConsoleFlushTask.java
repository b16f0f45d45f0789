package unnamed;

import javax.swing.SwingUtilities;

/**
 * Runs every 200 ms on the console's scheduler and moves the buffered text into the text area on
 * the Swing thread.
 */
final class ConsoleFlushTask implements Runnable {
	private ConsolePanel panel;

	ConsoleFlushTask(ConsolePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ConsolePanel.flush(panel);
			}
		});
	}
}
