/*
 * Runnable that opens a stored file with the desktop's default application through
 * java.awt.Desktop. An IOException is printed rather than rethrown.
 */
package unnamed;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * 用系统默认程序打开文件
 */
final class OpenFileTask implements Runnable {

	private File javaFile;

	OpenFileTask(JavaSourceTreeNode treeNode, File javaFile) {
		this.javaFile = javaFile;
	}

	@Override
	public final void run() {
		try {
			Desktop.getDesktop().open(this.javaFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
