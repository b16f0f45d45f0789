/*
 * Renders and edits a property-table cell whose value is either picked from a list of PropListItem
 * entries or typed, with a browse button that opens a formula editor for the row's property. The
 * renderer and the editor both find the matching item by comparing each item key with the value's
 * string form, ignoring case. If nothing matches, they show the raw string. getCellEditorValue
 * returns the key of a chosen item, or the typed text otherwise.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.BasicImplement;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billform.prop.PropertyTableModel;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.struct.PropListItem;

import java.awt.Component;

import javax.swing.JTable;

public final class PropListCellEditor2 extends BasicImplement {

	protected BrowsePanel editor = null;

	private BrowsePanel renderer = null;

	protected JTable propertyTable = null;

	public PropListCellEditor2() {
		editor = new BrowsePanel(false);
		renderer = new BrowsePanel(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,

	boolean isSelected, boolean hasFocus, int row, int column) {

		PropertyTable propTable = (PropertyTable) table;
		PropListItem listItem = null;
		// The same renderer serves every row, so its list is cleared on each call. The match is
		// written into the text field directly, not selected from a list.
		renderer.editor.removeAllItems();
		if (propTable.getConfigData(row) != null) {
			PropListItem[] items = (PropListItem[]) propTable.getConfigData(row);
			// If more than one item matches, the last one wins.
			for (PropListItem item : items) {
				if (item.getKey().toString().equalsIgnoreCase(VariantConvertor.toString(value))) {
					listItem = item;
				}
			}
		}
		if (listItem != null) {
			renderer.editor.getEditor().setItem(listItem);
		} else {
			renderer.editor.getEditor().setItem(VariantConvertor.toString(value));
		}

		// The tooltip shows either the item's string form or the raw value, wrapped as HTML.
		String showStr = renderer.editor.getEditor().getItem().toString();

		this.renderer.setToolTipText(ControlPropertyUtil.wrapTextAsHtml(showStr));
		return renderer;
	}

	@Override
	public Component getTableCellEditorComponent(JTable propertyTable, Object value, boolean isSelected, int row, int column) {
		PropertyTable propTable = (PropertyTable) propertyTable;
		String propKey = propTable.getRowKey(row);
		PropListItem listItem = null;
		this.propertyTable = propertyTable;
		String objectKey = propTable.getObjectKey();

		// Each edit builds a new panel, so the three listeners added below go onto that panel once
		// and do not pile up on a shared one.
		editor = new BrowsePanel(false);
		editor.editor.setEditable(true);
		editor.browseButton.addActionListener(new FormulaEditAction(this, propKey, objectKey));
		editor.editor.addActionListener(new StopCellEditingListener(this));
		editor.editor.addKeyListener(new CellEditEnterListener(this));
		if (propTable.getConfigData(row) != null) {
			PropListItem[] items = (PropListItem[]) propTable.getConfigData(row);

			for (PropListItem item : items) {
				this.editor.editor.addItem(item);
				if (item.getKey().toString().equalsIgnoreCase(VariantConvertor.toString(value))) {
					listItem = item;
				}
			}
		}
		if (listItem != null) {
			this.editor.editor.setSelectedItem(listItem);
		} else {
			this.editor.editor.getEditor().setItem(VariantConvertor.toString(value));
		}
		// Whether editing is enabled comes from the model's editable flag for column 1 of this
		// row, whatever column was asked for.
		PropertyTableModel model = (PropertyTableModel) propertyTable.getModel();
		boolean enableEditor = model.isValueEditable(row, 1);

		editor.enableEditors(enableEditor);

		return this.editor;
	}

	@Override
	public Object getCellEditorValue() {
		// Reads the text field rather than the selected item, so typed text comes back as text and
		// a chosen item comes back as its key.
		Object item = editor.editor.getEditor().getItem();
		if (item instanceof PropListItem) {
			return ((PropListItem) item).getKey();
		} else {
			return item;
		}
	}

}
