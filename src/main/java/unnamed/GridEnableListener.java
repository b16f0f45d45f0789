/*
 * Disables the dialog's condition area and edit button while the item is selected, and enables
 * them again when it is deselected.
 */
package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class GridEnableListener implements ItemListener {
   private JudgeConditionDialog owner;

   GridEnableListener(JudgeConditionDialog wo) {
      this.owner = wo;
   }

   @Override
   public final void itemStateChanged(ItemEvent e) {
      JudgeConditionDialog wo = this.owner;
      wo.conditionArea.setEnabled(e.getStateChange() != ItemEvent.SELECTED);
      wo = this.owner;
      wo.editButton.setEnabled(e.getStateChange() != ItemEvent.SELECTED);
   }
}
