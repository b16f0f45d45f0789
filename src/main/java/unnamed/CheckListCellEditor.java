/*
 * Edits and renders a property-table cell whose value is a string of selected keys, shown as a
 * check list filled from the row's config data.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.BasicImplement;
import com.vellelia.myerp.billform.prop.JCheckList;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billform.prop.PropertyTableModel;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JTable;

public final class CheckListCellEditor extends BasicImplement {
   private JCheckList editorList;
   private JCheckList rendererList = new JCheckList();
   private ActionListener listener = new StopCellEditingListener3(this);

   /**
    * A fresh list is built for every edit and filled with the row's config items; the cell value
    * is applied as selected keys only when config data exists. Editability is read from model
    * column 1, whatever column is being edited.
    */
   public final Component getTableCellEditorComponent(JTable table, Object val, boolean isSelected, int row, int column) {
      PropertyTable propertyTable = (PropertyTable)table;
      this.editorList = new JCheckList();
      this.editorList.addActionListener(this.listener);
      if (propertyTable.getConfigData(row) != null) {
         Object[] configData = (Object[])propertyTable.getConfigData(row);
         int length = configData.length;

         for(int i = 0; i < length; ++i) {
            Object item = configData[i];
            this.editorList.addItem(item);
         }

         String keys = (String)val;
         this.editorList.setSelectedKeys(keys);
      }

      boolean editable = ((PropertyTableModel)table.getModel()).isValueEditable(row, 1);
      this.editorList.setEditable(editable);
      return this.editorList;
   }

   /**
    * One shared list serves every row: it is emptied, and the value's text goes into its editor
    * and into an HTML-wrapped tooltip.
    */
   public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      this.rendererList.removeAllItems();
      this.rendererList.getEditor().setItem(value);
      String text = this.rendererList.getEditor().getItem().toString();
      this.rendererList.setToolTipText(ControlPropertyUtil.wrapTextAsHtml(text));
      return this.rendererList;
   }

   /**
    * Returns the keys selected in the list made by the latest edit call.
    */
   public final Object getCellEditorValue() {
      return this.editorList.getSelectedKeys();
   }
}
