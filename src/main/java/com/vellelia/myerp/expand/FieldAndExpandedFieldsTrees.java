/*
 * Keeps, for each source field, the list of fields it was expanded into, so the expanded columns
 * can be found again from the source field. Source fields are matched by reference, not by equals.
 * The list is created lazily on the first add. getSumGolbalFormula builds a summing expression
 * from the stored list.
 */
package com.vellelia.myerp.expand;

import com.vellelia.myerp.billmeta.BillMetaField;

import java.util.ArrayList;

/**
 * ExpandField 和 ArrayList<ExpandField>的映射。一个abc字段扩展出多个具体字段,
 * 这里可以使用这个方法进行存储还原。
 */
class FieldAndExpandedFieldsTrees {
    /**
     * Stays null until the first add, so both lookups must handle null.
     */
    ArrayList<FieldAndExpandedFields> trees = null;
    void add(BillMetaField field, BillMetaField expandedField) {
        if (this.trees == null) {
            this.trees = new ArrayList<FieldAndExpandedFields>();
        }
        // Appends to the existing group for this exact source object. A new group is created only
        // when no group matches, so each source field has at most one entry.
        for (FieldAndExpandedFields fieldAndExpandedFields : this.trees) {
            if (fieldAndExpandedFields.field == field) {
                fieldAndExpandedFields.expandedFields.add(expandedField);
                return;
            }
        }
        FieldAndExpandedFields t = new FieldAndExpandedFields();
        t.field = field;
        t.expandedFields.add(expandedField);
        this.trees.add(t);
    }

    /**
     * 获取一个组长字段的汇总公式。
     * 
     * @param field
     *            一个组长字段(对应的Field是Expand字段。),可能是叶子,也可能是有子结点,无论哪种情况都可以用
     * @return 组长字段的汇总公式.
     */
    public String getSumGolbalFormula(BillMetaField field) {
        // Keys of expanded fields marked IsExpandSumField are skipped and the rest are joined with
        // "+". For example, the keys A, B and the sum field S give "A+B". If every expanded field
        // is a sum field, the result is an empty string.
        ArrayList<BillMetaField> expandedFields = this.getExpandedFields(field);
        if (expandedFields != null) {
            // 将所有的FieldAndExpandedFields.expandedFields中的非汇总列给加起来.
            StringBuffer sb = new StringBuffer();

            boolean isFirst = true;
            for (BillMetaField expandedField : expandedFields) {
                if (expandedField.IsExpandSumField) {
                    continue;
                }

                if (isFirst) {
                    isFirst = false;
                } else {
                    sb.append("+");
                }

                sb.append(expandedField.Key);
            }
            return sb.toString();
        }

        // Reached when the source field was never added.
        throw new RuntimeException("汇总字段居然找不到扩展字段,不应该出现的错误.");
    }

    /**
     * Returns the stored list itself rather than a copy, or null when nothing was recorded for
     * this field.
     */
    public ArrayList<BillMetaField> getExpandedFields(BillMetaField srcField) {
        if (this.trees == null) {
            return null;
        }
        for (FieldAndExpandedFields fieldAndExpandedFields : this.trees) {
            if (fieldAndExpandedFields.field == srcField) {
                return fieldAndExpandedFields.expandedFields;
            }
        }
        return null;
    }
}
