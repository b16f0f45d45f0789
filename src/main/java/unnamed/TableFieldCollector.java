/*
 * Builds the column list for one table item of a bill's linked table. loadFromTable first adds
 * that item's metadata fields as read-only columns. collectColumns then adds the columns found in
 * the item's table name, which may be a formula, a SELECT statement or a plain table read from the
 * database, and flags them hidden. tablePropItem must be set before loadFromTable, pruneColumns or
 * toString, because each of them dereferences it. Name lookups ignore case, so an existing column
 * is reused rather than duplicated.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;

import java.util.Vector;

public final class TableFieldCollector
{
	public String tableKey = "";
	public BillMetaTablePropItem tablePropItem = null;
	public Vector columns = null;

	public TableFieldCollector(String tableKey)
	{
		this.tableKey = tableKey;
		this.columns = new Vector();
	}

	public final boolean loadFromTable(BillMetaLinkedTable linkedTable)
	{
		this.columns.clear();
		Vector columnList = this.columns;
		// Only fields whose DB location equals this item's table index and that have a column name
		// are taken; a field already listed is updated in place.
		int tableIndex = tablePropItem.getTableIndex();
		for (BillMetaField metaField : linkedTable.MetaFields.values())
		{
			if (metaField.getDBLocation() != tableIndex || 
					StringUtil.isBlankOrStrNull(metaField.DBColumnName))
				continue;
			BillFieldInfo fieldInfo;
			if ((fieldInfo = findColumn(metaField.DBColumnName)) == null)
			{
				fieldInfo = new BillFieldInfo(metaField.DBColumnName);
				columnList.add(fieldInfo);
			}
			fieldInfo.fieldType = metaField.FieldType;
			fieldInfo.caption = metaField.Caption;
			fieldInfo.readOnly = true;
		}
		return this.collectColumns(this.tablePropItem.TableName, this.columns);
	}

	public final void pruneColumns()	
	{
		// Walks backwards so a removal does not shift entries still to be checked. A column is
		// removed only when it is hidden, not read-only, and not of a bill ID or bill detail ID
		// type.
		for (int i = this.columns.size() - 1; i >= 0; i--)
		{
			BillFieldInfo fieldInfo;
			if (!(fieldInfo = (BillFieldInfo)this.columns.get(i)).hidden
					|| (fieldInfo.readOnly)
					|| (fieldInfo.fieldType == EBillFieldType.ebftBillID)
					|| (fieldInfo.fieldType == EBillFieldType.ebftBillDtlID))
				continue;
			this.columns.remove(i);
		}
		this.collectColumns(this.tablePropItem.TableName, this.columns);
	}

	public final boolean collectColumns(String tableName, Vector columns)
	{
		boolean result = true;
		// A blank table name returns true with no columns added; in local design mode a plain
		// table name also adds nothing and returns true.
		if (StringUtil.isBlankOrStrNull(tableName))
			return true;
		String tableNameUpper = tableName.toUpperCase();
		if (BillNormal.IsFormula(tableName))
		{
			// Gather the text inside quoted strings and braces of the formula and parse it as a select list
			String formula = tableNameUpper;
			String tableFormula = "";
			String formulaContent;
			// The first character is dropped, and quoted or braced parts of the rest are joined
			// without separators: content "SELECT A FROM T" in quotes yields SELECT A FROM T.
			// Upper-casing lets the SELECT and FROM search match.
			int length = (formulaContent = formula.substring(1)).length();
			int inString = 0;
			int inBrace = 0;
			int escaped = 0;
			for (int index = 0; index < length; index++)
			{
				char firstChar;
				if ((firstChar = formulaContent.charAt(index)) == '"' && escaped == 0)
					inString = 1;

				if (firstChar == '{')
					inBrace = 1;

				// A backslash marks only the next character as escaped, so \" does not open a
				// string.
				if (firstChar == '\\')
					escaped = 1;
				else
					escaped = 0;

				if ((inString == 0) && (inBrace == 0))
					continue;

				index++;
				int start = index;
				for (; index < length; index++)
				{
					char secondChar;
					if ((secondChar = formulaContent.charAt(index)) == '\\')
						escaped = 1;
					else
						escaped = 0;

					// The inner scan stops at an unescaped quote inside a string, or at a closing
					// brace inside braces, and then clears both flags.
					if (((secondChar != '"') || (escaped != 0) || (inString == 0)) && ((secondChar != '}') || (inBrace == 0)))
						continue;

					tableFormula = tableFormula + formulaContent.substring(start, index);
					inString = 0;
					inBrace = 0;
					break;
				}
			}

			// The parse result is not stored, so result stays true for formulas.
			parseSelectColumns(tableFormula,  columns);
		}
		else if (tableNameUpper.indexOf("SELECT") >= 0)
			result = this.parseSelectColumns(tableNameUpper, columns);
		else if (!BillDesignSetting.getResourceResolver().isLocalDesign())
			result = this.collectColumnsFromDb(tableNameUpper, columns);
		return result;
	}

	private boolean collectColumnsFromDb(String tableName, Vector columns)
	{
		tableName = tableName.trim();
		try
		{
			// WHERE 1=2 matches no rows, so the query yields only column metadata. A null row set
			// returns false, and any Throwable is printed and returns false.
			String sql = String.format("SELECT * FROM  %s WHERE 1=2", tableName.toUpperCase());

			BKRowSet rowSet;

			if ((rowSet = BKMSysBase.SysDBQuery_DBQueryNoException(sql, App.getGlobalEnv())) == null)
				return false;

			for (int column = 0; column < rowSet.getColumnCount(); column++)
			{
				BillFieldInfo fieldInfo;
				// Row set column indexes are 1-based. Only newly added columns get a type from the
				// column type code, and codes outside the listed groups leave fieldType null.
				if ((fieldInfo = this.findColumn(rowSet.getColumnName(column + 1))) == null)
				{
					fieldInfo = new BillFieldInfo(rowSet.getColumnName(column + 1));
					columns.add(fieldInfo);
					EBillFieldType fieldType = null;
					switch (rowSet.getColumnType(column + 1))
					{
					case 2:
					case 3:
					case 6:
					case 7:
					case 8:
						fieldType = EBillFieldType.ebftDecimal;
						break;
					case 4:
					case 5:
					case -5:
						fieldType = EBillFieldType.ebftInt;
						break;
					case -1:
					case 1:
					case 12:
						fieldType = EBillFieldType.ebftVarchar;
						break;
					case 91:
					case 92:
					case 93:
						fieldType = EBillFieldType.ebftDate;
					}
					fieldInfo.fieldType = fieldType;
				}
				fieldInfo.hidden = true;
			}

			return true;
		}
		catch (Throwable throwable)
		{
			throwable.printStackTrace();
		}

		return false;
	}

	private boolean parseSelectColumns(String sql, Vector columns)
	{
		int selectIndex = sql.indexOf("SELECT");
		int fromIndex = sql.indexOf("FROM");
		if ((selectIndex >= 0) && (fromIndex >= 0))
		{
			String selectList = "";
			int depth = 0;
			// Keeps the characters between SELECT and FROM at parenthesis depth 0, so bracketed
			// parts are dropped. If FROM is passed inside parentheses, the end moves to the next
			// FROM, and false is returned when none remains.
			for (int index = selectIndex + 6; (index < fromIndex) || (depth > 0); index++)
			{
				char currentChar;
				if ((currentChar = sql.charAt(index)) == '(')
					depth++;

				if (currentChar == ')')
					depth--;

				if ((depth == 0) && (currentChar != ')'))
					selectList = selectList + currentChar;

				if ((index > fromIndex) && (depth > 0))
					if ((fromIndex = sql.indexOf("FROM", fromIndex + 1)) < 0)
						return false;

			}

			// Example: SELECT A, SUM(B) AS S FROM T gives the list " A, SUM AS S ", so the items A
			// and SUM AS S become the columns A and S.
			String[] itemsString = selectList.split(",");
			int itemsCount = itemsString.length;

			for (int index = 0; index < itemsCount; index++)
			{
				String item = itemsString[index].trim();
				String columnName;
				// Names are taken in this order: the text after AS, else the text after the first
				// dot (h.BillID gives BillID), else the text after the last space. Blank names and
				// * are skipped.
				if (item.indexOf(" AS ") >= 0)
					columnName = item.substring(item.indexOf(" AS ") + 4);
				else if (item.indexOf(".") >= 0)
					columnName = item.substring(item.indexOf(".") + 1);
				else if (item.lastIndexOf(' ') > 0)
					columnName = item.substring(item.lastIndexOf(" ") + 1);
				else
					columnName = item;
				if (StringUtil.isBlankOrStrNull(columnName = columnName.trim()))
					continue;

				if (columnName.equalsIgnoreCase("*"))
					continue;

				BillFieldInfo fieldInfo;
				if ((fieldInfo = findColumn(columnName)) == null)
				{
					fieldInfo = new BillFieldInfo(columnName);
					columns.add(fieldInfo);
				}
				fieldInfo.hidden = true;
			}

			return true;
		}
		return false;
	}

	public final BillFieldInfo getColumnAt(int index)
	{
		// An index at or past the end gives null; a negative index still reaches Vector.get, which
		// throws.
		if (index >= this.columns.size())
			return null;
		return (BillFieldInfo)this.columns.get(index);
	}

	public final BillFieldInfo findColumnByType(EBillFieldType fieldType)
	{
		for (int i = 0; i < this.columns.size(); i++)
			if (((BillFieldInfo)this.columns.get(i)).fieldType == fieldType)
				return (BillFieldInfo)this.columns.get(i);
		return null;
	}

	public final BillFieldInfo findColumn(String columnName)
	{
		BillFieldInfo found = null;
		// Scans the whole list without breaking, so with duplicate keys the last match is
		// returned.
		for (int i = 0; i < this.columns.size(); i++)
			if (columnName.equalsIgnoreCase(((BillFieldInfo)this.columns.get(i)).key))
				found = (BillFieldInfo)this.columns.get(i);
		return found;
	}

	public final boolean addColumn(String columnName, EBillFieldType fieldType)
	{
		// Returns false for a blank name or one already present (ignoring case); otherwise appends
		// a new column and returns true.
		if (!StringUtil.isBlankOrStrNull(columnName))
			if (findColumn(columnName) == null)
			{
				BillFieldInfo fieldInfo = new BillFieldInfo(columnName, fieldType, Boolean.valueOf(false));
				this.columns.add(fieldInfo);
				return true;
			}
		return false;
	}

	@Override
	public final String toString()
	{
		// Reads tablePropItem.TableName, so it throws while tablePropItem is null.
		return "表" + this.tableKey + " " + this.tablePropItem.TableName;
	}
}
