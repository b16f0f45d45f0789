/*
 * Chooses an importer for a file by asking each registered handler in turn whether it accepts it.
 */
package unnamed;

import java.io.File;

public final class FileHandlerRegistry {
   private static FileAcceptor[] handlers;

   static {
      (handlers = new FileAcceptor[2])[0] = new BillImporter();
      handlers[1] = new WorkFlowImporter();
   }

   public static FileAcceptor findHandler(File file) {
      FileAcceptor[] all;
      int count = (all = handlers).length;

      for(int i = 0; i < count; ++i) {
         FileAcceptor handler;
         if ((handler = all[i]).acceptDirectory(file)) {
            return handler;
         }
      }

      // Null means no handler accepts the file.
      return null;
   }
}
