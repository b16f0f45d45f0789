/*
 * Table cell renderer and editor for integer or decimal property values, chosen once by the
 * constructor flag. Rendering reuses one opaque label, which shows the value's text as HTML and
 * the same text as its tooltip. Each edit builds a new BoundedNumberField bounded by the type's
 * full range, and getCellEditorValue parses that field's text back.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.BasicImplement;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public final class NumberCellEditor extends BasicImplement {

  private JLabel label = new JLabel();

  private BoundedNumberField editor = null;

  private boolean decimal = false;

  public NumberCellEditor(boolean decimal) {
    this.decimal = decimal;
  }

  @Override
  public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int columnIndex) {
    label.setOpaque(true);
    label.setText(value != null ? ControlPropertyUtil.wrapTextAsHtml(value.toString()) : "");
    label.setToolTipText(label.getText());
    return label;
  }

  @Override
  public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int columnIndex) {
    // The value's text must parse as the chosen type: null, or "1.5" in integer mode, throws.
    if (decimal) {
      editor = new BoundedNumberField(Double.valueOf(Double.parseDouble(value.toString())), Double.valueOf(Double.NEGATIVE_INFINITY), Double.valueOf(Double.POSITIVE_INFINITY));
    } else {
      editor = new BoundedNumberField(Integer.valueOf(Integer.parseInt(value.toString())), Integer.valueOf(Integer.MIN_VALUE), Integer.valueOf(Integer.MAX_VALUE));
    }
    return editor;
  }

  @Override
  public final Object getCellEditorValue() {
    // Reads the field made by the last getTableCellEditorComponent call, so it needs an edit to
    // have started.
    if (decimal) {
      return Double.parseDouble(editor.getText());
    } else {
      return Integer.parseInt(editor.getText());
    }
  }
}
