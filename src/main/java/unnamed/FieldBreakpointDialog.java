/*
 * Modal-capable dialog for picking a form and one of its fields through two searchable combos. The
 * form combo lists every table in the bill metadata; the field combo starts empty, and a
 * ComboSearchListener holding this dialog is attached to the form combo. OK refuses to close until
 * both selections are non-empty, and callers read the result afterwards through getFormKey and
 * getFieldKey.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.dialog.CustomDialog2;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class FieldBreakpointDialog extends CustomDialog2 {
   public AutoSearchCombo formPicker;
   AutoSearchCombo fieldPicker;

   public FieldBreakpointDialog(Window owner, Dialog.ModalityType modalityType) {
      super(owner, modalityType);
      JPanel panel = new JPanel();
      // Columns are a 20px margin, an 80px label, a 10px gap, a growing editor of at least 100px
      // and a 20px margin; labels and combos sit on rows 2 and 4, and the last row takes the spare
      // height.
      panel.setLayout(new FormLayout("20px,80px,10px,100px:G,20px", "30px,30px,10px,30px,30px:G"));
      panel.add(new JLabel("\u8868\u5355"), new CellConstraints(2, 2));
      panel.add(new JLabel("\u5b57\u6bb5"), new CellConstraints(2, 4));
      this.formPicker = new AutoSearchCombo(null, false);
      this.fieldPicker = new AutoSearchCombo(null, false);
      BillMetaData metaData = BillUIHelp.getBillMetaData();
      FilterableListModel tableItems = new FilterableListModel();

      for(BillMetaTable table : metaData.MetaTables.values()) {
         String key = table.Key;
         String caption = key + "," + table.Caption;
         // The display text is the key, a comma and the caption, e.g. key SO with caption Order
         // gives SO,Order.
         tableItems.addItem(new LabelledValue(key, caption, caption));
      }

      this.formPicker.setItemSource(tableItems);
      AutoSearchCombo picker;
      (picker = this.formPicker).addSearchListener(new ComboSearchListener(this));
      panel.add(picker, new CellConstraints(4, 2));
      // The field list starts as an empty model; none of its entries are added in this
      // constructor.
      this.fieldPicker.setItemSource(new FilterableListModel());
      panel.add(this.fieldPicker, new CellConstraints(4, 4));
      this.setContentPanel(panel);
      this.setTitle("\u589e\u52a0\u5b57\u6bb5\u503c\u53d8\u5316\u65ad\u70b9");
      this.setSize(500, 200);
      // Centring runs after setSize, so it places the final 500x200 window.
      putToCenterScreen(this);
   }

   public final String getFormKey() {
      return VariantConvertor.toString(this.formPicker.comboUi.getSelectedValue());
   }

   public final String getFieldKey() {
      return VariantConvertor.toString(this.fieldPicker.comboUi.getSelectedValue());
   }

   @Override
   public final void okButtonActionPerformed(ActionEvent event) {
      String key;
      // The form is checked first, so when both are empty only the form message appears; null and
      // empty are rejected alike.
      if((key = this.getFormKey()) == null || key.length() == 0) {
         JOptionPane.showMessageDialog(this, "\u8bf7\u9009\u62e9\u8868\u5355.");
      } else if((key = this.getFieldKey()) != null && key.length() != 0) {
         // The superclass OK handling runs before the window is hidden and disposed; the pickers
         // still hold their selections for the getters.
         super.okButtonActionPerformed(event);
         this.setVisible(false);
         this.dispose();
      } else {
         JOptionPane.showMessageDialog(this, "\u8bf7\u9009\u62e9\u5b57\u6bb5");
      }
   }

   @Override
   public final void cancelButtonActionPerformed(ActionEvent event) {
      // Same teardown as OK, but with no validation.
      super.cancelButtonActionPerformed(event);
      this.setVisible(false);
      this.dispose();
   }
}
