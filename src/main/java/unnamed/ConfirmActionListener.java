/*
 * Converts the value selected in the owner MoveToDialog's target list to a string with
 * VariantConvertor, stores it as the dialog's selectedKey, then disposes the dialog.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmActionListener implements ActionListener {
   private MoveToDialog owner;

   ConfirmActionListener(MoveToDialog owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      String value = VariantConvertor.toString(this.owner.targetList.comboUi.getSelectedValue());
      this.owner.selectedKey = value;
      this.owner.dispose();
   }
}
