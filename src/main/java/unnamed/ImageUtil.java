/*
 * Loads icons from resources by name plus extension through ImageLoader, and reads image files
 * from disk. A file read gives null when the file is missing, when reading fails (the stack trace
 * is printed), or when ImageIO.read finds no reader for it.
 */
package unnamed;

import com.vellelia.myerp.core.ImageLoader;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;

public final class ImageUtil {

   public static Icon getGifIcon(String name) {
      return getIcon(name, "gif");
   }

   public static Icon getIcon(String name, String extension) {
      return ImageLoader.getResourceImage(name + '.' + extension);
   }

   public static Image readImageFile(String path) {
      File file;
      if(!(file = new File(path)).exists()) {
         return null;
      } else {
         try {
            return ImageIO.read(file);
         } catch (IOException e) {
            e.printStackTrace();
            return null;
         }
      }
   }

   static {
      new ImageUtil();
   }
}
