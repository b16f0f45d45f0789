/*
 * When the bill source combo changes, loads the field collection for the chosen source and stores
 * it on the dialog. It then shows that collection unfiltered, so a later filter works on the
 * stored collection.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class BillSourceItemListener implements ItemListener {
   private ExpressionInputDialog dialog;

   public BillSourceItemListener(ExpressionInputDialog dialog) {
      this.dialog = dialog;
   }

   public final void itemStateChanged(ItemEvent event) {
      ExpressionEntry item;
      // JComboBox fires an item event for both deselection and selection, so this body runs twice
      // per change, and both runs read the current selection.
      String key = (item = (ExpressionEntry)this.dialog.billSourceCombo.getSelectedItem()).label;
      BillMetaFieldCollection fields;
      // The label "Current", in any letter case, picks the current bill's fields. Any other label
      // is passed as the key.
      if(item.label.equalsIgnoreCase("Current")) {
         fields = this.dialog.billFieldProvider.getCurrentBillFieldCollection();
      } else {
         fields = this.dialog.billFieldProvider.getBillFieldCollection(key);
      }

      this.dialog.fieldCollection = fields;
      this.dialog.showFields(fields, "");
   }
}
