/*
 * Runnable that passes a file to FileRevealer.reveal, so revealing can be queued as a task.
 */
package unnamed;

import java.io.File;

final class OpenFileTask2 implements Runnable {
	private File file;

	OpenFileTask2(DataSourceRootNode owner, File file) {
		this.file = file;
	}

	@Override
	public final void run() {
		FileRevealer.reveal(file);
	}
}
