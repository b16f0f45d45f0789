/*
 * Edits and renders a property-table value cell as a searchable list of LabelledValue choices
 * taken from the table's per-row config data. Editing builds a new RefButtonPanel and list model
 * each time, preselects the choice whose value matches the cell, and enables the buttons only when
 * the model allows the value column to be edited. Rendering reuses one BrowsePanel and shows the
 * matching label or the raw value. getCellEditorValue reads back from the panel built by the last
 * edit.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.BasicImplement;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billform.prop.PropertyTableModel;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Component;

import javax.swing.JTable;

public final class PropertyCellEditor3 extends BasicImplement {
  protected RefButtonPanel editor = null;
  private BrowsePanel renderer = null;
  private FilterableListModel configList = new FilterableListModel();
  private boolean combined = false;
  protected JTable table = null;

  public PropertyCellEditor3(boolean isComplex) {
    this.combined = true;
    // Rendering always goes through this one panel, created once per editor instance.
    this.renderer = new BrowsePanel(true);
  }

  @Override
  public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
    PropertyTable pTable = (PropertyTable) table;
    pTable.getRowKey(row);
    // A new panel per edit means the action listener added below goes on a new button each time
    // rather than piling up on one.
    this.editor = new RefButtonPanel();
    this.configList = new FilterableListModel();
    this.table = table;

    LabelledValue[] configData = (LabelledValue[]) pTable.getConfigData(row);
    LabelledValue currentItem = null;
    int currentItemIndex = -1;
    if (configData != null) {
      int i = 0;
      for (LabelledValue item : configData) {
        this.configList.addItem(item);
        // Matching is case-insensitive against each item's value; with no break in the loop, the
        // last matching item is the one kept.
        if (value != null && value.toString().equalsIgnoreCase((String) item.value)) {
          currentItem = item;
          currentItemIndex = i;
        }
        i++;
      }
    }
    this.editor.valueField.setItemSource(this.configList);
    this.editor.valueField.setSearchEnabled(this.combined);
    if (currentItem != null) {
      this.editor.valueField.setMaxRows(currentItemIndex);
      this.editor.valueField.setSelectedValue(currentItem.value);
      this.editor.valueField.setSearchText(currentItem.label);
    } else {
      this.editor.valueField.setMaxRows(-1);
      this.editor.valueField.setSelectedValue(null);
      this.editor.valueField.setSearchText(VariantConvertor.toString(value));
    }
    this.editor.browseButton.addActionListener(new FormulaEditorListener2(this));
    PropertyTableModel model = (PropertyTableModel) table.getModel();
    // Column 1 is the column passed to isValueEditable to decide whether the buttons are enabled.
    boolean canEdit = model.isValueEditable(row, 1);
    this.editor.setButtonsEnabled(canEdit);
    return this.editor;
  }

  @Override
  public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int col) {
    PropertyTable pTable = (PropertyTable) table;

    LabelledValue[] configData = (LabelledValue[]) pTable.getConfigData(row);
    LabelledValue currentItem = null;
    if (configData != null) {
      // Unlike the editor, this loop stops at the first match.
      for (LabelledValue item : configData) {
        if (value != null && value.toString().equalsIgnoreCase((String) item.value)) {
          currentItem = item;
          break;
        }
      }
    }
    String text = currentItem == null ? VariantConvertor.toString(value) : currentItem.label;
    this.renderer.editor.getEditor().setItem(text);
    // The tooltip repeats the shown text after ControlPropertyUtil.wrapTextAsHtml.
    this.renderer.setToolTipText(ControlPropertyUtil.wrapTextAsHtml(text));
    return this.renderer;
  }

  @Override
  public final Object getCellEditorValue() {
    // A selected list value is returned as a string; otherwise the typed text is returned, so a
    // free-text entry is kept. This relies on getTableCellEditorComponent having built the editor
    // first.
    return this.editor.valueField.comboUi.getSelectedValue() != null
        ? VariantConvertor.toString(this.editor.valueField.comboUi.getSelectedValue())
        : this.editor.valueField.comboUi.getText();
  }
}
