package unnamed;

import com.vellelia.myerp.datamap.designer.data.IEntityDataField;
import com.vellelia.myerp.datamap.designer.data.IEntityDataTable;
import com.vellelia.myerp.datamap.meta.type.EMapSourceType;

import java.util.ArrayList;

/**
 * A bill table as the map designer shows it: its fields in order plus the source settings. The
 * source type starts as Table; field keys are matched ignoring case.
 */
public final class EntityDataTable implements IEntityDataTable {
	private String billKey = "";
	private int tableIndex = 0;
	private String key;
	private String caption;
	private String tableNameAlias = "";
	private final ArrayList fields = new ArrayList();
	private String filter = "";
	private boolean ignoreGridFilter = false;
	private EMapSourceType sourceType = EMapSourceType.Table;
	private String dataSource = "";
	private String rowTrigger = "";

	public EntityDataTable(String key, String caption) {
		this.key = key;
		this.caption = caption;
	}

	@Override
	public final void setBillKey(String key) {
		this.billKey = key;
	}

	@Override
	public final String getBillKey() {
		return this.billKey;
	}

	@Override
	public final void setTableIndex(int index) {
		this.tableIndex = index;
	}

	@Override
	public final int getTableIndex() {
		return this.tableIndex;
	}

	@Override
	public final void setKey(String key) {
		this.key = key;
	}

	@Override
	public final void setCaption(String caption) {
		this.caption = caption;
	}

	@Override
	public final String getKey() {
		return this.key;
	}

	@Override
	public final String getCaption() {
		return this.caption;
	}

	@Override
	public final void setTableNameAlias(String tableNameAlias) {
		this.tableNameAlias = tableNameAlias;
	}

	@Override
	public final String getTableNameAlias() {
		return this.tableNameAlias;
	}

	@Override
	public final void addField(IEntityDataField field) {
		this.fields.add(field);
	}

	@Override
	public final IEntityDataField getFieldAt(int index) {
		return (IEntityDataField) this.fields.get(index);
	}

	@Override
	public final IEntityDataField getFieldByKey(String key) {
		for (int i = 0; i < this.fields.size(); ++i) {
			IEntityDataField field = (IEntityDataField) this.fields.get(i);
			if (field.getKey() != null && field.getKey().equalsIgnoreCase(key)) {
				return field;
			}
		}
		return null;
	}

	@Override
	public final int getFieldCount() {
		return this.fields.size();
	}

	@Override
	public final void remove(int rowIndex) {
		this.fields.remove(rowIndex);
	}

	@Override
	public final void remove(IEntityDataField dataField) {
		this.fields.remove(dataField);
	}

	@Override
	public final void setFilter(String filter) {
		this.filter = filter;
	}

	@Override
	public final String getFilter() {
		return this.filter;
	}

	@Override
	public final void setIgnoreGridFilter(boolean value) {
		this.ignoreGridFilter = value;
	}

	@Override
	public final boolean isIgnoreGridFilter() {
		return this.ignoreGridFilter;
	}

	@Override
	public final void setSourceType(EMapSourceType value) {
		this.sourceType = value;
	}

	@Override
	public final EMapSourceType getSourceType() {
		return this.sourceType;
	}

	@Override
	public final void setDataSource(String dataSourceKey) {
		this.dataSource = dataSourceKey;
	}

	@Override
	public final String getDataSource() {
		return this.dataSource;
	}

	@Override
	public final void setRowTrigger(String rowTriggerClsName) {
		this.rowTrigger = rowTriggerClsName;
	}

	@Override
	public final String getRowTrigger() {
		return this.rowTrigger;
	}
}
