/*
 * Describes one Java source file under a Config's source path. The constructor derives the dotted
 * class name from the file path, and matchesClass tests names against that class's package. Line
 * ranges for debugging are loaded from the file on first request and then cached.
 */
package unnamed;

import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.mid.Config;
import com.vellelia.myerp.uicontroldesign.debug.pub.ClassLineRange;

import java.io.File;

public final class SourceFileInfo
{
  public String className;
  public String filePath;
  public final Config config;
  boolean lineRangesLoaded = false;

  private ClassLineRange[] lineRanges = null;

  public SourceFileInfo(Config config, File file)
  {
    this.filePath = file.getAbsolutePath();
    // Cuts off the last 5 characters (".java") and the sourcePath prefix, then turns separators
    // into dots. For example, sourcePath /src and file /src/a/b/C.java give .a.b.C, then a.b.C.
    this.className = this.filePath.substring(0, this.filePath.length() - 5).substring(config.sourcePath.length()).replace(File.separator, ".");
    if (this.className.startsWith("."))
      this.className = this.className.substring(1);
    this.config = config;
  }

  public final boolean matchesClass(String qualifiedName)
  {
    String packageName;
    if (((packageName = getPackageName(this.className)) == null) || (packageName.length() == 0)) return false;
    if ((qualifiedName == null) || (qualifiedName.length() == 0)) {
      return false;
    }
    if (packageName.equals(qualifiedName)) return true;
    if (!qualifiedName.startsWith(packageName)) return false;
    int dot = 46;
    // Here qualifiedName is longer than the package, so a character follows it; requiring a dot
    // makes package a.b match a.b.D but not a.bc.
    if (qualifiedName.charAt(packageName.length()) == dot) return true;
    return false;
  }

  public static String getPackageName(String className)
  {
    int lastDot;
    if ((lastDot = className.lastIndexOf("."))<=0) return null;
    return className.substring(0, lastDot);
  }
  @Override
  public final String toString()
  {
    return this.className + ":" + this.filePath;
  }

  public final String getBackupSourcePath()
  {
    String path = this.config.path + File.separator + "Module" + File.separator + "SCM" + File.separator + "Java" + File.separator + "backup" + File.separator + this.className.replace(".", File.separator) + ".java";
    return FilePathIngoreCase.getPath(path);
  }

  ClassLineRange[] getLineRanges()
  {
    if (!this.lineRangesLoaded) {
      this.lineRanges = JavaDebugBridge.getClassLineRanges(this.filePath);
      // The flag is set even when the result is null, so a failed lookup is not retried.
      this.lineRangesLoaded = true;
    }
    return this.lineRanges;
  }
}
