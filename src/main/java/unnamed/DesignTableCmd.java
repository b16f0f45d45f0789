/*
 * Opens the design pane for one database table, named by a key and caption packed into the
 * constructor's text. createDesignPanel loads the table definition, or builds a new one that holds
 * only a version field. It then fills the field grid, reloads indexes, and marks the pane modified
 * when the table set does not list the key yet. Neither a run panel nor a description panel is
 * made.
 */
package unnamed;

import com.vellelia.myerp.mid.schema.Field;
import com.vellelia.myerp.mid.schema.FieldType;
import com.vellelia.myerp.mid.schema.Table;
import com.vellelia.myerp.mid.schema.TableReader;
import com.vellelia.myerp.mid.schema.TableSet;
import com.vellelia.myerp.mid.schema.TableSetReader;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.workflow.uiclient.designer.KeyCaptionPair;

import java.util.Iterator;

public final class DesignTableCmd extends AbstractDesignPane {
	private KeyCaptionPair keyCaption;

	/**
	 * After "#DS#" markers are removed the text must contain '|', or substring throws.
	 * "#DS#T_A|Orders" gives key T_A and caption Orders.
	 */
	public DesignTableCmd(String desc) {
		super();
		desc = desc.replaceAll("#DS#", "");
		String key = desc.substring(0, desc.indexOf('|'));
		String caption = "";
		try {
			caption = desc.substring(desc.indexOf('|') + 1);
		}catch(Exception e) {
			caption = "";
		}
		this.keyCaption = new KeyCaptionPair(key, caption);
		this.mode = 1;
		this.modeOrder = new int[] { 1 };
		this.initPanel();
	}

	@Override
	public final String getCaption() {
		return this.keyCaption.getCaption();
	}

	@Override
	public final boolean canSave() {
		IDesignPane iDesignPane = this.designPanel.getDesignPane();
		iDesignPane.save();
		return false;
	}

	@Override
	public final BillBlurLayer createRunPanel() {
		return null;
	}

	@Override
	protected final void resetState() {
	}

	@Override
	public final DesignPaneWrapper createDesignPanel() {
		TableDesignPane tableDesignPane = new TableDesignPane();
		tableDesignPane.table = TableReader.read(this.keyCaption.getKey());
		// A table not found by key starts with one Version_Number field of column type 1 and
		// default value 1.
		if (tableDesignPane.table == null) {
			tableDesignPane.table = new Table();
			tableDesignPane.table.setKey(this.keyCaption.getKey());
			tableDesignPane.table.setName(this.keyCaption.getCaption());
			Field field = new Field();
			field.setKey("Version_Number");
			field.setCaption("版本");
			field.setColumnType(1);
			field.setDbColumnName("Version_Number");
			field.setDefaultValue(1);
			tableDesignPane.table.add(field);
		}
		FieldDefinitionPanel fieldDefinitionPanel = tableDesignPane.fieldPane;
		// allowEdit is off while the grid is cleared and refilled, and is set back on only after
		// the last row.
		fieldDefinitionPanel.allowEdit = false;
		fieldDefinitionPanel.model.setRowCount(0);
		Iterator<Field> iterator = fieldDefinitionPanel.fieldSpec.table.getFieldList().iterator();
		while (iterator.hasNext()) {
			Field field = iterator.next();
			fieldDefinitionPanel.model.addRow(new Object[] { field.getKey(), field.getCaption(),
					field.getDbColumnName(), FieldType.toString(field.getColumnType()), field.getReserve0(),
					field.getReserve1(), field.getDefaultValue(), field.isPrimaryKey(), field.isNotNull() });
		}
		fieldDefinitionPanel.allowEdit = true;
		tableDesignPane.indexPane.reloadIndexes();
		// A key missing from the table set marks the pane modified and fires a config change, so a
		// new table shows as unsaved.
		boolean dirty = true;
		TableSet tableSet = TableSetReader.getTableSet();
		Iterator<KeyCaptionPair> list_iterator = tableSet.getTableList().iterator();
		while (list_iterator.hasNext()) {
			KeyCaptionPair keyCaptionPair = list_iterator.next();
			if (keyCaptionPair.getKey().equalsIgnoreCase(this.keyCaption.getKey())) {
				dirty = false;
				break;
			}
		}
		if (dirty) {
			tableDesignPane.modified = true;
			tableDesignPane.fireConfigChanged();
		}
		return new DesignPaneWrapper(tableDesignPane);
	}

	@Override
	public final BaseValueItem createDescPanel() {
		return null;
	}
}
