/*
 * Runnable that passes a stored file to FileRevealer.reveal when run; the tree node argument is
 * not kept.
 */
package unnamed;

import java.io.File;

/**
 * 交给FileRevealer处理文件的任务
 */
final class FileRunTask implements Runnable {

	private File javaFile;

	FileRunTask(JavaSourceTreeNode treeNode, File javaFile) {
		this.javaFile = javaFile;
	}

	@Override
	public final void run() {
		FileRevealer.reveal(this.javaFile);
	}
}
