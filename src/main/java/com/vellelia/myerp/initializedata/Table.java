/*
 * Holds the rows of one entity table and converts them between a bill document and XML. A table
 * with both a bill ID field and a detail ID field is a detail table with many rows, written under
 * a plural container element. Any other table carries a single row stored on the entity element
 * itself. When written to a document, detail rows update the existing rows that match on the
 * configured primary fields or are appended. The single-row table updates the document's first row
 * or a new default row.
 */
package com.vellelia.myerp.initializedata;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Table {
    /**
     * The owning entity; rows use its table list to reach parent tables.
     */
    final Entity entity;
    final BillMetaTablePropItem propItem;

    List<Row> rows;

    public Table(Entity entity, BillMetaTablePropItem propItem) {
        this.entity = entity;
        this.propItem = propItem;
    }

    /**
     * Cached result of getNeedPrimaryValue; null until it is first computed.
     */
    private Boolean needPrimaryValue = null;

    /**
     * True when a field in another table of the same linked table has a default formula equal to
     * this table's primary field key, ignoring case, meaning child rows point at this table.
     */
    public boolean getNeedPrimaryValue() {
        if (this.needPrimaryValue == null) {
            BillMetaField primaryField = this.propItem.GetPrimaryField();
            String primaryFieldKey = primaryField.Key;
            for (BillMetaTablePropItem propItemTmp : propItem.getParentLinkedTable().PropItems.values()) {
                if (propItemTmp != this.propItem) {
                    for (BillMetaField field : propItemTmp.getMetaFields().values()) {
                        if (primaryFieldKey.equalsIgnoreCase(field.DefaultFormulaValue)) {
                            this.needPrimaryValue = true;
                            return true;
                        }
                    }
                }
            }
            this.needPrimaryValue = false;
        }
        return this.needPrimaryValue;
    }

    public static Table parseFromDocument(MBillContext context, Entity entity, BillMetaTablePropItem propItem,
            BillDocument doc, IItemIDCodeConvertor itemIDCodeConvertor) throws Throwable {
        Table result = new Table(entity, propItem);
        result.rows = new ArrayList<>();
        BKRowSet data = doc.getRst(propItem.getTableIndex());
        for (BKBookmark bkmk : data.getAllBookmark()) {
            result.rows.add(Row.parseFromDocument(context, result, data, bkmk, itemIDCodeConvertor));
        }
        return result;
    }

    public void toDocument(MBillContext context, BillDocument doc, IItemIDCodeConvertor itemIDCodeConvertor,
            EntityPrimaryKey primaryKey) throws Throwable {
        int tableIndex = this.propItem.getTableIndex();
        BKRowSet data = doc.getRst(tableIndex);
        BillMetaLinkedTable metaTable = this.propItem.getParentLinkedTable();
        if (propItem.getBillDtlIDField() != null && propItem.getBillIDField() != null) {
            // An empty detail list returns before any deletion, so the existing document rows are
            // left untouched.
            if (this.rows == null || this.rows.size() == 0)
                return;
            String tableName = this.propItem.getTableName();
            List<BillMetaField> primaryFields = primaryKey == null ? null
                    : primaryKey.getSubTablePrimaryFields(tableName);
            if (!doc.getIsNewBill() && primaryFields == null) { // （如果单据存在，且配置没有主键）把原来的删除再导入
                data.bkBeforeFirst();
                while (data.bkNext()) {
                    data.bkDeleteRow();
                }
            }
            // With primary fields, an existing row with equal key values is updated; without them,
            // or when no row matches, a new row with default values is appended.
            for (Row row : this.rows) {
                BKBookmark bkmk = this.getRowByPrimaryFields(context, data, primaryFields, row, itemIDCodeConvertor);
                if (null == bkmk) {
                    bkmk = doc.addNewRowWithDefaultValue(tableIndex);
                }
                row.toDocument(context, doc, data, bkmk, itemIDCodeConvertor);
            }
        } else {
            BKBookmark bkmk;
            // A new bill or an empty row set gets a new default row. A new dictionary primary row
            // starts at Status 0, which getIDByCode promotes to 1 when the entry is first
            // referenced.
            if (doc.getIsNewBill() || data.bkSize() == 0) {
                bkmk = doc.addNewRowWithDefaultValue(tableIndex);
                if (metaTable.TableType == EBillTableType.ebttDictionary
                        && tableIndex == metaTable.getDictPrimaryTableIndex()) {
                    doc.getRst(tableIndex).bkUpdateInt("Status", 0);
                }
            } else {
                data.bkFirst();
                bkmk = data.getBookMark();
            }
            // Only the first parsed row is applied, so rows must contain at least one row here.
            this.rows.get(0).toDocument(context, doc, data, bkmk, itemIDCodeConvertor);
        }
    }

    /**
     * Returns the first document row whose primary fields all equal the file values, translating
     * item and cluster codes to IDs before comparing; null means a new row should be inserted.
     */
    private BKBookmark getRowByPrimaryFields(MBillContext context, BKRowSet data, List<BillMetaField> primaryFields,
            Row row, IItemIDCodeConvertor itemIDCodeConvertor) throws Throwable {
        if (primaryFields == null)
            return null;
        for (BKBookmark bkmk : data.getAllBookmark()) {
            boolean same = true;
            Object value;
            Object docValue;
            for (BillMetaField field : primaryFields) {
                value = row.getValueByField(field);
                if ((field.FieldType == EBillFieldType.ebftItemID) || field.FieldType == EBillFieldType.ebftCluster) {
                    String code = (String) value;
                    value = itemIDCodeConvertor.getIDByCode(context, field.getItemKey(), code);
                    // 如果没有找到，且文件中指定的code不为空，那么不能更新，直接insert一条新数据进去。要不然永远更新不了
                    if (value.equals(-1) && code != null && code.length() > 0)
                        return null;
                }
                docValue = data.bkGetObject(bkmk, field.getDBColumnName());
                // Every field is still compared after a mismatch; same stays true only if every
                // compare returns 0.
                same = same && CommonUtils.compare(value, docValue) == 0;
            }
            if (same)
                return bkmk;
        }
        return null;
    }

    public static Table parseFromXmlElement(Entity entity, BillMetaTablePropItem propItem, Element element)
            throws Throwable {
        Table result = new Table(entity, propItem);
        result.rows = new ArrayList<>();
        // Detail rows are read from a container named after the table plus s, for example
        // GS_Orders holding GS_Order elements, with names matched without regard to case. Other
        // tables parse the entity element itself as their single row.
        if (propItem.getBillDtlIDField() != null && propItem.getBillIDField() != null) {
            NodeList tableNodes = element.getChildNodes();
            int length = tableNodes.getLength();
            for (int i = 0; i < length; i++) {
                Node node = tableNodes.item(i);
                if (!(node instanceof Element))
                    continue;
                Element tables = (Element) node;
                if (!tables.getNodeName().equalsIgnoreCase(propItem.getTableName() + "s"))
                    continue; // 节点名称不能匹配的情况
                NodeList tableRows = tables.getChildNodes();
                int rowCount = tableRows.getLength();
                for (int j = 0; j < rowCount; j++) {
                    Node rowNode = tableRows.item(j);
                    if (!(rowNode instanceof Element))
                        continue;
                    Element rowElement = (Element) rowNode;
                    // 只读取本表的行节点
                    if (!rowElement.getNodeName().equalsIgnoreCase(propItem.getTableName()))
                        continue;
                    result.rows.add(Row.parseFromXmlElement(result, rowElement));
                }
            }
        } else {
            result.rows.add(Row.parseFromXmlElement(result, element));
        }
        return result;
    }

    /**
     * Writes the layout that parseFromXmlElement reads; a single-row table with no rows writes
     * nothing.
     */
    public void toXmlElement(Document doc, Element entity) {
        if (this.propItem.getBillDtlIDField() != null && this.propItem.getBillIDField() != null) {
            Element tables = doc.createElement(this.propItem.getTableName() + "s");
            entity.appendChild(tables);
            for (Row row : this.rows) {
                Element table = doc.createElement(this.propItem.getTableName());
                tables.appendChild(table);
                row.toXmlElement(doc, table);
            }
        } else {
            if (this.rows.size() > 0) {
                this.rows.get(0).toXmlElement(doc, entity);
            }
        }
    }

    @Override
    public String toString() {
        return this.propItem.getTableName() + "\t" + (this.rows == null ? "null" : this.rows.toString());
    }
}
