/*
 * Property-table cell editor and renderer for formula values, each with its own PropertyCellPanel
 * so that painting other cells does not disturb the cell being edited. getTableCellEditorComponent
 * loads the row's context from the PropertyTable into the editor panel. The panel's button then
 * calls actionPerformed, which opens the formula dialog and ends editing. getCellEditorValue picks
 * between the typed text and the stored editValue depending on whether the text field is still
 * editable.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.BasicImplement;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.IFormulaEdit;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billform.prop.PropertyTableModel;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.expressioninput.IFormulaEdit2;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JTable;
import javax.swing.JTextField;

public final class FormulaCellEditor extends BasicImplement implements ActionListener {
   private PropertyCellPanel editorPanel = null;
   private JTextField textField = null;
   private PropertyCellPanel rendererPanel = null;
   /**
    * Value last handed to the editor or confirmed in the formula dialog; it is returned when the
    * text field can't be trusted to hold the value, such as a multi-line formula.
    */
   private Object editValue = null;
   /**
    * Refreshed from the table on each edit; while false, getCellEditorValue always returns
    * editValue.
    */
   private boolean useInternalEditableCheck = true;

   public FormulaCellEditor() {
      this.editorPanel = new PropertyCellPanel();
      this.rendererPanel = new PropertyCellPanel();
      this.textField = this.editorPanel.textField;
      // The field is kept enabled with black disabled text and a white background, so it looks the
      // same whether or not it accepts typing.
      this.textField.setDisabledTextColor(Color.black);
      this.textField.setBackground(Color.white);
      this.textField.setEnabled(true);
      this.editorPanel.button.addActionListener(this);
      this.rendererPanel.textField.setDisabledTextColor(Color.black);
      this.rendererPanel.textField.setBackground(Color.white);
   }

   @Override
   public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      this.rendererPanel.textField.setText(value == null ? "" : value.toString());
      // The tooltip is built from the text just set, so it always matches what the cell shows.
      this.rendererPanel.setToolTipText(ControlPropertyUtil.wrapTextAsHtml(this.rendererPanel.textField.getText()));
      return this.rendererPanel;
   }

   @Override
   public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      this.editValue = value;
      PropertyTable propTable = (PropertyTable)table;
      String key = propTable.getRowKey(row);
      this.textField.setText(value == null ? "" : value.toString());
      this.editorPanel.setPropertyTable((PropertyTable)table);
      this.editorPanel.setValue(CommonImplements.getTableValue(table));
      this.editorPanel.setText(CommonImplements.getTableText(table));
      this.editorPanel.setKeyPair(CommonImplements.getTableKeyPair(table));
      // The key for the edited row selects the property-specific edit settings passed to the
      // formula dialog.
      this.editorPanel.setEditProperty(CommonImplements.getTableEditProperty(table, key));
      PropertyTableModel model = (PropertyTableModel)table.getModel();
      boolean editable = model.isValueEditable(row, 1);
      this.editorPanel.setEditable(editable);
      this.useInternalEditableCheck = ((PropertyTable)table).isUseInternalEditableCheck();
      if (this.useInternalEditableCheck) {
         // The field's own editability follows model.isValueHidden for the row, while the panel's
         // editability follows isValueEditable.
         boolean enable = model.isValueHidden(row, 1);
         this.editorPanel.textField.setEditable(enable);
      }

      return this.editorPanel;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      try {
         String nowText = null;
         // When typing is blocked the field may not show the full value, so the stored editValue
         // is handed to the dialog instead.
         if (this.editorPanel.textField.isEditable()) {
            nowText = this.textField.getText();
         } else {
            nowText = VariantConvertor.toString(this.editValue);
         }

         IFormulaEdit formulaEdit = CommonImplements.getFormulaEditor();
         // An editor that also supports IFormulaEdit2 gets the key pair and edit property; any
         // other editor gets null in that slot and the display name.
         if (formulaEdit instanceof IFormulaEdit2) {
            CommonImplements.getFormulaEdit2().show(CommonImplements.getAncestorFrame(this.editorPanel.getPropertyTable()), this.editorPanel.getText(), this.editorPanel.getKeyPair(), this.editorPanel.getEditProperty(), this.editorPanel.getValue(), nowText);
         } else {
            formulaEdit.show(CommonImplements.getAncestorFrame(this.editorPanel.getPropertyTable()), this.editorPanel.getText(), null, this.editorPanel.getDisplayName(), this.editorPanel.getValue(), nowText);
         }

         if (CommonImplements.getFormulaEditorInstance().isAffirm()) {
            String formula = CommonImplements.getFormulaEditorInstance().getFormula();
            // A formula with a line break can't be edited in a single-line field, so typing is
            // turned off and getCellEditorValue returns editValue instead of the text.
            this.editorPanel.textField.setEditable(formula.indexOf("\n") == -1);
            this.editValue = formula;
            this.textField.setText(formula);
            this.textField.setBackground(Color.white);
         }
      } catch (IOException ex) {
         App.showErrorBox(ex);
         return;
      } finally {
         // Runs whether the dialog was confirmed, cancelled or failed, so each button press ends
         // the edit and commits getCellEditorValue.
         this.stopCellEditing();
      }

   }

   @Override
   public final Object getCellEditorValue() {
      return this.useInternalEditableCheck && this.editorPanel.textField.isEditable() ? this.textField.getText() : this.editValue;
   }
}
