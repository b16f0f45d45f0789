/*
 * Reads and writes print files in the Module/SCM/Print folder under the configuration path for a
 * key, with one cached resolver per key from getInstance. Reads and writes lowercase the file
 * name, build the path with resolvePath, and pass it through FilePathIngoreCase.getPath. delete
 * always returns false, and getModulePath and getMapPath return null.
 */
package unnamed;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class PrintFileResolver implements IFileResolver
{
   private String configKey = null;
   /**
    * Filled by getInstance, which hands back the existing resolver for a key already seen.
    */
   private static HashMap instances = new HashMap();

   private PrintFileResolver(String key)
   {
      this.configKey = key;
      // Building a resolver creates its print folder when absent, so later writes have a directory
      // to land in.
      File dir = new File(resolvePath(""));
      if (!dir.exists())
      {
         dir.mkdirs();
      }
   }

   public static PrintFileResolver getInstance(String key)
   {
      if (instances.containsKey(key))
      {
         return (PrintFileResolver) instances.get(key);
      }
      else
      {
         PrintFileResolver instance = new PrintFileResolver(key);
         instances.put(key, instance);
         return instance;
      }

   }

   PrintFileResolver()
   {
      this(null);
   }

   @Override
   public final void setIgnoreException(boolean ignoreException)
   {
   }

   @Override
   public final boolean delete(String fileName, int code)
   {
      return false;
   }

   @Override
   public final InputStream getInputStream(String fileName, int code)
   {
      try
      {
         // A missing file yields null rather than an exception.
         fileName = fileName.toLowerCase();
         String path = this.resolvePath(fileName);
         File file = new File(path);
         FileInputStream fis = new FileInputStream(file);
         return fis;
      }
      catch (FileNotFoundException e)
      {
         return null;
      }
   }

   @Override
   public final boolean write(String fileName, byte[] fileData, int code) throws IOException
   {
      // An existing file is overwritten; true is returned whenever no IOException is thrown.
      fileName = fileName.toLowerCase();
      String path = this.resolvePath(fileName);
      File file = new File(path);
      FileOutputStream fos = new FileOutputStream(file);
      fos.write(fileData);
      fos.close();
      return true;
   }

   public final String resolvePath(String fileName)
   {
      // With the empty name the constructor passes, the result is the print folder itself, ending
      // in a separator.
      String filePath = SPM.getConfigPath(this.configKey) + File.separator + "Module"
            + File.separator + "SCM" + File.separator + "Print" + File.separator;
      filePath = filePath + fileName;
      return FilePathIngoreCase.getPath(filePath);
   }

   @Override
   public final String getModulePath(String name)
   {
      return null;
   }

   @Override
   public final String getMapPath(String name)
   {
      return null;
   }
}
