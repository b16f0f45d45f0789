/*
 * Dialog that lists the fields of the source node's metadata table in a combo box so the user can
 * pick one. The constructor builds the layout, fills the combo and attaches RelationChangeListener
 * to the OK button; the two nodes stay in package fields next to the combo. OK and Cancel run the
 * base handling and then hide the dialog without disposing it.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.dialog.CustomDialog2;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class FieldSelectDialog3 extends CustomDialog2 {

   LayerItemNode sourceInfo;
   LayerItemNode targetInfo;
   JComboBox fieldCombo;

   public FieldSelectDialog3(Window window, Dialog.ModalityType modality, LayerItemNode sourceInfo, LayerItemNode targetInfo) {
      super(window, modality);
      this.sourceInfo = sourceInfo;
      this.targetInfo = targetInfo;
      this.setTitle("选择字段");
      JPanel panel = new JPanel();
      this.setSize(380, 110);
      putToCenterScreen(this);
      // Columns are a 60px label, a 5px gap and a 295px combo; the label and combo both sit in the
      // second row, a 30px band below a 10px gap.
      panel.setLayout(new FormLayout("60px,5px,295px", "10px,30px,10px,30px"));
      JLabel label = new JLabel("字段列表", SwingConstants.RIGHT);
      panel.add(label, new CellConstraints(1, 2, 1, 1));
      this.fieldCombo = new JComboBox();
      panel.add(this.fieldCombo, new CellConstraints(3, 2, 1, 1));
      this.populateFields();
      this.setContentPanel(panel);
      this.setResizable(false);
      // The listener gets this dialog itself, so it can reach the combo and both nodes through the
      // package fields.
      this.okButton.addActionListener(new RelationChangeListener(this));
   }

   /**
    * Leaves the combo empty when the source node's dataKey is not a table in the bill metadata.
    * Each item's value is the field key; its text is "Caption,Key", or the key alone when the
    * caption is blank, so caption "Name" with key "name" shows "Name,name".
    */
   private void populateFields() {
      String tableName = this.sourceInfo.dataKey;
      if (BillUIHelp.getBillMetaData().MetaTables.exists(tableName)) {
          BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(tableName);
         for (BillMetaField field : metaTable.MetaFields.values()) {
            if (StringUtil.isBlankOrNull(field.Caption)) {
        		this.fieldCombo.addItem(new NamedValue(this, field.Key, field.Key));
        	} else {
        		this.fieldCombo.addItem(new NamedValue(this, field.Caption + "," + field.Key, field.Key));
        	}
         }
      }

   }

   @Override
   public final void okButtonActionPerformed(ActionEvent e) {
      super.okButtonActionPerformed(e);
      this.setVisible(false);
   }

   @Override
   public final void cancelButtonActionPerformed(ActionEvent e) {
      super.cancelButtonActionPerformed(e);
      this.setVisible(false);
   }
}
