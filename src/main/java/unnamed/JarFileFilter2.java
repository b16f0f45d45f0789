/*
 * Accepts only files whose name ends in ".jar", compared case-sensitively, and as a side effect
 * appends every accepted File to the list given to the constructor.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Just find the jars out.
 */
public final class JarFileFilter2 implements FileFilter {
  private List jars;
  public JarFileFilter2(List jars) {
    this.jars = jars;
  }

  @Override
  public final boolean accept(File pathname) {
    // add jars list
    if (pathname.getName().endsWith(".jar")) {
      jars.add(pathname);
      return true;
    } else {
      return false;
    }

  }
}
