/*
 * Orders File objects by comparing their absolute path strings lexicographically; both arguments
 * must be File instances or the cast fails.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public final class FileAbsolutePathComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        File file1 = (File) o1;
        File file2 = (File) o2;
        return file1.getAbsolutePath().compareTo(file2.getAbsolutePath());
    }
}
