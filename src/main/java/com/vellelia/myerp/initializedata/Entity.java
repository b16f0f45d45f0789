/*
 * Holds one record of a meta table as a list of Table objects, one per table of that meta table,
 * and moves it between a BillDocument, an XML element and SQL. Both parse methods build the tables
 * in meta-table order from index 1 upward, and both write methods simply delegate to each table in
 * that same order. genWhereClause reads the first row of those tables to build a parameterised
 * WHERE clause that locates the record, converting dictionary codes to IDs through the supplied
 * convertor.
 */
package com.vellelia.myerp.initializedata;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Entity {
	BillMetaLinkedTable metaTable;
	/**
	 * Position n-1 holds table n of metaTable, which genWhereClause relies on when it indexes by
	 * getDBLocation()-1.
	 */
	List<Table> tables;

	public static Entity parseFromDocument(MBillContext context, BillDocument doc,
			IItemIDCodeConvertor itemIDCodeConvertor) throws Throwable {
		Entity result = new Entity();
		result.metaTable = doc.getMetaTable();
		result.tables = new ArrayList<Table>();
		int tableCount = result.metaTable.GetTableCount();
		// PropItems is read with 1-based indices, so the loop runs from 1 to tableCount inclusive
		// and appends in that order.
		for (int tableIndex = 1; tableIndex <= tableCount; tableIndex++) {
			BillMetaTablePropItem propItem = result.metaTable.PropItems.Item(tableIndex);
			result.tables.add(Table.parseFromDocument(context, result, propItem, doc, itemIDCodeConvertor));
		}
		return result;
	}

	public void toDocument(MBillContext context, BillDocument doc, IItemIDCodeConvertor itemIDCodeConvertor,
			EntityPrimaryKey primaryKey) throws Throwable {
		for (Table table : tables) {
			table.toDocument(context, doc, itemIDCodeConvertor, primaryKey);
		}
	}

	public static Entity parseFromXmlElement(BillMetaData metaData, Element element) throws Throwable {
		// The element name is the meta table key, matching what toXmlElement writes, so the two
		// round-trip.
		String metaTableKey = element.getNodeName();
		BillMetaLinkedTable metaTable_ = metaData.MetaTables.ItemNotNull(metaTableKey).getLinkedTable();
		Entity result = new Entity();
		result.metaTable = metaTable_;
		result.tables = new ArrayList<Table>();
		int tableCount = metaTable_.GetTableCount();
		for (int tableIndex = 1; tableIndex <= tableCount; tableIndex++) {
			BillMetaTablePropItem propItem = metaTable_.PropItems.Item(tableIndex);
			result.tables.add(Table.parseFromXmlElement(result, propItem, element));
		}
		return result;
	}

	public Element toXmlElement(Document doc) {
		Element result = doc.createElement(metaTable.Key);
		for (Table table : tables) {
			table.toXmlElement(doc, result);
		}
		return result;
	}

	/**
	 * Dictionary tables report their own primary table index; every other table type uses table 1.
	 */
	public static int getPrimaryTableIndex(BillMetaLinkedTable metaTable) {
		if (metaTable.TableType == EBillTableType.ebttDictionary) {
			return metaTable.getDictPrimaryTableIndex();
		} else {
			return 1;
		}
	}

	public int getPrimaryTableIndex() {
		return getPrimaryTableIndex(this.metaTable);
	}

	/**
	 * Appends one condition per field to sql.sql, joined by " and ", and adds parameters in
	 * placeholder order; it always returns true. Example: field A with an original value and field
	 * B without gives "(A=? or A=?) and B=?" with parameters orgA, newA, B.
	 */
	public boolean genWhereClause(List<BillMetaField> fields, MBillContext context,
			IItemIDCodeConvertor itemIDCodeConvertor, PrepareSQL sql) throws Throwable {
		boolean isFirstField = true;
		for (BillMetaField field : fields) {
			// 生成WHERE子句
			Row row = tables.get(field.getDBLocation() - 1).rows.get(0); // Table1 === tables[0]
			FieldValue fieldValue = row.getFieldValueByField(field);
			Object value = fieldValue.value;
			Object orgValue = null;
			// 确定列值
			String itemKey = field.getItemKey();
			// An item key without a formula item key means the stored value is a code that must be
			// turned into an ID before matching.
			if (itemKey != null && itemKey.length() > 0 && !field.isHasFormulaItemKey()) { // 列值是字典ID
				if (field.FieldType == EBillFieldType.ebftCluster) {
					// Cluster fields ignore the stored value and match on the environment's
					// cluster ID.
					value = context.getEnv().getClusterID();
				} else {
					String code = (String) value; // 这里是编码
					value = itemIDCodeConvertor.getIDByCode(context, itemKey, code);
				}
				// The original value is converted with the same item key so both alternatives
				// compare as IDs.
				if (fieldValue.isHasOrgValue) {// 原值也是字典ID
					String orgCode = VarUtil.toString(fieldValue.orgValue);
					orgValue = itemIDCodeConvertor.getIDByCode(context, itemKey, orgCode);
				}
			} else { // 列值是普通列
				if (fieldValue.isHasOrgValue) {
					orgValue = VarUtil.toString(fieldValue.orgValue);
				}
			}
			// 拼接SQL
			if (isFirstField) {
				isFirstField = false;
			} else {
				sql.sql += " and ";
			}
			
			// With an original value, the record matches if the column equals either the old or
			// the new value, both converted to the field's type before binding.
			if (fieldValue.isHasOrgValue) {
				// 新值或原值满足其中一个即匹配该记录
				sql.sql += "(" + field.DBColumnName + "=? or " + field.DBColumnName + "=?)";
				
				orgValue = BillHelper.ConvertValue(orgValue, field);
				sql.addPara(orgValue);
				value = BillHelper.ConvertValue(value, field);
				sql.addPara(value);
			
			} else {
				sql.sql += field.DBColumnName + "=?";
				value = BillHelper.ConvertValue(value, field);
				sql.addPara(value);
			}
		}
		return true;
	}

	@Override
	public String toString() {
		// Tab-separated: the meta table key, then the list of tables.
		return metaTable.Key + "\t" + tables;
	}
}
