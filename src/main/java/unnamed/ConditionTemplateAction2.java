/*
 * On each action, opens a new condition-template dialog bound to the owner's description and
 * condition text areas, so the dialog can work on those two areas.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConditionTemplateAction2 implements ActionListener {
   private ConditionDialog owner;

   ConditionTemplateAction2(ConditionDialog dialog) {
      this.owner = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      CyclostyleDialog dialog = new CyclostyleDialog(this.owner, this.owner.descriptionArea, this.owner.conditionArea, 3);
      dialog.setTitle("条件模板");
      dialog.setVisible(true);
   }
}
