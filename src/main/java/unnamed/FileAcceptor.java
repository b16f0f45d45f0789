/*
 * Filter contract that decides separately whether a file and a directory are accepted.
 */
package unnamed;

import java.io.File;

/**
 * @注释 文件选择接受器
 */
public abstract class FileAcceptor {
    public abstract boolean accept(File file);

    public abstract boolean acceptDirectory(File file);
}
