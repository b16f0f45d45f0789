/*
 * Edits and draws a property-table value as a combo box. The editor is rebuilt for each edit from
 * the row's config data, while one renderer combo is reused for every cell. getCellEditorValue
 * then reads the most recently built editor.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.BasicImplement;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billform.prop.PropertyTableModel;
import com.vellelia.myerp.common.struct.PropListItem;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.JTable;

public final class PropertyCellEditor2
extends BasicImplement {
    private TextOnlyComboBox editor;
    private ItemListener itemListener;
    private TextOnlyComboBox renderer;

    /**
     * One item listener is shared by every editor this instance creates.
     */
    public PropertyCellEditor2() {
        this.itemListener = new CellEditStopListener(this);
        this.renderer = new TextOnlyComboBox(true);
    }

    @Override
    public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
        PropertyTable pt = (PropertyTable)table;
        this.editor = new TextOnlyComboBox(false);
        this.editor.addItemListener(this.itemListener);
        Object nowData = pt.getConfigData(row);
        // Config data may be any Iterable or an Object array, and null leaves the list empty.
        if (nowData instanceof Iterable) {
            Iterator it = ((Iterable)nowData).iterator();
            while (it.hasNext()) {
                this.editor.addItem(it.next());
            }
        } else if (nowData != null) {
            Object[] items = (Object[])nowData;
            int n = items.length;
            int n2 = 0;
            while (n2 < n) {
                Object ic = items[n2];
                this.editor.addItem(ic);
                ++n2;
            }
        }
        this.editor.setSelectedItem(value);
        PropertyTableModel model = (PropertyTableModel)table.getModel();
        // Editability comes from column 1 of the row, whatever column is being edited.
        boolean bEditable = model.isValueEditable(row, 1);
        this.editor.setEditable(bEditable);
        return this.editor;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        // The shared renderer is cleared so it holds only the current value.
        this.renderer.removeAllItems();
        this.renderer.addItem(value);
        this.renderer.setSelectedItem(value);
        // A null value gets an empty tooltip.
        this.renderer.setToolTipText(value == null ? "" : ControlPropertyUtil.wrapTextAsHtml(value.toString()));
        return this.renderer;
    }

    @Override
    public final Object getCellEditorValue() {
        // A PropListItem is returned as its key and any other item as it is;
        // getTableCellEditorComponent must have run first.
        Object item = this.editor.getSelectedItem();
        if (item instanceof PropListItem) {
            return ((PropListItem)item).getKey();
        }
        return item;
    }
}
