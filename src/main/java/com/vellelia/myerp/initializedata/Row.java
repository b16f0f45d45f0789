/*
 * Represents one record of an entity table as field/value pairs and moves it between a bill
 * document and an XML element. Export reads the exportable fields from a row set and turns
 * dictionary IDs into codes. Import writes the values back, turning codes into IDs, recording
 * codes it cannot resolve, forcing the cluster field and remapping child-to-parent links. For
 * tables that other tables reference, the exported old primary key is kept and the new key is
 * captured on import. Child rows match against these keys, so parent tables must be written to the
 * document before their children.
 */
package com.vellelia.myerp.initializedata;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Row {
    /**
     * The owning table; it supplies the meta fields, the primary-key rule and, through its entity,
     * the sibling tables.
     */
    Table table;

    List<FieldValue> fieldValues;

    /**
     * Primary key as exported; child relation fields carry this value in the file.
     */
    Integer oldPrimaryValue = null;
    /**
     * Primary key after the row is written to the document; getParentPrimaryValue swaps child
     * links to this value.
     */
    Integer newPrimaryValue = null;

    // 字典从数据库中读出
    public static Row parseFromDocument(MBillContext context, Table table, BKRowSet rst, BKBookmark bkmk,
            IItemIDCodeConvertor itemIDCodeConvertor) throws Throwable {
        Row result = new Row();
        result.table = table;
        result.fieldValues = new ArrayList<>();
        for (BillMetaField field : table.propItem.getMetaFields().values()) {
            // Audit, status, version and ID fields are left out; see isFieldCanExport.
            if (!isFieldCanExport(field))
                continue;
            Object value = rst.bkGetObject(bkmk, field.getDBColumnName());
            String itemKey = field.getItemKey();
            // Dictionary references with a fixed item key are exported as the code, not as the
            // numeric ID.
            if (itemKey != null && itemKey.length() > 0 && !field.isHasFormulaItemKey()) {
                value = itemIDCodeConvertor.getCodeByID(context, itemKey, VariantConvertor.toInt(value));
            }
            result.fieldValues.add(new FieldValue(field, value));
        }
        // Only a table whose primary key is referenced by another table records its old key.
        if (table.getNeedPrimaryValue()) {
            result.oldPrimaryValue = VariantConvertor
                    .toInt(rst.bkGetObject(bkmk, table.propItem.GetPrimaryField().getDBColumnName()));
        }

        return result;
    }

    public void toDocument(MBillContext context, BillDocument doc, BKRowSet rst, BKBookmark bkmk,
            IItemIDCodeConvertor itemIDCodeConvertor) throws Throwable {
        for (FieldValue fieldValue : this.fieldValues) {
            BillMetaField field = fieldValue.field;
            Object value = fieldValue.value;
            String itemKey = field.getItemKey();
            // The cluster field always takes the current context cluster and ignores the value
            // from the file.
            if (field.FieldType == EBillFieldType.ebftCluster) {
                value = context.getEnv().getClusterID();
            } else if (itemKey != null && itemKey.length() > 0 && !field.isHasFormulaItemKey()) {
                String code = VariantConvertor.toString(value);
                if (code != null && code.length() > 0) {
                    int id = itemIDCodeConvertor.getIDByCode(context, itemKey, code);
                    // When the code is not found, the reference is recorded against this row's
                    // primary key so setAllCodeNotFound can patch it later; -1 is still written
                    // now.
                    if (id == -1) {
                        BillMetaTablePropItem propItem = this.table.propItem;
                        String tableName = propItem.getTableName();
                        BillMetaField primaryField = propItem.GetPrimaryField();
                        String primaryColumn = primaryField.DBColumnName;
                        int primaryValue = VariantConvertor.toInt(rst.bkGetObject(bkmk, primaryColumn));
                        itemIDCodeConvertor.markCodeNotFound(context, tableName, primaryColumn, primaryValue,
                                field.DBColumnName, itemKey, code);
                    }
                    value = id;
                } else
                    value = -1; // 清空字典
            } else if (this.isSubTableRelationField(field)) {
                // A relation field receives the parent's new primary key in place of the exported
                // old one.
                value = this.getParentPrimaryValue(field, value);
            }
            rst.bkUpdateObject(bkmk, field.getDBColumnName(), value);
        }
        // Captured after every field is written so that child rows of later tables can map old
        // keys to new ones.
        if (table.getNeedPrimaryValue()) {
            this.newPrimaryValue = VariantConvertor
                    .toInt(rst.bkGetObject(bkmk, this.table.propItem.GetPrimaryField().getDBColumnName()));
        }
    }

    // 字典从xml文件中读出
    public static Row parseFromXmlElement(Table table, Element element) throws Throwable {
        Row result = new Row();
        result.table = table;
        result.fieldValues = new ArrayList<>();
        for (BillMetaField field : table.propItem.getMetaFields().values()) {
            if (!isFieldCanExport(field))
                continue;
            String fieldKey = field.Key;
            Object value = getAttributeValue(element, fieldKey);
            // A __OriginalValue_ entry, when present, is carried alongside the value; its presence
            // is tracked separately from an empty value.
            boolean isHasOrgValue = element.hasAttribute("__OriginalValue_" + fieldKey);
            Object orgValue = null;
            if (isHasOrgValue) {
                orgValue = getAttributeValue(element, "__OriginalValue_" + fieldKey);
            }
            result.fieldValues.add(new FieldValue(field, value, isHasOrgValue, orgValue));
        }
        if (table.getNeedPrimaryValue()) {
            // __OldPrimaryValue is the attribute that toXmlElement writes.
            result.oldPrimaryValue = VariantConvertor.toInt(element.getAttribute("__OldPrimaryValue"));
        }
        return result;
    }

    /**
     * A child element named after the field takes precedence over an attribute. When neither
     * exists, DOM getAttribute returns empty text.
     */
    private static String getAttributeValue(Element element, String name) {
        String value;
        value = readNamedCDATAContent(element, name);
        if (value == null)
            value = element.getAttribute(name);
        return value;
    }

    /**
     * Only direct child elements are searched, tag names are compared without regard to case, and
     * the text of the first match is returned.
     */
    private static String readNamedCDATAContent(Element element, String name) {
        NodeList childList = element.getChildNodes();
        int length = childList.getLength();
        for (int i = 0; i < length; i++) {
            Node child = childList.item(i);
            if (!(child instanceof Element)) {
                continue;
            }
            Element elementChild = (Element) child;
            if (elementChild.getTagName().equalsIgnoreCase(name)) {
                return elementChild.getTextContent();
            }
        }
        return null;
    }

    public void toXmlElement(Document doc, Element table) {
        for (FieldValue fieldValue : this.fieldValues) {
            String value = VariantConvertor.toString(fieldValue.value);
            // Values containing <, >, & or a double quote go into a child element as a CDATA
            // section; all other values become attributes of the row element. getAttributeValue
            // reads both forms.
            if (StringUtils.containsAny(value, "<>&\"")) {
                Element element = doc.createElement(fieldValue.field.Key);
                table.appendChild(element);
                // 注意，CDATASection不可以写在循环外面，因为它是有状态的
                CDATASection attrElement = doc.createCDATASection(value);
                element.appendChild(attrElement);
            } else {
                table.setAttribute(fieldValue.field.Key, VariantConvertor.toString(fieldValue.value));
            }
        }
        // Tables that no other table references omit __OldPrimaryValue. When it is needed,
        // oldPrimaryValue must be set, otherwise toString fails.
        if (!this.table.getNeedPrimaryValue())
            return;
        table.setAttribute("__OldPrimaryValue", this.oldPrimaryValue.toString());
    }

    /**
     * A field is a relation field when its default formula names a field that is the primary field
     * of its own table at a DB location above 0 in the same linked table.
     */
    private boolean isSubTableRelationField(BillMetaField field) {
        String parentFieldKey = field.DefaultFormulaValue; // Formula
        if (parentFieldKey == null || parentFieldKey.length() == 0)
            return false;
        BillMetaField parentField = field.getParentLinkedTable().MetaFields.Item(parentFieldKey);
        if (parentField == null)
            return false;
        int parentTableIndex = parentField.getDBLocation();
        if (parentTableIndex <= 0)
            return false;
        return parentField.getParentLinkedTable().getTablePropItem(parentTableIndex).GetPrimaryField() == parentField;
    }

    /**
     * Assumes entity.tables holds the table with DB location n at index n-1. The exported value is
     * matched against each parent row's oldPrimaryValue, and that row's newPrimaryValue is
     * returned; if no row matches, an exception is thrown.
     */
    private Integer getParentPrimaryValue(BillMetaField field, Object value) {
        String parentFieldKey = field.DefaultFormulaValue; // Formula
        BillMetaField parentField = field.getParentLinkedTable().MetaFields.ItemNotNull(parentFieldKey);
        int parentTableIndex = parentField.getDBLocation();
        Entity entity = this.table.entity;
        Table parentTable = entity.tables.get(parentTableIndex - 1);
        Integer v = VariantConvertor.toInt(value);
        for (Row row : parentTable.rows) {
            if (v.equals(row.oldPrimaryValue))
                return row.newPrimaryValue;
        }
        throw new BKError("没有找到新的主键值.");
    }

    /**
     * Matches on the identity of the meta field object and returns the first hit; returns null if
     * the field was not exported.
     */
    public Object getValueByField(BillMetaField field) {
        for (FieldValue fieldValue : this.fieldValues) {
            if (fieldValue.field == field) {
                return fieldValue.value;
            }
        }
        return null;
    }

    public FieldValue getFieldValueByField(BillMetaField field) {
        for (FieldValue fieldValue : this.fieldValues) {
            if (fieldValue.field == field) {
                return fieldValue;
            }
        }
        return null;
    }

    private static boolean isFieldCanExport(BillMetaField field) {
        String fieldKey = field.Key;
        if (fieldKey.equalsIgnoreCase("CreateByID") || fieldKey.equalsIgnoreCase("CreateTime")
                || fieldKey.equalsIgnoreCase("UpdateByID")
                || fieldKey.equalsIgnoreCase("UpdateTime") || fieldKey.equalsIgnoreCase("status")) {
            return false;
        }
        if ("Version_Number".equalsIgnoreCase(field.DBColumnName))
            return false;
        String itemKey = field.getItemKey();
        if (itemKey != null && itemKey.length() > 0 && !field.isHasFormulaItemKey())
            return true;
        EBillFieldType fieldType = field.FieldType;
        if (fieldType == EBillFieldType.ebftBillID || fieldType == EBillFieldType.ebftBillDtlID) {
            return false;
        }
        if (field.isAutoGenerate)
            return false;
        return true;

    }

    @Override
    public String toString() {
        return this.fieldValues == null ? "Null" : this.fieldValues.toString();
    }
}
