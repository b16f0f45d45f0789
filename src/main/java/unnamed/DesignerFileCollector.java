/*
 * File filter that accepts designer property files named yigoDesigner_<key>.properties. As a side
 * effect, it records each accepted file's canonical path in DesignerUtil.configPaths under that
 * key. Keys ending in _bak are rejected and not recorded.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public final class DesignerFileCollector implements FileFilter {
   @Override
   public final boolean accept(final File file) {
      String name;
      if ((name = file.getName()).startsWith("yigoDesigner_") && name.endsWith(".properties")) {
         // part of the name between the "yigoDesigner_" prefix and the ".properties" suffix
         String key;
         // 13 is the prefix length and 24 is the prefix and suffix lengths combined; for
         // yigoDesigner_main.properties (28 characters) this takes 4 characters from index 13,
         // giving main.
         if ((key = StringUtil.mid(name, 13, name.length() - 24)).endsWith("_bak")) {
            return false;
         } else {
            try {
               DesignerUtil.configPaths.put(key, file.getCanonicalPath());
            } catch (IOException e) {
               IOException error;
               error = e;
               e.printStackTrace();
            }

            // The file is still accepted when its canonical path cannot be resolved; in that case
            // no path is recorded for it.
            return true;
         }
      } else {
         return false;
      }
   }
}
