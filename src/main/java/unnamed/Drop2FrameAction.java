/*
 * Action listener that asks the debug tree's selected trace node to drop to its frame; it does
 * nothing without a selection, and any Throwable is only printed.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.debug.ITraceNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class Drop2FrameAction implements ActionListener {
   private DebugTreePanel owner;

   Drop2FrameAction(DebugTreePanel owner) {
      super();
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent event) {
      ITraceNode debugTraceNode = this.owner.getSelectedTraceNode();
      if (debugTraceNode != null) {
         try {
            debugTraceNode.drop2Frame();
         } catch (Throwable throwable) {
            throwable.printStackTrace();
         }
      }

   }
}
