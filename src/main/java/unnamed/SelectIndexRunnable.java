/*
 * When run, selects a fixed tab index on the loader's tabbed pane; the switch is packaged as a
 * Runnable.
 */
package unnamed;

final class SelectIndexRunnable implements Runnable {
	private TabLoadRunnable loader;
	private int index;

	SelectIndexRunnable(TabLoadRunnable tlr, int id) {
		loader = tlr;
		index = id;
	}

	public final void run() {
		loader.tabbedPane.setSelectedIndex(index);
	}
}
