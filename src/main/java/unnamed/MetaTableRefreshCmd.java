/*
 * An undoable command that rebuilds the active form designer's table from the XML editor's text.
 * doCmd saves the current table and the selected control. It then parses the XML, wrapped first
 * for vest tables, into a new table over the bill's private meta tables, loads it, and reselects
 * the control with its field remapped by key. undoCmd reloads the saved table and reselects the
 * saved control, so it relies on doCmd having run first.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import org.w3c.dom.Document;

public final class MetaTableRefreshCmd implements IBaseCmd {
   private BillMetaLinkedTable oldTable;
   private IBillFormControl formControl;

   @Override
   public final boolean doCmd() throws Throwable {
      BillDialogBase dialog = (BillDialogBase)PerspectiveManager.instance.getActivePane();
      FormDesignerPanel designPanel = (FormDesignerPanel)dialog.designWrapper.getDesignPane();
      this.oldTable = designPanel.buildTable();
      String xml = dialog.xmlEditor.getXmlText();
      if(designPanel.isVestTable()) {
         xml = DesignerConfigUtil.createVestDesignXml(this.oldTable.sourceKey, xml);
      }

      Document document = UtilXml.XmlString2Document(xml);
      BillMetaLinkedTable table = new BillMetaLinkedTable(BillUIHelp.getBillMetaData().getMetaDataByBillKey(this.oldTable.Key).getPrivateMetaTables());
      XMLPropertyBag.readProperties(document, "BillMetaTable", document.getDocumentElement(), table, 0);
      // The selection is captured before loadTableDesign, so reselection and undo use the control
      // that was selected before the rebuild.
      this.formControl = designPanel.getSelectedControl();
      designPanel.loadTableDesign(table, false);
      if(this.formControl != null) {
         IBillFormControl control = this.formControl;
         Object relationMetaField = control.getRelationMetaField();
         if(relationMetaField instanceof BillMetaField) {
            BillMetaField field = (BillMetaField)relationMetaField;
            BillMetaField newField = table.MetaFields.Item(field.Key);
            if(newField == null) {
               // If the key is gone from the new table, the command ends without changing the
               // control's field or reselecting it.
               return true;
            }

            control.setRelationMetaField(newField);
         }

         designPanel.selectControl(control);
      }

      return true;
   }

   @Override
   public final boolean undoCmd() {
      // Undo reaches the design pane through getCurrentDesignPane, not through the active dialog's
      // design wrapper.
      FormDesignerPanel designPanel = (FormDesignerPanel)PerspectiveManager.instance.getCurrentDesignPane();
      designPanel.loadTableDesign(this.oldTable, false);
      if(this.formControl != null) {
         designPanel.selectControl(this.formControl);
      }

      return true;
   }
}
