/*
 * Lazily loads formula definitions from an XML property file into one FormulaCollection2 and looks
 * them up by name. load first reads the file from the directory that getResourceDirectory computes
 * for this class. Only if that yields no entries does it read through the supplied resolver.
 * findByName calls load itself, so callers need no separate setup step.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.core.BillDesignerLocalConfigResolver;
import com.vellelia.myerp.exception.BKException;

import java.net.URL;
import java.net.URLDecoder;

public class FormulaConfig {
   private String fileName = "Formula.xml";
   private IFileResolver resolver = null;
   FormulaCollection2 propertyBag = new FormulaCollection2();
   /**
    * Set after the first attempt even when both reads find nothing, so later calls never retry.
    */
   private boolean loaded = false;

   FormulaConfig() {
   }

   public FormulaConfig(IFileResolver resolver, String fileName) {
      this.fileName = fileName;
      this.resolver = resolver;
   }

   public final void load() {
      if (!this.loaded) {
         this.propertyBag.Clear();
         XMLPropertyBag.readProperties(new BillDesignerLocalConfigResolver(getResourceDirectory(FormulaConfig.class)), this.fileName, "PropertyBag", this.propertyBag.getMetaName(), this.propertyBag, 1, 0);
         if (this.propertyBag.Count() <= 0) {
            XMLPropertyBag.readProperties(this.resolver, this.fileName, "PropertyBag", this.propertyBag.getMetaName(), this.propertyBag, 1, 0);
         }

         this.loaded = true;
      }
   }

   public final FormulaPropertyBag findByName(String formulaName) {
      this.load();
      FormulaPropertyBag found = null;

      for(int i = 0; i < this.propertyBag.Count(); ++i) {
         // Case-insensitive; the first match wins, and null is returned when nothing matches.
         if (((FormulaPropertyBag)this.propertyBag.Item(i)).name.equalsIgnoreCase(formulaName)) {
            found = (FormulaPropertyBag)this.propertyBag.Item(i);
            break;
         }
      }

      return found;
   }

   /**
    * Example for class a.b.C: packagePath is a/b/ and classFile is C.class. A path of
    * /app/classes/a/b/C.class gives /app/classes. A jar URL path file:/app/lib/x.jar!/a/b/C.class
    * loses its file: prefix, is cut to /app/lib/x.jar! and then to /app/lib.
    */
   private static String getResourceDirectory(Class type) {
      ClassLoader loader = type.getClassLoader();
      String classFile = type.getName() + ".class";
      String packagePath = "";
      Package pkg;
      if ((pkg = type.getPackage()) != null) {
         String packageName = pkg.getName();
         classFile = classFile.substring(packageName.length() + 1);
         if (packageName.indexOf(".") < 0) {
            packagePath = packageName + "/";
         } else {
            int start = 0;

            // Turns each dot into a slash-ended segment; the last segment is added after the loop.
            for(int dot = packageName.indexOf("."); dot != -1; dot = packageName.indexOf(".", start)) {
               packagePath = packagePath + packageName.substring(start, dot) + "/";
               start = dot + 1;
            }

            packagePath = packagePath + packageName.substring(start) + "/";
         }
      }

      URL resource = loader.getResource(packagePath + classFile);
      String path;
      int fileIndex;
      if ((fileIndex = (path = resource.getPath()).indexOf("file:")) >= 0) {
         path = path.substring(fileIndex + 5);
      }

      String directory = path.substring(0, path.indexOf(packagePath + classFile) - 1);
      if (directory.endsWith("!")) {
         directory = directory.substring(0, directory.lastIndexOf("/"));
      }

      try {
         // Decodes escapes such as %20 in the URL path.
         return URLDecoder.decode(directory, "utf-8");
      } catch (Exception e) {
         throw BKException.dealEx(e);
      }
   }
}
