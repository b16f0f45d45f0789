/*
 * Static helpers that read plain text from, and write plain text to, the system clipboard.
 */
package unnamed;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public final class ClipboardUtil {
   /**
    * Returns the clipboard's string data, or an empty string when the content is not a string or
    * reading fails in any way, including when the clipboard is empty and getContents returns null.
    */
   public static String getClipboardText(Component comp) {
      Clipboard cb = comp.getToolkit().getSystemClipboard();
      Transferable clipT = cb.getContents(comp);

      try {
         String cilpString = "";
         Object trData = clipT.getTransferData(DataFlavor.stringFlavor);
         if (trData != null && trData instanceof String) {
            cilpString = (String)trData;
         }

         return cilpString;
      } catch (Exception e) {
         return "";
      }
   }

   public static void setClipboardText(ClipboardOwner clipboardOwner, String clipboardString) {
      // This uses the default toolkit rather than a component's toolkit; clipboardOwner is
      // notified when its content is later replaced.
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(clipboardString), clipboardOwner);
   }
}
