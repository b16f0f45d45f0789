/*
 * Action listener that tells the debug tree's selected trace node to step over; nothing happens
 * without a selection, and any Throwable is printed rather than passed on.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.debug.ITraceNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StepOverAction implements ActionListener {
   private DebugTreePanel owner;

   StepOverAction(DebugTreePanel owner) {
      super();
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent event) {
      ITraceNode debugTraceNode = this.owner.getSelectedTraceNode();
      if (debugTraceNode != null) {
         try {
            debugTraceNode.stepOver();
         } catch (Throwable throwable) {
            throwable.printStackTrace();
         }
      }

   }
}
