/*
 * Undoable command that merges a split panel. It captures the form's active panel on the first
 * doCmd. When that panel's parent is split, it calls swapPanel(null, null) on the parent and
 * revalidates the form.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class UnsplitCmd implements IBaseCmd {
   private BillForm billForm = null;
   private IBillFormPanel activePanel = null;

   public UnsplitCmd(BillForm billForm) {
      this.billForm = billForm;
   }

   @Override
   public final boolean doCmd() {
      // Capturing the panel once keeps later redo and undo calls on the same panel, even if
      // another panel becomes active.
      if (this.activePanel == null) {
         this.activePanel = this.billForm.getActivePanel();
      }

      return this.activePanel != null ? this.unsplitPanel() : false;
   }

   @Override
   public final boolean undoCmd() {
      // Undo runs the same unsplit step on the captured panel, and returns false if doCmd never
      // found one.
      return this.activePanel != null ? this.unsplitPanel() : false;
   }

   private boolean unsplitPanel() {
      IBillFormPanel parentPanel = this.activePanel.getParentPanel();
      if (parentPanel != null && parentPanel.isSplitted()) {
         parentPanel.swapPanel(null, null);
         this.billForm.revalidate();
         return true;
      } else {
         return false;
      }
   }
}
