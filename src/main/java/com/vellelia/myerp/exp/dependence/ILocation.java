/*
 * A location that reports row and grid indexes, reacts to row insertion and deletion, copies
 * itself, renders as text and tests overlap.
 */
package com.vellelia.myerp.exp.dependence;

public interface ILocation {
    void insertRowAfterIndex(int tableIndex, int rowIndex, int count);

    void deleteRow(int tableIndex, int rowIndex);

    ILocation clone2();

    String getText();

    boolean intersects(ILocation location);

    int getRowIndex();

    int getGridIndex();
}
