/*
 * Renders and edits one value cell of a property table as a text field with a button beside it. A
 * single shared panel renders every cell, while each edit builds a fresh panel whose button
 * listener is bound to that row's key. The constructor flag and the table's internal editable
 * check together decide whether the typed text or the original value is returned when editing
 * ends.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.BasicImplement;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billform.prop.PropertyTableModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

public final class PropertyCellEditor
    extends BasicImplement {
  private PropertyCellPanel renderer;
  protected PropertyCellPanel editor = null;
  protected boolean editable = false;
  /**
   * The value the cell held when editing began; it is returned unchanged when the text field does
   * not count as editable.
   */
  Object value = null;
  private boolean useInternalEditableCheck = true;

  public PropertyCellEditor(final boolean editable) {
    this.renderer = new PropertyCellPanel();
    this.renderer.textField.setDisabledTextColor(Color.black);
    this.renderer.textField.setBackground(Color.white);
    this.editable = editable;
  }

  @Override
  public final Component getTableCellRendererComponent(final JTable table, final Object value,
      final boolean isSelected, final boolean hasFocus, final int row, final int column) {
    // A null value is shown as empty text, and the tooltip is built from that same text.
    this.renderer.textField.setText(value == null ? "" : value.toString());
    this.renderer.setToolTipText(ControlPropertyUtil.wrapTextAsHtml(this.renderer.textField.getText()));
    return this.renderer;
  }

  @Override
  public final Component getTableCellEditorComponent(final JTable table, final Object value,
      final boolean isSelected, final int row, final int column) {
    final PropertyTableModel model = (PropertyTableModel)table.getModel();
    this.editor = new PropertyCellPanel();
    final PropertyTable propertyTable;
    // The table must be a PropertyTable and its model a PropertyTableModel, or these casts throw.
    final String key = (propertyTable = (PropertyTable)table).getRowKey(row);
    this.value = value;
    this.editor.button.addActionListener(new PropertyButtonListener(this, propertyTable, key));
    this.useInternalEditableCheck = ((PropertyTable)table).isUseInternalEditableCheck();
    if (this.editable) {
      if (this.useInternalEditableCheck) {
        final boolean valueHidden = model.isValueHidden(row, 1);
        this.editor.textField.setEditable(valueHidden);
      }
      else {
        this.editor.textField.setEditable(true);
      }
    }
    else {
      this.editor.textField.setEditable(false);
    }
    this.editor.textField.setText(value == null ? "" : value.toString());
    final boolean editable;
    this.editor.setEditable(editable = model.isValueEditable(row, 1));
    return this.editor;
  }

  @Override
  public final Object getCellEditorValue() {
    // With the internal check on, the field's own editable state decides. With it off, the
    // constructor flag decides. Example: internal check on and a non-editable field return the
    // value saved when editing began.
    if (this.useInternalEditableCheck && this.editor.textField.isEditable()) {
      return this.editor.textField.getText();
    }
    if (!this.useInternalEditableCheck && this.editable) {
      return this.editor.textField.getText();
    }
    return this.value;
  }
}
