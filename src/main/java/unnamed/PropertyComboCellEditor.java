/*
 * Provides the property table's combo cell. One shared BrowsePanel renders every row, and a new
 * BrowsePanel is built for each edit. Both fill their combo from the row's PropListItem array
 * returned by PropertyTable.getConfigData and select the item whose key matches the cell value,
 * ignoring case. The editor's browse button and combo actions go to PropertyTableActionListener
 * and StopCellEditingListener2, which both receive this instance. getCellEditorValue returns the
 * key of whatever the current editor panel has selected.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.BasicImplement;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billform.prop.PropertyTableModel;
import com.vellelia.myerp.common.struct.PropListItem;

import java.awt.Component;

import javax.swing.JTable;

public final class PropertyComboCellEditor extends BasicImplement {
    /**
     * Replaced on every getTableCellEditorComponent call; getCellEditorValue reads whichever panel
     * was built last.
     */
    private BrowsePanel editor;
    /**
     * Reused for all rows, so it must be emptied and refilled on each render.
     */
    private BrowsePanel renderer;

    /**
     * Holds the raw value the current edit started with.
     */
    Object editValue;

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        PropertyTable proptable = (PropertyTable) table;
        // Clearing first keeps items from previously rendered rows from piling up.
        renderer.editor.removeAllItems();
        PropListItem activeListItem = null;
        PropListItem[] data;
        if ((data = (PropListItem[]) proptable.getConfigData(row)) != null) {
            int dataCount = data.length;

            for (int dataIndex = 0; dataIndex < dataCount; dataIndex++) {
                PropListItem item = data[dataIndex];
                renderer.editor.addItem(item);
                // Keys are compared as text ignoring case; if several items match, the last one
                // wins, and a null value or no match selects nothing.
                if (value != null && value.toString().equalsIgnoreCase(item.getKey().toString())) {
                    activeListItem = item;
                }
            }
        }

        renderer.editor.setSelectedItem(activeListItem);
        return renderer;
    }

    @Override
    public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        editValue = value;
        PropertyTable proptable = (PropertyTable) table;
        PropertyTable curTable;
        String key = (curTable = (PropertyTable) table).getRowKey(row);
        editor = new BrowsePanel(false);
        // The combo text can't be typed, so values come only from the list or the browse action.
        editor.editor.setEditable(false);
        PropertyTableActionListener actionListener = new PropertyTableActionListener(this, proptable, key);
        editor.browseButton.addActionListener(actionListener);
        StopCellEditingListener2 listener = new StopCellEditingListener2(this);
        editor.editor.addActionListener(listener);
        curTable = (PropertyTable) table;
        PropListItem selectedItem = null;
        PropListItem[] items;
        if ((items = (PropListItem[]) curTable.getConfigData(row)) != null) {
            int itemCount = items.length;

            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                PropListItem item = items[itemIndex];
                editor.editor.addItem(item);
                if (value != null && value.toString().equalsIgnoreCase(item.getKey().toString())) {
                    selectedItem = item;
                }
            }
        }

        editor.editor.setSelectedItem(selectedItem);
        PropertyTableModel model = (PropertyTableModel) table.getModel();
        // Editability is read from the model's column 1, whichever column is being edited.
        boolean isEditable = model.isValueEditable(row, 1);
        editor.enableEditors(isEditable);
        return editor;
    }

    @Override
    public final Object getCellEditorValue() {
        PropListItem selectedItem;
        // No selection yields an empty string rather than null.
        if ((selectedItem = (PropListItem) editor.editor.getSelectedItem()) != null) {
            return selectedItem.getKey();
        } else {
            return "";
        }
    }

    public PropertyComboCellEditor() {
        editor = new BrowsePanel(false);
        renderer = new BrowsePanel(true);
        editValue = null;
    }
}
