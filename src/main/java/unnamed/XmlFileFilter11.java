/*
 * Accepts files whose names end in .xml in any letter case.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

final class XmlFileFilter11
implements FileFilter
{
XmlFileFilter11(LicenseChecker76 paramXmlFileLoader)
{
}

public final boolean accept(File paramFile)
{
String str = paramFile.getName().toLowerCase();
if (str.endsWith(".xml")) {
return true;
}
return false;
}
}
