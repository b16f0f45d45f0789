/*
 * Pairs a bill field with its grid position, optional merge info and fix value; row and column
 * indices start at -1, and toString prints them as "row:col  field".
 */
package com.vellelia.myerp.expand;

import com.vellelia.myerp.billmeta.BillMetaField;

public class Cell {
    BillMetaField field;

    public BillMetaField getField() {
        return field;
    }

    public Cell(BillMetaField field) {
        this.field = field;

    }

    public Cell(BillMetaField field, MergeInfo bmti) {
        this.field = field;

        this.mergeInfo = bmti;
    }

    public FixValue fixValue;

    int columnIndex = -1;

    int rowIndex = -1;
    MergeInfo mergeInfo;

    @Override
    public String toString() {
        return "" + this.rowIndex + ":" + this.columnIndex + "  " + this.field;
    }
}
