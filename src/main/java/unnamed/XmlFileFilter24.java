/*
 * Accepts files whose lowercased name ends in ".xml", so NOTE.XML passes, as does a directory
 * named that way.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter24
  implements FileFilter
{
  XmlFileFilter24(LicenseCheck7 owner)
  {
  }

  @Override
  public final boolean accept(File file)
  {
    String name = file.getName().toLowerCase();
    if (name.endsWith(".xml")) {
      return true;
    }
    return false;
  }
}
