/*
 * Describes a rectangular block of cells in one grid, from a start cell to an end cell, written as
 * "start:end". It can also hold a list of bill fields and answers whether another location (a
 * field, a cell or another range) falls inside or overlaps it. Row insertions and deletions move
 * the two corner cells so the range follows the grid. Copies get their own corner cells but share
 * the field list.
 */
package com.vellelia.myerp.billui.globalformula;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.exp.dependence.ILocation;

import java.util.ArrayList;

import unnamed.BillFieldLocation;

public class Range implements ILocation
{
    public Cell start;
    
    public Cell end;

    /**
     * Matched with contains, so element equality decides a hit; null means no field ever matches.
     */
    public ArrayList fields;

    /**
     * Leaves both corners null; getObject fills them before the range is handed out.
     */
    Range()
    {
    }

    /**
     * Both corners are cloned, so moving rows on the copy does not move the source's cells.
     */
    private Range(Cell start, Cell end)
    {
        super();
        this.start = (Cell) start.clone2();
        this.end = (Cell) end.clone2();
    }

    @Override
    public void insertRowAfterIndex(int gridIndex, int row, int count)
    {
        start.insertRowAfterIndex(gridIndex, row, count);
        end.insertRowAfterIndex(gridIndex, row, count);
    }

    @Override
    public void deleteRow(int gridIndex, int row)
    {
        if (start.gridIndex != gridIndex)
            return;
        if (start.row > row)
            start.row--;
        if (end.row >= row)
            end.row--;
    }

    /**
     * The corners are copied but the fields list is the same object as in the source range.
     */
    private Range copy()
    {
        Range range = new Range(start, end);
        range.fields = this.fields;
        return range;
    }

    /**
     * Needs exactly one colon: "X:Y:Z" or a key with no colon gives null, as does a side that
     * Cell.parse rejects. Both corners get the same grid index.
     */
    public static Range getObject(String locationKey, int gridIndex)
    {
        String[] split = locationKey.split(":");
        if (split.length != 2)
            return null;
        Range range = new Range();
        range.start = Cell.parse(split[0], gridIndex);
        range.end = Cell.parse(split[1], gridIndex);
        if (range.start == null || range.end == null)
            return null;
        return range;
    }

    @Override
    public String getText()
    {
        // Produces the same "start:end" form that getObject reads.
        return new StringBuffer(start.getText()).append(":").append(this.end.getText()).toString();
    }

    public String toString()
    {
        return getText();
    }

    public final boolean containsField(BillMetaField billMetaField)
    {
        if(fields == null)
            return false;
        // A field linked to a data field is matched through that data field.
        if (billMetaField.getLinkDataFld() != null)
            billMetaField = billMetaField.getLinkDataFld();
        return fields.contains(billMetaField);
    }

    public final boolean containsCell(Cell cell)
    {
        // Bounds are inclusive on both axes: rows 1..3 and columns 2..4 contain (3,2) but not
        // (4,2).
        if (this.start.row <= cell.row && this.start.column <= cell.column && this.end.row >= cell.row
                && this.end.column >= cell.column)
            return true;
        return false;
    }

    @Override
    public boolean intersects(ILocation dependencyObj)
    {
        if (dependencyObj == null)
            return false;
        if (dependencyObj instanceof BillFieldLocation)
        {
            BillFieldLocation field = (BillFieldLocation) dependencyObj;
            return containsField(field.field);
        }
        else if (dependencyObj instanceof Cell)
        {
            Cell dep = (Cell) dependencyObj;
            return containsCell(dep);
        }
        else if (dependencyObj instanceof Range)
        {
            Range range = (Range) dependencyObj;
            // Two ranges count as intersecting when both their row spans and their column spans overlap.
            if (this.start.row <= range.end.row && range.start.row <= this.end.row
                    && this.start.column <= range.end.column && range.start.column <= this.end.column)
                return true;
            else
                return false;
        }
        // Any other ILocation type is rejected with a runtime exception.
        throw new RuntimeException("不存在的位置信息," + dependencyObj);
    }

    @Override
    public int getRowIndex()
    {
        // A range has no single row, so -1 is returned.
        return -1;
    }

    @Override
    public int getGridIndex()
    {
        return this.start.gridIndex;
    }

    /**
     * clone and clone2 both go through copy, so they behave the same.
     */
    @Override
    public Object clone()
    {
        return copy();
    }

    @Override
    public ILocation clone2()
    {
        return copy();
    }

}
