/*
 * Runnable that carries out a perspective switch for a RequestFocusAction. It adjusts the state of
 * the SelectableItem buttons on the action's component, repaints, and asks the perspective host to
 * show the owner's index. Indexes 0 and 3 are refused with a message box unless
 * DataConstant.isDesignerRun is true.
 */
package unnamed;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.core.App;

import java.util.Iterator;

import javax.swing.JOptionPane;

final class PerspectiveSwitchTask implements Runnable {
   private RequestFocusAction action;

   PerspectiveSwitchTask(RequestFocusAction action) {
      this.action = action;
   }

   public final void run() {
      // Index 1 always proceeds, while index 0 or 3 proceeds only when isDesignerRun is true. For
      // example, index 3 with the flag false falls to the final else.
      if (this.action.owner.index != 0 && this.action.owner.index != 3 || DataConstant.isDesignerRun) {
         // For index 3 only the owner's state is reset to 0 and the other buttons are untouched. A
         // failed switch is only printed.
         if (this.action.owner.index == 3) {
            Iterator<?> iter = this.action.component.buttons.iterator();

            while(iter.hasNext()) {
               Object button = iter.next();
               if (button instanceof SelectableItem) {
                  SelectableItem btn = (SelectableItem)button;
                  if (btn == this.action.owner) {
                     btn.state = 0;
                  }
               }
            }

            // The repaint is requested before setPerspective, so the reset state is drawn even if
            // the switch throws.
            this.action.component.repaint();

            try {
               this.action.component.perspectiveHost.setPerspective(this.action.owner.index);
            } catch (Throwable t) {
               t.printStackTrace();
            }

         } else {
            // For other indexes every button except the owner is reset to 0, and a failed switch
            // is also shown in an error box. Items that are not SelectableItem are ignored.
            Iterator<?> iter = this.action.component.buttons.iterator();

            while(iter.hasNext()) {
               Object button = iter.next();
               if (button instanceof SelectableItem) {
                  SelectableItem btn = (SelectableItem)button;
                  if (btn != this.action.owner) {
                     btn.state = 0;
                  }
               }
            }

            this.action.component.repaint();

            try {
               this.action.component.perspectiveHost.setPerspective(this.action.owner.index);
            } catch (Throwable t1) {
               t1.printStackTrace();
               App.showErrorBox(t1);
            }

         }
      } else {
         // For a refused switch the owner is reset to 0, so it does not stay selected, and
         // setPerspective is never called.
         Iterator<?> iter = this.action.component.buttons.iterator();

         while(iter.hasNext()) {
            Object button = iter.next();
            if (button instanceof SelectableItem) {
               SelectableItem btn = (SelectableItem)button;
               if (btn == this.action.owner) {
                  btn.state = 0;
               }
            }
         }

         this.action.component.repaint();
         JOptionPane.showMessageDialog(null, "\u6ca1\u6709\u8fde\u63a5\u6570\u636e\u5e93\u6216\u6ca1\u6709\u6b63\u786e\u767b\u5165\u7684\u4e0d\u80fd\u8fdb\u5165\u8fd0\u884c\u754c\u9762!");
      }
   }
}
