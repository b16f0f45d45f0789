/*
 * Validates the linked-table dialog's inputs when confirm fires and builds a fresh TableMetaInfo
 * in dialog.selection from the key, caption, type and granularity. The key must first pass
 * IdentifierValidator, and table types at combo indexes 1 and 2 are refused with a message. For a
 * new table, the key must not already exist in dialog.metaData. Keys of ten or more characters
 * also must not share their first ten characters, ignoring case, with any existing table key. Only
 * when every check passes is confirmed set true and the dialog disposed. A duplicate or prefix
 * clash clears selection and leaves the dialog open.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.WrapperMetaTable;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JOptionPane;

final class ConfirmButtonListener implements ActionListener
{
   private LinkedTableDialog dialog;

   ConfirmButtonListener(LinkedTableDialog d)
   {
      this.dialog = d;
   }

   @Override
   public final void actionPerformed(ActionEvent event)
   {
      // A non-blank message from the validator rejects the key, and nothing else in the dialog is
      // changed.
      String errorMsg = IdentifierValidator.validateIdentifier(this.dialog.keyField.getText());
      if (!StringUtil.isBlankOrNull(errorMsg))
      {
         JOptionPane.showMessageDialog(this.dialog, errorMsg, "提示信息", JOptionPane.INFORMATION_MESSAGE);
      }
      else if (this.dialog.tableTypeBox.getSelectedIndex() != 1 && this.dialog.tableTypeBox.getSelectedIndex() != 2)
      {
         // A missing table gets a new one with an empty linked table attached, so from here on the
         // dialog's table carries a linked table.
         if (this.dialog.table == null)
         {
            this.dialog.table = new BillMetaTable();
            BillMetaLinkedTable linkedTable = new BillMetaLinkedTable();
            this.dialog.table.setLinkedTable(linkedTable);
         }

         if (this.dialog.selection == null)
         {
            this.dialog.selection = new TableMetaInfo();
         }

         String key = this.dialog.keyField.getText();
         String caption = this.dialog.nameField.getText();
         KeyedValue selItem = (KeyedValue) this.dialog.tableTypeBox.getSelectedItem();
         EBillTableType tableType = null;
         if (selItem != null)
         {
            tableType = (EBillTableType) selItem.data;
         }

         selItem = (KeyedValue) this.dialog.conditionBox.getSelectedItem();
         BillMetaStatus condition = null;
         if (selItem != null)
         {
            condition = (BillMetaStatus) selItem.data;
         }

         String tableSource = "";
         // Granularity index 0 maps to "Day" and 1 to "Period"; any other index, including -1 for
         // no selection, leaves tableSource empty.
         switch (this.dialog.granularityBox.getSelectedIndex())
         {
            case 0:
               tableSource = "Day";
               break;
            case 1:
               tableSource = "Period";
         }

         this.dialog.selection = new TableMetaInfo();
         this.dialog.selection.tableKey = key;
         this.dialog.selection.tableCaption = caption;
         this.dialog.selection.tableSource = tableSource;
         this.dialog.selection.tableType = tableType;
         String tableCondition = "";
         if (condition != null)
         {
            tableCondition = condition.getKey();
         }

         boolean isOK = true;
         if (this.dialog.isNew)
         {
            // The uniqueness checks apply only to new tables; an edited table's key is not tested
            // against metaData here.
            if (this.dialog.metaData.exists(key))
            {
               JOptionPane.showMessageDialog(this.dialog, key + "重复!");
               this.dialog.selection = null;
               isOK = false;
            }
            else if (key.length() > 9)
            {
               // Keys of length 10 or more are compared on their first ten characters; for
               // example, a new "SALESORDER01" clashes with an existing "salesorder_x" because
               // substring(0, 10) matches when case is ignored.
               Iterator itr = this.dialog.metaData.iteratorMetaTable();

               while (itr.hasNext())
               {
                  WrapperMetaTable wrapperMetaTable = (WrapperMetaTable) itr.next();
                  BillMetaTable oneTable = wrapperMetaTable.getMetaTable();
                  String tableKey = oneTable.Key;
                  // The length guard keeps substring(0, 10) from throwing on shorter existing
                  // keys, and the first clash found stops the scan.
                  if (tableKey.length() > 9
                        && key.substring(0, 10).equalsIgnoreCase(tableKey.substring(0, 10)))
                  {
                     JOptionPane.showMessageDialog(this.dialog, "迁移表" + key + " 前10个字符不能重复!");
                     this.dialog.selection = null;
                     isOK = false;
                     break;
                  }
               }
            }
         }

         // Confirmation happens only here, after all checks, so a failed check keeps the dialog
         // open for correction.
         if (isOK)
         {
            this.dialog.confirmed = true;
            this.dialog.dispose();
         }

      }
      else
      {
         JOptionPane.showMessageDialog(this.dialog, "余额迁移表和汇总迁移表 现在不能新增 请用期间迁移表代替！", "提示信息", JOptionPane.INFORMATION_MESSAGE);
      }
   }
}
