package unnamed;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * 用系统默认程序打开文件
 */
final class OpenFileTask3 implements Runnable {

	private File file;

	OpenFileTask3(FormCatalogNode node, File file) {
		this.file = file;
	}

	@Override
	public final void run() {
		try {
			Desktop.getDesktop().open(this.file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
