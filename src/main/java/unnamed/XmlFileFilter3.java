/*
 * Accepts any file or directory whose name ends in .xml, in any letter case; the constructor
 * argument is not kept.
 */
package unnamed;

import com.vellelia.myerp.mid.BillMidLib.MBillOperation$ConfigCheck;

import java.io.File;
import java.io.FileFilter;

public final class XmlFileFilter3 implements FileFilter {

   public XmlFileFilter3(MBillOperation$ConfigCheck check) {
   }

   public final boolean accept(File file) {
      String name = file.getName().toLowerCase();
      return name.endsWith(".xml");
   }
}
