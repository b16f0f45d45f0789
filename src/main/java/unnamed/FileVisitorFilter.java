/*
 * File filter used as a visitor: each file offered to accept goes to the scanner's scanFiles, and
 * false is returned, so a listFiles call with this filter returns an empty array.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class FileVisitorFilter implements FileFilter
{
    private SourceFileScanner handler;

    FileVisitorFilter(final SourceFileScanner sourceFileScanner) {
        this.handler = sourceFileScanner;
    }

    @Override
    public final boolean accept(final File file) {
        final SourceFileScanner scanner = this.handler;
        scanner.scanFiles(file);
        return false;
    }
}
