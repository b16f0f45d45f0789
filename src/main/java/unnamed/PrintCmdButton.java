/*
 * A toolbar button with text and no icon that exposes a fixed command id through the ICmdButton
 * contract, with its label doubling as its tooltip.
 */
package unnamed;

import com.vellelia.myerp.billui.MultiPrintDialog;
import com.vellelia.myerp.designercommon.ICmdButton;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public final class PrintCmdButton extends JButton implements ICmdButton {
   /**
    * Stays -1 only if a constructor never assigns it; every constructor shown passes an id
    * through.
    */
   private int cmdId = -1;

   /**
    * The dialog and icon arguments are not used here; the button always starts with no icon, and a
    * null tooltip leaves the tooltip unset.
    */
   private PrintCmdButton(MultiPrintDialog dialog, String text, ImageIcon icon, int cmdId, String toolTip, ActionListener listener) {
      super(text, (Icon)null);
      if (toolTip != null) {
         this.setToolTipText(toolTip);
      }

      this.cmdId = cmdId;
      this.addActionListener(listener);
   }

   private PrintCmdButton(MultiPrintDialog dialog, String text, int cmdId, String toolTip, ActionListener listener) {
      this(dialog, text, (ImageIcon)null, cmdId, toolTip, listener);
   }

   /**
    * Passes the label as the tooltip too, so the tooltip is set whenever the text is not null.
    */
   public PrintCmdButton(MultiPrintDialog dialog, String text, int cmdId, ActionListener listener) {
      this(dialog, text, cmdId, text, listener);
   }

   public final int getCmdID() {
      return this.cmdId;
   }
}
