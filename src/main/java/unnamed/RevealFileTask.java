package unnamed;

import java.io.File;

/**
 * Reveals the file via FileRevealer when run (打开文件所在目录).
 */
final class RevealFileTask implements Runnable {
	private File file;

	RevealFileTask(FormCatalogNode node, File file) {
		this.file = file;
	}

	@Override
	public final void run() {
		FileRevealer.reveal(file);
	}
}
