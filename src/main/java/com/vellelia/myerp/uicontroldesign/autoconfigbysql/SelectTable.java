package com.vellelia.myerp.uicontroldesign.autoconfigbysql;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.StringUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SubSelect;

/**
 * A table or a select statement mapped onto the metadata. A table knows the prop item that stores
 * it and holds that item's fields; a select holds its FROM/JOIN tables and one field per select
 * column that could be traced to a metadata field.
 */
public class SelectTable {

	/** Table name, or for a sub select its alias. */
	public String name;
	public String alias;
	/** Fields of the table, or the mapped select columns in select order. */
	public BillMetaFieldCollection fields = new BillMetaFieldCollection();
	/** Number of select items as written; 0 for a table. */
	public int columnCount = 0;
	/** The parsed select; null for a table. */
	public SelectBody selectBody;
	/** FROM and JOIN items of the select, in order. */
	public List<SelectTable> tables = new ArrayList<SelectTable>();

	private BillMetaTablePropItem propItem;

	/**
	 * The prop item storing the table; for a select, that of its first (FROM) table. Null when the
	 * table is not configured.
	 */
	public BillMetaTablePropItem getPropItem() {
		return propItem;
	}

	/**
	 * A FROM/JOIN table by alias or, failing that, by name, ignoring case; null if none matches.
	 */
	public SelectTable findTable(String tableName) {
		if (tableName == null) {
			return null;
		}
		for (SelectTable table : tables) {
			if (tableName.equalsIgnoreCase(table.alias)) {
				return table;
			}
		}
		for (SelectTable table : tables) {
			if (tableName.equalsIgnoreCase(table.name)) {
				return table;
			}
		}
		return null;
	}

	/**
	 * Parses a select statement and maps its columns onto the metadata.
	 */
	public static SelectTable parse(String sql, BillMetaData metaData) throws Throwable {
		Statement statement = new CCJSqlParserManager().parse(new StringReader(sql));
		if (!(statement instanceof Select)) {
			throw new IllegalArgumentException("不是查询语句:" + sql);
		}
		return fromSelectBody(((Select) statement).getSelectBody(), null, metaData);
	}

	/**
	 * The source of a prop item's table name: a real table name, or a sub select such as
	 * "(select ...) t". Null when the name cannot be parsed as a FROM item.
	 */
	public static SelectTable getSelectTableFrom(String tableName, BillMetaData metaData) throws Throwable {
		Statement statement;
		try {
			statement = new CCJSqlParserManager().parse(new StringReader("select * from " + tableName));
		} catch (Throwable e) {
			return null;
		}
		if (!(statement instanceof Select) || !(((Select) statement).getSelectBody() instanceof PlainSelect)) {
			return null;
		}
		PlainSelect plainSelect = (PlainSelect) ((Select) statement).getSelectBody();
		return fromItem(plainSelect.getFromItem(), metaData);
	}

	private static SelectTable fromItem(FromItem item, BillMetaData metaData) throws Throwable {
		if (item instanceof Table) {
			return fromTable((Table) item, metaData);
		} else if (item instanceof SubSelect) {
			SubSelect subSelect = (SubSelect) item;
			return fromSelectBody(subSelect.getSelectBody(), subSelect.getAlias(), metaData);
		}
		return null;
	}

	private static SelectTable fromTable(Table table, BillMetaData metaData) {
		SelectTable result = new SelectTable();
		result.name = table.getName();
		result.alias = table.getAlias();
		result.propItem = findPropItem(table.getName(), metaData);
		if (result.propItem != null) {
			for (BillMetaField field : result.propItem.getMetaFields().values()) {
				result.fields.Add(field);
			}
		}
		return result;
	}

