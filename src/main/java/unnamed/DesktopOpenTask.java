/*
 * Runnable that asks the desktop to open a file with its associated application and prints the
 * stack trace if opening fails.
 */
package unnamed;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

final class DesktopOpenTask implements Runnable {
	private File file;

	DesktopOpenTask(DataSourceRootNode owner, File file) {
		this.file = file;
	}

	@Override
	public final void run() {
		try {
			// Only IOException is caught; Desktop.getDesktop throws UnsupportedOperationException
			// where desktop actions are unsupported.
			Desktop.getDesktop().open(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