	private static SelectTable fromSelectBody(SelectBody body, String alias, BillMetaData metaData) throws Throwable {
		SelectTable result = new SelectTable();
		result.selectBody = body;
		result.name = alias;
		result.alias = alias;
		if (!(body instanceof PlainSelect)) {
			return result;
		}
		PlainSelect plainSelect = (PlainSelect) body;
		SelectTable fromTable = fromItem(plainSelect.getFromItem(), metaData);
		if (fromTable != null) {
			result.tables.add(fromTable);
			result.propItem = fromTable.propItem;
		}
		if (plainSelect.getJoins() != null) {
			for (Join join : plainSelect.getJoins()) {
				SelectTable joinTable = fromItem(join.getRightItem(), metaData);
				if (joinTable != null) {
					result.tables.add(joinTable);
				}
			}
		}

		List<SelectItem> selectItems = plainSelect.getSelectItems();
		result.columnCount = selectItems.size();
		for (SelectItem si : selectItems) {
			if (si instanceof AllColumns) {
				for (SelectTable table : result.tables) {
					result.addFields(table.fields);
				}
			} else if (si instanceof AllTableColumns) {
				SelectTable table = result.findTable(((AllTableColumns) si).getTable().getName());
				if (table != null) {
					result.addFields(table.fields);
				}
			} else if (si instanceof SelectExpressionItem) {
				SelectExpressionItem item = (SelectExpressionItem) si;
				Expression expression = item.getExpression();
				if (expression instanceof Column) {
					BillMetaField field = result.findField((Column) expression);
					if (field != null) {
						if (!StringUtil.isBlankOrNull(item.getAlias()) && !item.getAlias().equalsIgnoreCase(field.getDBColumnName())) {
							field = (BillMetaField) field.deepClone();
							field.DBColumnName = item.getAlias();
						}
						result.addField(field);
					}
				}
			}
		}
		return result;
	}

	/**
	 * The field of a column, looked up in the qualifying table, or in every table when the column
	 * is not qualified.
	 */
	private BillMetaField findField(Column column) {
		Table table = column.getTable();
		String tableName = table == null ? null : table.getName();
		if (!StringUtil.isBlankOrNull(tableName)) {
			SelectTable selectTable = findTable(tableName);
			return selectTable == null ? null : selectTable.fields.GetFieldByDBColumn(column.getColumnName());
		}
		for (SelectTable selectTable : tables) {
			BillMetaField field = selectTable.fields.GetFieldByDBColumn(column.getColumnName());
			if (field != null) {
				return field;
			}
		}
		return null;
	}

	private void addFields(BillMetaFieldCollection source) {
		for (BillMetaField field : source.values()) {
			addField(field);
		}
	}

	/**
	 * A field whose key or DB column is already present is skipped, so the first one wins.
	 */
	private void addField(BillMetaField field) {
		if (fields.exists(field.Key) || fields.GetFieldByDBColumn(field.getDBColumnName()) != null) {
			return;
		}
		fields.Add(field);
	}

	/**
	 * The prop item that stores the table: one of a bill or dictionary that writes it, else any
	 * prop item with that table name.
	 */
	private static BillMetaTablePropItem findPropItem(String tableName, BillMetaData metaData) {
		if (tableName == null || metaData == null || metaData.MetaTables == null) {
			return null;
		}
		BillMetaTablePropItem found = null;
		for (BillMetaTable metaTable : metaData.MetaTables.values()) {
			BillMetaLinkedTable linkedTable = metaTable.getLinkedTable();
			if (linkedTable == null) {
				continue;
			}
			for (int i = 1; i <= linkedTable.PropItems.Count(); i++) {
				BillMetaTablePropItem item = linkedTable.PropItems.Item(i);
				if (!tableName.equalsIgnoreCase(item.TableName)) {
					continue;
				}
				if (item.ForUpdateDB && (metaTable.TableType == EBillTableType.ebttBill || metaTable.TableType == EBillTableType.ebttDictionary)) {
					return item;
				}
				if (found == null) {
					found = item;
				}
			}
		}
		return found;
	}
}
